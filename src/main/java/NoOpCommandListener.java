import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This listener handles nothing.
 * Class cannot be overridden.
 */
final class NoOpCommandListener implements CommandListener

{
	/**
	 * This listener handles nothing
	 */
	public final void commandAction(Command c, Displayable d) { /* empty */ }
}
