import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * {@link javax.microedition.lcdui.List} screen that displays received messages.
 */
public final class InboxScreen extends BaseScreen {
	
	// Open command
	private Command openCommand;
	
	// Delete command
	private Command deleteCommand;
	
	// OK/cancel list-delete confirmation commands
	private Command confirmDeleteYes, confirmDeleteNo;
	
	// Delete all command
	private Command deleteAllCommand;
	
	// OK/cancel list-delete-all confirmation commands
	private Command confirmDeleteAllYes, confirmDeleteAllNo;
	
	/**
	 * Initialises the screen.
	 * @param parentMIDlet {@link MIDlet} creating this screen.
	 * @param previousScreen {@link Screen} to go back to when this screen is dismissed.
	 */
	public InboxScreen(MIDlet parentMIDlet, Screen previousScreen, String dbName, String storeName, Gauge gauge) {
		super(parentMIDlet, previousScreen, MessageStrings.get("INBOX"), dbName, storeName, null);
		
		// Initialise confirmation commands
		confirmDeleteYes = new Command(CommonStrings.get("YES"), Command.OK, 1);
		// Single delete and delete-all get their own Yes/No commands because commandAction tells
		// confirmations apart only by object identity.
		confirmDeleteNo = new Command(CommonStrings.get("NO"), Command.CANCEL, 1);
		confirmDeleteAllYes = new Command(CommonStrings.get("YES"), Command.OK, 1);
		confirmDeleteAllNo = new Command(CommonStrings.get("NO"), Command.CANCEL, 1);
		
		// Add open command
		openCommand = new Command(MessageStrings.get("OPEN"), Command.ITEM, 2);
		// Item commands act on the selected entry, below the back command's priority 1.
		addCommand(openCommand);
		
		// Add delete command
		deleteCommand = new Command(CommonStrings.get("DELETE"), Command.ITEM, 2);
		addCommand(deleteCommand);
		
		// Add delete all command
		deleteAllCommand = new Command(CommonStrings.get("DELETE_ALL"), Command.ITEM, 2);
		addCommand(deleteAllCommand);
		
		// Set opening command as default select command
		setSelectCommand(openCommand);
		
		// Listen for commands in self
		setCommandListener(this);
	} // End constructor function

	/**
	 * Loads received messages into the screen.
	 */
	protected final void refresh() {
		super.refresh();
		
		// Image of messages from a known contact with complete details
		Image unencrypted = null;
		
		// Image of messages from an unknown or incomplete contact
		Image invalid = null;
		
		// Loads images
		try { // Try to load image resources
			// If either image fails to load, the one that failed stays null and its entries are
			// appended as text only.
			unencrypted = Image.createImage("/resources/images/sms-ok.png");
			invalid = Image.createImage("/resources/images/sms-warn.png");
		} // End try to load image resources
		catch (NullPointerException e) { // If a resource could not be found
			// Keep image value to none
		} // End catch NullPointerException - if a resource could not be found
		catch (IOException e) { // If a resource could not be read
			// Keep image value to none
		} // End catch IOException - If a resource could not be read
		
		// Counter variable
		int counter;
		
		// Holds reference to current record while iterating through records
		RecordData currentRecord;
		
		// Holds reference to the processed encrypted item while iterating over them
		String encryptedItem;
		
		// Holds number of the sender of the message of the current record
		String address;
		
		// Holds name of contact corresponding to current message
		String contactName;

		// Whether or not the contact corresponding to the current record has a key set
		boolean allowedToSave;
		
		// Contact corresponding to current message
		Contact contact;
		
		// Key of contact corresponding to current message
		String contactKey;
		
		// Index of contact in store, -1 if not found
		int index;
		
		// Holds reference to stored records
		Vector storedRecords = messageStore.getInbox();
		
		// For each record
		for (counter = 0; counter < storedRecords.size(); counter++) {
			// The list is filled in inbox order, so list position i is inbox element i; the open
			// and delete commands rely on this when they use the selected index.
			currentRecord = (RecordData)storedRecords.elementAt(counter);
			
			// Get and format encrypted message
			encryptedItem = new String(new Base64Codec().encode(currentRecord.getBody()));
			
			// Get message sender and reset contact name and allowed-to-save flag
			address = currentRecord.getKey();
			// Reset for every record so one message never keeps an earlier record's contact name
			// or permission.
			contactName = null;
			allowedToSave = false;
			
			// Any failure in the lookup below leaves the record shown by its address with the
			// warning image.
			try { // Get name of sending contact and determine permission
				if ((index = contactIndex.lookupCode(address)) != -1) { // If index was found in store
					contact = contacts.getContact(index);
					contactName = contact.getName();
					contactKey = contact.getPassword();
					// Only a contact with a non-empty key gets the OK image.
					allowedToSave = contactKey != null
							&& contactKey.length() != 0;
				} // End if index was found in store
			} // End try to get name of sending contact and determine permission
			catch (Exception e) { // If contact name could not be loaded
				// Keep contact name and allowed-to-save values at null and false
			} // End catch - if contact name could not be loaded
			
			// Add record
			if (contactName != null && contactName.length() != 0) {
				// A known contact with a non-empty name is shown by name; every other record falls
				// back to its sender address.
				append(contactName + " " + encryptedItem
						, allowedToSave ? unencrypted : invalid);
			} // End if contact name was found
			else {
				append(address + " " + encryptedItem, invalid);
			}
		} // End for each record
	} // End refresh() function
	
