/**
 * This class is used to dispatch a new Command event
 *
 */
final class CommandDispatchTask implements Runnable

{
	/** CommandHandler instance */
	private final CommandHandler handler;

	/**
	 * Class value constructor
	 *
	 * @param hdlr CommandHandler object
	 */
	CommandDispatchTask(CommandHandler hdlr)

	{
		handler = hdlr;
	}

	/**
	 * Dispatches the command and then clears the pending state of the handler
	 */
	public final void run()
	{
		// The listener runs before the pending state is cleared, so the handler stays pending
		// while its command executes.
		CommandHandler.getListener(handler).commandAction(
				CommandHandler.getCommand(handler), handler);
		CommandHandler.clearPending(handler);
	}
}
