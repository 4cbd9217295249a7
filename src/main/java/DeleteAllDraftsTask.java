/**
 * Delete every item of the Drafts list.
 */
final class DeleteAllDraftsTask implements Runnable
{
	/**
	 * Drafts screen.
	 */
	private final DraftListScreen list;

	/**
	 * Constructor.
	 *
	 * @param list Drafts screen.
	 */
	DeleteAllDraftsTask(DraftListScreen list)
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
			list.messageStore.clearDrafts();
			// Rebuilt from the store after clearing. If anything is left the list is shown again,
			// otherwise the empty alert leads back.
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
