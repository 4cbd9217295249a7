import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * General class for displaying text which has theoretically
 * no limitation on size except for low memory errors.
 * It is displayed as a Form, with StringItem used for the text and no other
 * items. It serves well if there is only textual data to be displayed.
 *
 */
public final class MessageInfoForm extends Form implements CommandListener

{
	/** MIDlet source object */
	private MIDlet midlet;
	/** Screen that has to be dismissed so this displayed takes its place */
	private Screen previousScreen;
	/** Back command to be used to return to previous screen */
	private Command backCommand;
	/** Text item. Strings are constant, thus StringItem has a constant
	 * text that cannot be changed through returned item reference
	 */
	private StringItem textItem;

	/**
	 * Class value constructor
	 *
	 * @param mid MIDlet source object
	 * @param previous Screen that has to be dismissed
	 * @param title String form tittle
	 * @param text String displayed text
	 * @throws java.lang.Exception on generic errors
	 */
	public MessageInfoForm(MIDlet mid, Screen previous, String title,
	                       String text) throws Exception

	{
		super(title);
		// Both the midlet and the previous screen are required, because the back command needs
		// them to restore the display.
		if (mid == null)
			throw new Exception(CommonStrings.getMessage("MIDLET_NOT_SPECIFIED"));
		if (previous == null)
			throw new Exception(CommonStrings.getMessage("PREVIOUS_SCREEN_NOT_SPECIFIED"));

		// save params
		midlet = mid;
		previousScreen = previous;

		// add text item
		textItem = new StringItem("", text);
		append(textItem);

		// add return command and set command listener
		backCommand = new Command(CommonStrings.getMessage("BACK_MENU_ITEM"),
				Command.BACK, 1);
		addCommand(backCommand);
		// The form is its own listener. Only backCommand is acted on, and every other command is
		// ignored.
		setCommandListener(this);
	}

	/**
	 * Handles the BACK command by returning to the previous screen
	 *
	 * @param c Command
	 * @param d Displayable
	 */
	public final void commandAction(Command c, Displayable d)

	{
		if (c == backCommand)
		{
			Display display = Display.getDisplay(midlet);
			// This returns to the screen given at construction, whatever was shown before this
			// form.
			display.setCurrent(previousScreen);
			return;
		}
	}

	/**
	 * This method shows the form.
	 */
	protected final void show()

	{
		// Replaces whatever is current on the display with this form.
		Display display = Display.getDisplay(midlet);
		display.setCurrent(this);
	}
}
