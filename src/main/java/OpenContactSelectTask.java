import javax.microedition.lcdui.Display;

/**
 * This class is used in a separate thread to initialize and
 * open new contact select screen.
 *
 */
final class OpenContactSelectTask implements Runnable

{
	/** Source of the selected event and 
	 * SmsComposeForm from which this task has been fired
	 */
	private final SmsComposeForm owner;

	/**
	 * Class value constructor
	 *
	 * @param own SmsComposeForm source object
	 */
	OpenContactSelectTask(SmsComposeForm own)

	{
		owner = own;
	}

	/**
	 * This is where the actual job is done
	 */
	public final void run()

	{
		try
		{
			// The screen is stored on the owner before it is shown. Owner is both the previous
			// screen and the listener, so OK and going back both report to it.
			SmsComposeForm.setContactSelectScreen(owner,
					new ContactSelectScreen(owner.midlet, owner, 
					SmsComposeForm.getSettings(owner).getContactsDbName(),
					owner, SmsComposeForm.getContactSelectedCommand(owner)));
			Display display = Display.getDisplay(owner.midlet);
			display.setCurrent(SmsComposeForm.getContactSelectScreen(owner));
		}
		catch (Exception e)
		{
			// Failures are shown over owner, which stays the screen to return to.
			Alerts.show(owner.midlet, e.getMessage(), true, false, true,
					owner);
		}
	}
}
