import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * This class is used to select a single contact from a list,
 * usually from a ContactListScreen. It has been created for
 * a specific purpose, thus it provides some specific
 * functionality such as alert message when no contact is
 * selected.
 *
 */
public final class ContactSelectScreen extends SelectableListScreen

{
	/** Observer object to be notified when the OK or cancel command
	 * is selected. Can be any CommandListener object.
	 */
	private CommandListener listener;
	/** OK command used to select a contact */
	private Command okCommand;
	/** Select command used to notify observer */
	private Command selectCommand;
	/** The only selected Contact */
	private Contact selectedContact = null;

	/**
	 * Explicit value constructor
	 *
	 * @param mid MIDlet source object
	 * @param previous Screen that has to be dismissed
	 * @param storeName String name of the store to display
	 * @param listen observer Object
	 * @param cmd Command passed to the observer
	 * @throws java.lang.Exception on generic errors
	 */
	public ContactSelectScreen(MIDlet mid, Screen previous, String storeName,
	                           CommandListener listen, Command cmd) throws Exception

	{
		super(mid, previous, MessageStrings.getMessage("SELECT_CONTACT"),
				storeName, null);
		// A listener is required because both a successful OK and going back report to it.
		if (listen == null)
			throw new Exception(CommonStrings.getMessage("OBSERVER_NOT_SPECIFIED"));
		listener = listen;
		// selectCommand is never added to this screen. It is only the command handed to the
		// listener.
		selectCommand = cmd;

		// add commands
		okCommand = new Command(CommonStrings.getMessage("OK"), Command.OK,
				1);
		addCommand(okCommand);
		// set as select command
		setSelectCommand(okCommand);
		// set command listener
		setCommandListener(this);
	}

	/**
	 * This is the command handler.
	 *
	 * @param c Command
	 * @param d Displayable
	 */
	public final void commandAction(Command c, Displayable d)

	{
		if (c == okCommand)
		{ // item has been selected
			int index;
			// A negative index means nothing is selected. The listener is then not notified and an
			// alert is shown instead.
			if ((index = getSelectedIndex()) >= 0)
			{
				// The list index is used directly as an index into the contact items, so the
				// displayed rows must keep the same order.
				selectedContact = (Contact)contacts.getItems().elementAt(index);
				// notify observer
				listener.commandAction(selectCommand, this);
			}
			else
			{
				// Any earlier selection is cleared, so getSelectedContact returns null after an
				// empty OK.
				selectedContact = null;
				Alerts.show(midlet,
						Localizer.getMessage("NO_CONTACT_SELECTED"),
						true, false, true, this);
			}
		}
		else
		{ // call the super method
			super.commandAction(c, d);
		}
	}

	/**
	 * Dismisses this item, not having any pending tasks to execute
	 * before going back to the previous screen.
	 */
	protected final void goBack()
	{
		// selectedContact is cleared before notifying. The listener gets the same selectCommand as
		// for a selection, and a null contact tells the two cases apart.
		super.goBack(); // go back
		selectedContact = null;
		listener.commandAction(selectCommand, this); // notify observer
	}

	/**
	 * Returns the selected contact
	 *
	 * @return Contact selectedContact
	 */
	public final Contact getSelectedContact()

	{
		// Null when nothing was chosen or the screen was dismissed.
		return selectedContact;
	}
}
