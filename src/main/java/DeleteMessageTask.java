/**
 * Delete an item from the Drafts list.
 */
final class DeleteMessageTask implements Runnable
{
	/**
	 * Index of the list element to be deleted.
	 */
	private final int index;

	/**
	 * Drafts screen.
	 */
	private final DraftListScreen list;

	/**
	 * Constructor.
	 *
	 * @param list Drafts screen.
	 * @param index Index of the list element to be deleted.
	 */
	DeleteMessageTask(DraftListScreen list, int index)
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
			list.messageStore.removeFromDrafts(index);
			// Store first, then the list row, using the same index. If removing from the store
			// fails, the row stays.
			list.delete(index);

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
