/**
 * Loads the contact list screen in a background thread and shows it.
 */
final class ContactsLoadTask implements Runnable
{
	/**
	 * The MIDlet.
	 */
	private final SMSCryptLite midlet;

	/**
	 * Constructor.
	 *
	 * @param midlet The MIDlet.
	 */
	ContactsLoadTask(SMSCryptLite midlet)
	{
		this.midlet = midlet;
	}

	/**
	 * Executable task.
	 */
	public final void run()
	{
		try
		{
			// Runs off the event thread. On failure the error alert stays until dismissed, then
			// the main form comes back.
			new ContactListScreen(midlet, SMSCryptLite.getMainForm(midlet),
					SMSCryptLite.getContactsDbName(midlet), null).showList();
		}
		catch (Exception x)
		{
			Alerts.show(midlet, x.getMessage(), true, false, true, SMSCryptLite.getMainForm(midlet));
		}
	}
}
