/*
 * Loads the inbox message list in a background thread and shows it.
 */
final class InboxLoadTask implements Runnable {
	

	private final MessageListHost host;
	
	InboxLoadTask(MessageListHost host) {
		this.host = host;
	}
	
	/**
	 * Builds the InboxScreen on this background thread. The screen is shown only if it holds at
	 * least one message. Otherwise a no-messages alert appears over the host, and any exception is
	 * reported in an alert with its message.
	 */
	public final void run() {
		try {
			InboxScreen inboxScreen = 
				new InboxScreen(host.midlet, host, host.getSmsDbName(), host.getContactsDbName(), null);
			int messagesCount = inboxScreen.size();
			if (messagesCount > 0) { 
				inboxScreen.show();
			} else {
				Alerts.showAlert(host.midlet,
								 MessageStrings.get("NO_MESSAGES"), 
								 false, 
								 false, 
								 false,
								 host);
			}
		}
		catch (final Exception e) {
			Alerts.showAlert(this.host.midlet, e.getMessage(), true, false, true, host);
		}
	}
} // InboxLoadTask
