/*
 * Saves a contact.
 */
final class ContactSaveTask implements Runnable {
	private final Contact contact;
	private final ContactEditForm editForm;

	ContactSaveTask(final ContactEditForm contactEditForm,
					final Contact newContact) {
		editForm = contactEditForm;
		contact = newContact;
	}

	/**
	 * A new contact is simply added. For an existing one, the old record is removed at the form's
	 * index and the new one is then added, so if addRecord throws after removeAt, the old record
	 * is already gone.
	 */
	public final void run() {
		try {
			// save the contact now
			if (ContactEditForm.isNew(editForm)) {
				ContactEditForm.getContactsStore(editForm).addRecord(contact);
			} else {
				ContactEditForm.getContactsStore(editForm).removeAt(ContactEditForm.getContactIndex(editForm));
				ContactEditForm.getContactsStore(editForm).addRecord(contact);
			}

			// notify and show the contacts list again
			ContactEditForm.getObserver(editForm).commandAction(ContactEditForm.getListCommand(editForm), editForm);
			// goBack runs only after the observer has been notified, so the list is reloaded
			// before it is shown again.
			ContactEditForm.goBack(editForm);
		} catch (Exception e) {
			// Any store failure is reported in an alert that leaves the edit form on screen.
			Alerts.showAlert(ContactEditForm.getMidlet(editForm), e.getMessage(), true, false, true, editForm);
		}
	}
}
