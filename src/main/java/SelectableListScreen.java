import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * {@link List} screen that provides list-based access to stored {@link Contact}s.
 */
public class SelectableListScreen extends List implements CommandListener {
	
	/**
	 * {@link RecordList} of loaded {@link Contact}s.
	 */
	protected RecordList contacts;
	
	/**
	 * {@link MIDlet} which created this screen.
	 */
	protected MIDlet midlet;
	
	// Previous screen
	private Screen previousScreen;
	
	// Back command
	private Command backCommand;
	
	/**
	 * Initialises the screen.
	 * @param parentMIDlet {@link MIDlet} creating this screen.
	 * @param previousScreen {@link Screen} to go back to when this screen is dismissed.
	 * @param title Title of the list.
	 */
	public SelectableListScreen(MIDlet parentMIDlet, Screen previousScreen, String title, String storeName, Gauge gauge) {
		// An implicit list fires the select command when an entry is chosen. Any failure below,
		// including a null MIDlet or previous screen, leaves the constructor as the original
		// throwable.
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
			
			// Initialise contacts list
			contacts = ContactStore.getInstance(storeName, gauge);
			
			// Reload contacts
			reloadContacts();
		} // End try to initialise screen
		catch (Throwable error) { // If error occurred
			// Rethrow without declaring checked exceptions
			throw SelectableListScreen.<RuntimeException>rethrowUnchecked(error);
		} // End catch Throwable - if error occurred
	} // End constructor function
	
	/**
	 * Reloads the contacts list into the screen.
	 */
	protected final void reloadContacts() {
		// Clear list
		deleteAll();
		
		// Image of complete contacts
		Image unencrypted = null;
		
		// Image of incomplete contacts
		Image invalid = null;
		
		// Loads images
		try { // Try to load image resources
			// A failed image stays null, and its contacts are appended as text only.
			unencrypted = Image.createImage("/resources/images/contact-ok.png");
			invalid = Image.createImage("/resources/images/contact-warn.png");
		} // End try to load image resources
		catch (NullPointerException npe) { // If a resource could not be found
			// Keep image value to none
		} // End catch NullPointerException - if a resource could not be found
		catch (IOException ioe) { // If a resource could not be read
			// Keep image value to none
		} // End catch IOException - If a resource could not be read

		// Holds phone number of current iterated contact
		String contactPhone;
		
		// Holds key of current iterated contact
		String contactKey;
		
		// deleteAll() already ran, so after a failure only entries appended before it remain.
		try { // Add list items
			// For each contact
			Vector items = contacts.getItems();
			Contact contact;
			for (int i = 0; i < items.size(); i++) {
				contact = (Contact)items.elementAt(i);
				contactPhone = contact.getPhone();
				contactKey = contact.getPassword();
				
				// The warning image marks a contact whose phone or key is null or empty.
				append(contact.getName()
					, contactPhone == null || contactPhone.length() == 0
							|| contactKey == null || contactKey.length() == 0
								? invalid
								: unencrypted);
			} // End for each contact
		} // End try to add list items
		catch (Exception e) { // If an error occurred
			// Listing errors are shown as an alert instead of being thrown.
			Alerts.showAlert(midlet, e.getMessage(), true, false, true, this);
		} // End catch Exception - if an error occurred
	} // End reloadContacts() function
	
	/**
	 * Implements functionality for each command available.
	 * @param command {@link Command} for which the action is to be performed.
	 * @param displayable {@link Screen} from which the command originated.
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Back command
		if (command == backCommand) {
			goBack();
		} // End back command
	} // End commandAction() function
	
	/**
	 * Goes back to previous screen/{@link MIDlet}.
	 */
	protected void goBack() {
		// previousScreen was checked non-null in the constructor.
		Display.getDisplay(midlet).setCurrent(previousScreen);
	} // End goBack() function
	
	/**
	 * Switches to this list screen.
	 */
	protected final void showList() {
		Display.getDisplay(midlet).setCurrent(this);
	} // End showList() function
	
	// Throws any throwable without the compiler requiring it to be declared
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no checked exception has to be
		// declared. The cast is erased, so the original throwable is thrown unchanged. The return
		// type only lets callers write "throw".
		throw (T) thrown;
	}
	
} // End SelectableListScreen class
