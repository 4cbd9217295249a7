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

	public final void run() {
		try {
			// save the contact now
			if (editForm.isNew()) {
				editForm.getContactsStore().add(contact);
			} else {
				editForm.getContactsStore().update(editForm.getContactIndex(), contact);
			}

			// notify and show the contacts list again
			editForm.getObserver().commandAction(editForm.getListCommand(), editForm);
			editForm.goBack();
		} catch (Exception e) {
			Alerts.showAlert(editForm.getMidlet(), e.getMessage(), true, false, true, editForm);
		}
	}
}
