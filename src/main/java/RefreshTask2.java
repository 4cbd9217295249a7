/**
 * Shows the Inbox after a message has arrived, in place of the wait alert.
 */
final class RefreshTask2 implements Runnable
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
	RefreshTask2(SMSCryptLite midlet)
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
			// A new InboxScreen lists the messages stored now. The null gauge means no loading
			// progress is shown.
			new InboxScreen(midlet, SMSCryptLite.getMainForm(midlet), SMSCryptLite.getSmsDbName(midlet),
					SMSCryptLite.getContactsDbName(midlet), null).show();
		}
		catch (Exception x)
		{
			Alerts.show(midlet, x.getMessage(), true, false, true, SMSCryptLite.getMainForm(midlet));
		}
	}
}
