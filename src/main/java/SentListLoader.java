/**
 * This class is used to run a new thread that populates SentListScreen
 * after it has been initialized
 *
 */
final class SentListLoader implements Runnable

{
	/** Host object */
	private final MessageListHost host;

	/**
	 * Class value constructor
	 *
	 * @param mhost MessageListHost source object
	 */
	SentListLoader(MessageListHost mhost)

	{
		host = mhost;
	}

	/*
	* Thread logic. If no messages are found, an Alert is displayed
	*
	*/
	public final void run()

	{
		try
		{
			// The screen and its stores are built on this loader thread, not in the command
			// callback.
			SentMessagesScreen slScreen = new SentMessagesScreen(host.midlet,
					host,
					host.getSmsDbName(),
					host.getContactsDbName(), null);

			// An empty list shows an alert over host, and the new screen is never shown.
			if (slScreen.size() <= 0)
			{ // alert and return
				Alerts.show(host.midlet, MessageStrings.getMessage(
						"NO_MESSAGES"), false, false, false, host);
				return;
			}

			slScreen.show();
		}

		catch (Exception e)
		{
			// Any construction failure is reported with its message over host.
			Alerts.show(host.midlet, e.getMessage(), true, false, true, host);
		}
	}
}
