/**
 * This class is used to save or update an existing SMS message, e.g. a draft
 *
 */
final class SaveMessageTask implements Runnable

{
	/** Screen to be updated */
	private final SmsComposeForm screen;
	/** True - update existing message; False - save new message */
	private final boolean update;
	/** Message to be saved or replaced */
	private final RecordData msg;

	/**
	 * Class value constructor
	 *
	 * @param scrn SmsComposeForm source object
	 * @param upd boolean update operation if True
	 * @param msgR RecordData message to be stored or replaced
	 */
	SaveMessageTask(SmsComposeForm scrn, boolean upd, RecordData msgR)

	{
		screen = scrn;
		update = upd;
		msg = msgR;
	}

	/**
	 * Thread body
	 */
	public final void run()

	{
		try
		{
			MessageStore messageStore = MessageStore.getInstance(SmsComposeForm.getSettings(screen).getSmsDbName(), null);
			// An update replaces the draft at the form's draft index. Otherwise the message is
			// added as new.
			if (update)
			{
				messageStore.replaceDraft(SmsComposeForm.getDraftIndex(screen), msg);
			}
			else
			{
				messageStore.addMessage(msg);
			}
			// The listener, if set, is notified before the form returns to the previous screen.
			if (SmsComposeForm.getListener(screen) != null)
			{
				SmsComposeForm.getListener(screen).commandAction(SmsComposeForm.getReturnCommand(screen),
						screen);
			}
			screen.returnToPrevious();
		}
		catch (Exception e)
		{
			// On failure an alert is shown over the form. Neither the listener nor
			// returnToPrevious runs.
			Alerts.show(screen.midlet, e.getMessage(), true, false, true,
					screen);
		}
	}
}
