/**
 * Delete an item from the Sent Messages list.
 */
final class DeleteItemTask implements Runnable
{
	/**
	 * Index of the list element to be deleted.
	 */
	private final int index;

	/**
	 * Sent Messages screen.
	 */
	private final SentMessagesScreen list;

	/**
	 * Constructor.
	 *
	 * @param list Sent Messages screen.
	 * @param index Index of the list element to be deleted.
	 */
	DeleteItemTask(SentMessagesScreen list, int index)
	{
		this.list = list;
		this.index = index;
	}

	/**
	 * Executable task.
	 */
	public final void run()
	{
		try
		{
			// The store entry is removed before the list row. If the store call throws, the row
			// stays and the error is shown over the list.
			list.messageStore.removeFromOutbox(index);
			list.delete(index);

			// An empty list switches to the empty view.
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
