import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * {@link List} screen of stored messages: the parent of the Inbox, Sent and Drafts screens.
 */
public class BaseScreen extends List implements CommandListener {
	
	/**
	 * {@link MIDlet} which created this screen.
	 */
	protected MIDlet midlet;
	
	/**
	 * {@link MessageStore} of the messages.
	 */
	protected MessageStore messageStore;
	
	/**
	 * {@link ContactStore} of the contacts who send and receive the messages.
	 */
	protected ContactStore contacts;
	
	/**
	 * Finds a contact's ID by phone number.
	 */
	protected PhonePrefixMatcher contactIndex;
	
	// Previous screen
	private Screen previousScreen;
	
	// Back command
	private Command backCommand;
	
	/**
	 * Initialises the screen and fills it.
	 * @param parentMIDlet {@link MIDlet} creating this screen.
	 * @param previousScreen {@link Screen} to go back to when this screen is dismissed.
	 * @param title Title of the list.
	 * @param dbName Name of the message database.
	 * @param storeName Name of the contact store.
	 * @param gauge Progress gauge of the loading, can be null.
	 */
	public BaseScreen(MIDlet parentMIDlet, Screen previousScreen, String title, String dbName, String storeName, Gauge gauge) {
		// IMPLICIT: selecting an item sends the list's select command to the command listener.
		super(title, List.IMPLICIT);
		
		// Try to initialise screen
		try {
			// MIDlet
			if (parentMIDlet == null) throw new Exception(CommonStrings.get("MIDLET_NOT_SPECIFIED"));
			else midlet = parentMIDlet;
			
			// Previous screen
			if (previousScreen == null) throw new Exception(CommonStrings.get("PREVIOUS_SCREEN_NOT_SPECIFIED"));
			else this.previousScreen = previousScreen;
			
			// Back command
			backCommand = new Command(CommonStrings.get("BACK_MENU_ITEM"), Command.BACK, 1);
			addCommand(backCommand);
			
			// Listen for commands in self
			setCommandListener(this);
			
			// Messages, contacts and the contacts' phone index
			messageStore = MessageStore.getInstance(dbName, gauge);
			// ContactStore gives back the instance created first, so storeName and gauge only
			// matter on the first call.
			contacts = ContactStore.getInstance(storeName, gauge);
			// Made after the contacts are loaded, because it is built from them.
			contactIndex = new PhonePrefixMatcher(contacts);
			
			// Fill the list
			refresh();
		} // End try to initialise screen
		catch (Throwable error) { // If error occurred
			// Rethrow without declaring checked exceptions
			throw BaseScreen.<RuntimeException>rethrowUnchecked(error);
		} // End catch Throwable - if error occurred
	} // End constructor function
	
	/**
	 * Clears the list; subclasses then fill it with their messages.
	 */
	protected void refresh() {
		// Also called from the BaseScreen constructor. At that point a subclass's own field
		// initialisers and constructor body have not run yet, so overrides must not rely on them
		// there.
		deleteAll();
	} // End refresh() function
	
	/**
	 * Implements functionality for each command available.
	 * @param command {@link Command} for which the action is to be performed.
	 * @param displayable {@link Screen} from which the command originated.
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Back command
		if (command == backCommand) {
			// Only the back command is handled here. Any other command does nothing unless a
			// subclass handles it.
			goBack();
		} // End back command
	} // End commandAction() function
	
	/**
	 * Goes back to previous screen.
	 */
	protected void goBack() {
		// Never null: the constructor refuses a missing previous screen.
		Display.getDisplay(midlet).setCurrent(previousScreen);
	} // End goBack() function
	
	/**
	 * Switches to this list screen.
	 */
	protected final void show() {
		Display.getDisplay(midlet).setCurrent(this);
	} // End show() function
	
	/**
	 * Tells that there are no messages, then goes back to the previous screen.
	 */
	protected final void showEmpty() {
		// The info alert times out and then previousScreen is shown, so the empty list itself is
		// not shown.
		Alerts.show(midlet, MessageStrings.get("NO_MESSAGES"), false, false, false, previousScreen);
	} // End showEmpty() function
	
	// Throws any throwable without the compiler requiring it to be declared
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable is thrown as it is, checked or
		// not. The return type only lets callers write "throw".
		throw (T) thrown;
	}
	
} // End BaseScreen class
