/**
 * Refresh list contents on the Sent Messages screen.
 */
final class RefreshListTask implements Runnable
{
	/**
	 * Sent Messages screen.
	 */
	private final SentMessagesScreen list;

	/**
	 * Constructor.
	 *
	 * @param list Sent Messages screen.
	 */
	RefreshListTask(SentMessagesScreen list)
	{
		this.list = list;
	}

	/**
	 * Executable task.
	 */
	public final void run()
	{
		try
		{
			// The whole outbox is cleared before the redraw. On failure the list is left as it was
			// and the error is shown.
			list.messageStore.clearOutbox();
			list.refresh();

			if (list.size() <= 0)
			{
				list.showEmpty();
			}
			else
			{
				list.show();
			}
		}
		catch (Exception x)
		{
			Alerts.show(list.midlet, x.getMessage(), true, false, true, list);
		}
	}
}