	/**
	 * Implements functionality for each command available.
	 * @param command {@link Command} for which the action is to be performed.
	 * @param displayable {@link Screen} from which the command originated.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// Open command
		if (command == openCommand) {
			// Get index of selected entry
			int selectedIndex = getSelectedIndex();
			
			// getSelectedIndex() returns -1 when the list is empty or nothing is selected.
			if (selectedIndex < 0) {
				// Show message informing there is no entry selected
				Alerts.showAlert(midlet
						, MessageStrings.get("NO_MESSAGE_SELECTED")
						, true
						, false
						, true
						, this);
			}
			else { // If an item is selected
				// Any exception from the lookup or the detail screen is shown as an alert carrying
				// its own message.
				try { // Try to open message
					// Get selected message
					RecordData message = (RecordData)messageStore.getInbox()
							.elementAt(selectedIndex);
					// Stays null for a sender not found in the contact index, and is passed on as
					// null.
					Contact sender;
					
					// Get sender contact
					if ((selectedIndex = contactIndex.lookupCode(message.getKey())) != -1) { // If sender found in contact store
						sender = contacts.getContact(selectedIndex);
					} // End if sender found in contact store
					else sender = null;
					
					// Initialise and switch to message view screen
					MessageDetailScreen detailScreen = new MessageDetailScreen(message
							, sender
							, midlet
							, this);
					Display.getDisplay(midlet).setCurrent(detailScreen);
				} // Try - to open message
				catch (Exception e) { // If opening failed
					// Show message
					Alerts.showAlert(midlet
							, e.getMessage()
							, true
							, false
							, true
							, this);
				} // Catch - If opening failed
			} // If an item is selected
		} // End open command
		// Delete command
		else if (command == deleteCommand) {
			// Get index of selected entry
			int selectedIndex = getSelectedIndex();

			if (selectedIndex < 0) {
				// Show message informing there is no entry selected
				Alerts.showAlert(midlet
						, MessageStrings.get("NO_MESSAGE_SELECTED")
						, true
						, false
						, true
						, this);
			}
			else { // If an item is selected
				// Show delete confirmation screen
				Alerts.showConfirmation(midlet
						, CommonStrings.get("CONFIRMATION")
						, MessageStrings.get("MESSAGE_DELETION_CONFIRMATION")
						, this
						, confirmDeleteYes
						, confirmDeleteNo);
			} // If an item is selected
		} // End delete command
		// Delete (confirm yes) command
		else if (command == confirmDeleteYes) {
			// Get index of selected entry
			int selectedIndex = getSelectedIndex();
			
			// The selection is read again on confirmation, and that index is handed to a
			// background thread while the wait alert is shown.
			if (selectedIndex < 0) {
				// Show message informing there is no entry selected
				Alerts.showAlert(midlet, MessageStrings.get("NO_MESSAGE_SELECTED")
						, true
						, false
						, true
						, this);
			}
			else { // If an item is selected
				// Show wait screen
				Alerts.showAlert(midlet
						, CommonStrings.get("PLEASE_WAIT")
						, false
						, true
						, false
						, this);
				
				// Delete message
				new Thread(new ListDeleteTask(this, selectedIndex)).start();
			} // If an item is selected
		} // Delete (confirm yes) command
		// Delete (confirm no) command
		else if (command == confirmDeleteNo) {
			// Cancelling leaves the inbox unchanged.
			show();
		} // Delete (confirm no) command
		// Delete-all command
		else if (command == deleteAllCommand) {
			// Delete-all is confirmed only when the inbox holds at least one message.
			if (messageStore.getInbox().isEmpty()) {
				// Show message informing there are no messages to delete
				Alerts.showAlert(midlet, MessageStrings.get("NO_MESSAGES_TO_DELETE")
						, true
						, false
						, true
						, this);
			} // If there are no items to delete
			else { // If there are items to delete
				// Show delete-all confirmation screen
				Alerts.showConfirmation(midlet
						, CommonStrings.get("CONFIRMATION")
						, MessageStrings.get("EMPTY_INBOX_CONFIRMATION")
						, this
						, confirmDeleteAllYes
						, confirmDeleteAllNo);
			} // If there are items to delete
		} // Delete-all command
		// Delete-all (confirm yes) command
		else if (command == confirmDeleteAllYes) {
			// Show wait screen
			Alerts.showAlert(midlet
					, CommonStrings.get("PLEASE_WAIT")
					, false
					, true
					, false
					, this);

			// The task runs on its own thread so the command handler returns and the wait alert
			// can be displayed meanwhile.
			new Thread(new LoadListTask(this)).start();
		} // Delete-all (confirm yes) command
		// Delete-all (confirm no) command
		else if (command == confirmDeleteAllNo) {
			show();
		} // Delete-all (confirm no) command
		// Other command
		else super.commandAction(command, displayable);
	} // End commandAction() function
} // End InboxScreen class
