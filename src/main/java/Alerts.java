import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the alerts of every screen: errors, waits, information and
 * confirmations.
 */
public final class Alerts
{
	/**
	 * Shows an alert, then the next screen.
	 * An error is kept until dismissed; a wait is kept until the task behind
	 * it sets another screen; information goes after the default timeout.
	 *
	 * @param midlet MIDlet whose display shows the alert
	 * @param text String alert text
	 * @param error boolean true for an error alert
	 * @param wait boolean true for a wait alert
	 * @param modal boolean true to keep the alert until dismissed
	 * @param next Displayable shown after the alert; when null or itself
	 * an Alert, the alert is shown alone
	 */
	public static void show(MIDlet midlet, String text, boolean error,
	                        boolean wait, boolean modal, final Displayable next)
	{
		// The title comes from the error flag alone, so a wait or modal alert without an error is
		// titled INFORMATION.
		final Alert alert = new Alert(CommonStrings.getMessage(error ? "ERROR" : "INFORMATION"),
				text, null, error ? AlertType.ERROR : AlertType.INFO);
		// Errors, waits and modal alerts stay up until dismissed or replaced. Only plain
		// information leaves after the default timeout.
		if (error || modal || wait)
		{
			alert.setTimeout(Alert.FOREVER);
		}
		if (wait)
		{ // dismissing does nothing: the task shows the next screen
			alert.setCommandListener(new NoOpCommandListener());
		}

		final Display display = Display.getDisplay(midlet);
		// Display.setCurrent(Alert, Displayable) refuses an Alert as the next screen. So in that
		// case the alert is shown alone, and the screen current before it comes back afterwards.
		if ((next == null) || (next instanceof Alert))
		{
			display.setCurrent(alert);
		}
		else
		{ // queued like setCurrent(alert), so screens change in call order
			display.callSerially(new Runnable()
			{
				public void run()
				{
					display.setCurrent(alert, next);
				}
			});
		}
	}

	/**
	 * Same as show
	 */
	public static void showAlert(MIDlet midlet, String text, boolean error,
	                             boolean wait, boolean modal, Displayable next)
	{
		show(midlet, text, error, wait, modal, next);
	}

	/**
	 * Asks a question; the listener gets the yes or the no command.
	 *
	 * @param midlet MIDlet whose display shows the alert
	 * @param title String alert title
	 * @param text String question
	 * @param listener CommandListener told of the answer
	 * @param yes Command for yes
	 * @param no Command for no
	 */
	public static void confirm(MIDlet midlet, String title, String text,
	                           CommandListener listener, Command yes, Command no)
	{
		Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
		// A confirmation never times out. It stays until the listener gets yes or no.
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(yes);
		alert.addCommand(no);
		// With this listener set, the alert does not leave by itself. The listener must set the
		// next screen for both answers.
		alert.setCommandListener(listener);
		Display.getDisplay(midlet).setCurrent(alert);
	}

	/**
	 * Same as confirm
	 */
	public static void showConfirm(MIDlet midlet, String title, String text,
	                               CommandListener listener, Command yes, Command no)
	{
		confirm(midlet, title, text, listener, yes, no);
	}

	/**
	 * Same as confirm
	 */
	public static void showConfirmation(MIDlet midlet, String title, String text,
	                                    CommandListener listener, Command yes, Command no)
	{
		confirm(midlet, title, text, listener, yes, no);
	}
}
