import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Contact edit form (used for both new / edit contact operations).
 */
public final class ContactEditForm extends Form implements CommandListener
{
	/**
	 * MIDlet.
	 */
	private MIDlet midlet;

	/**
	 * Previous screen.
	 */
	private Screen previousScreen;

	/**
	 * Communication hub --- observer.
	 */
	private CommandListener observer;

	/**
	 * Contact store reference.
	 */
	private RecordList contactsStore;

	/**
	 * Controls.
	 */
	private TextField nameField, phoneField;
	private TextField passwordField, confirmField;

	/**
	 * Flow control.
	 */
	private boolean isNew;
	private int contactIndex;

	/**
	 * Menu.
	 */
	private Command saveCommand;
	private Command backCommand;
	private Command listCommand;
	private Command yesCommand;
	private Command noCommand;

	/**
	 * Original data.
	 */
	private String originalName;
	private String originalPhone;
	private String originalPassword;
	private String originalConfirm;


	/**
	 * Constructor.
	 *
	 * @param isNew Flag to indicate that a new contact record is to be added.
	 * @param contactIndex Contact index to be modified.
	 * @param contactData The contact data object of the record to be edited.
	 * @param midlet The MIDlet.
	 * @param previousScreen Screen descendant to which back key event will be
	 * forwarded.
	 * @param observer Object implementing the CommandListener interface
	 * receiving events from this screen, as soon as they occur.
	 * @throws Exception Null MIDlet/observer/previous screen.
	 */
	public ContactEditForm(boolean isNew, int contactIndex, Contact contactData,
						   MIDlet midlet, Screen previousScreen,
						   CommandListener observer, Command listCommand,
						   String contactsDBName) throws Exception
	{
		// The title goes through super before any argument check, because the superclass
		// constructor call has to come first.
		super(isNew ? Localizer.getMessage("NEW_CONTACT") : Localizer.getMessage("MODIFY_CONTACT"));

		if (midlet == null)
		{
			throw new Exception(CommonStrings.getMessage("MIDLET_NOT_SPECIFIED"));
		}
		this.midlet = midlet;

		if (previousScreen == null)
		{
			throw new Exception(CommonStrings.getMessage("PREVIOUS_SCREEN_NOT_SPECIFIED"));
		}
		this.previousScreen = previousScreen;

		if (observer == null)
		{
			throw new Exception(CommonStrings.getMessage("OBSERVER_NOT_SPECIFIED"));
		}
		this.observer = observer;

		this.listCommand = listCommand;
		// Yes and No go to the confirmation alert with this form as listener and come back through
		// commandAction. Yes saves and No discards.
		this.yesCommand = new Command(CommonStrings.getMessage("YES"), Command.OK, 1);
		this.noCommand = new Command(CommonStrings.getMessage("NO"), Command.CANCEL, 1);

		saveCommand = new Command(CommonStrings.getMessage("SAVE_MENU_ITEM"), Command.SCREEN, 1);
		backCommand = new Command(CommonStrings.getMessage("BACK_MENU_ITEM"), Command.BACK, 1);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);

		nameField = new TextField(Localizer.getMessage("NAME"), "", 50, TextField.ANY);
		phoneField = new TextField(Localizer.getMessage("TELEPHONE1"), "", 20, TextField.PHONENUMBER);
		passwordField = new TextField(Localizer.getMessage("PASSWORD"), "", 128, TextField.PASSWORD);
		confirmField = new TextField(Localizer.getMessage("CONFIRM_PASSWORD"), "", 128, TextField.PASSWORD);

		this.isNew = isNew;
		this.contactIndex = contactIndex;

		// Pre-fill the form.
		if (!this.isNew)
		{
			// Contact data is required only when editing. For a new contact it is ignored and the
			// fields start empty.
			if (contactData == null)
			{
				throw new Exception(Localizer.getMessage("CONTACT_MOD_NOT_SPECIFIED"));
			}
			nameField.setString(contactData.getName());
			phoneField.setString(contactData.getPhone());
			passwordField.setString(contactData.getPassword());
			// Confirm is filled with the stored password, so saving an unchanged record passes the
			// match check in saveContact.
			confirmField.setString(contactData.getPassword());
		}

		// Append controls to the formular in the intended order.
		append(nameField);
		append(phoneField);
		append(passwordField);
		append(confirmField);

		// Store original data.
		originalName = nameField.getString();
		originalPhone = phoneField.getString();
		originalPassword = passwordField.getString();
		originalConfirm = confirmField.getString();

		// Open contact store.
		this.contactsStore = ContactStore.getInstance(contactsDBName, null);
	}


	/**
	 * Process user interface commands.
	 * 
	 * @param command Command originating from user interface.
	 * @param displayable Screen descendant associated with the command.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == saveCommand)
		{
			// Save data.
			saveContact();
		}
		else if (command == yesCommand)
		{
			// Confirmation to save data.
			saveContact();
		}
		else if (command == noCommand)
		{
			// Discard changes.
			showPrevious();
		}
		else if (command == backCommand)
		{
			// A field counts as changed when the original and current values are both non-null and
			// differ, or when the original was null or empty and the current one is not. For
			// example, original "Ann" and current "" compare unequal, so that counts as changed.
			String name, phone, password, confirm;

			name = nameField.getString();
			phone = phoneField.getString();
			password = passwordField.getString();
			confirm = confirmField.getString();

			// Check if data have been modified.
			if ((originalName != null && name != null && originalName.compareTo(name) != 0) ||
				((originalName == null || originalName.length() == 0) &&
				 name != null && name.length() != 0) ||
				(originalPhone != null && phone != null && originalPhone.compareTo(phone) != 0) ||
				((originalPhone == null || originalPhone.length() == 0) &&
				 phone != null && phone.length() != 0) ||
				(originalPassword != null && password != null && originalPassword.compareTo(password) != 0) ||
				((originalPassword == null || originalPassword.length() == 0) &&
				 password != null && password.length() != 0) ||
				(originalConfirm != null && confirm != null && originalConfirm.compareTo(confirm) != 0) ||
				((originalConfirm == null || originalConfirm.length() == 0) &&
				 confirm != null && confirm.length() != 0))
			{
				// Data modified! Ask for confirmed save.
				Alerts.showConfirm(midlet,
						   CommonStrings.getMessage("CONFIRMATION"),
						   Localizer.getMessage("SAVE_CONTACT_CONFIRMATION"), this, yesCommand, noCommand);
			}
			else
			{
				// Data has not been modified. Back to the previous screen is allowed.
				showPrevious();
			}
		}
	}


	/**
	 * Save contact data.
	 */
	private void saveContact()
	{
		// Get user's input.
		String name = nameField.getString();
		String password = passwordField.getString();
		String confirm = confirmField.getString();
		String phone = phoneField.getString();

		// Validate form data.
		if (name.equals(""))
		{
			Alerts.show(midlet, Localizer.getMessage("CONTACT_NAME_NOT_SPECIFIED"), true, false, true, this);
			return;
		}
	
		// Password and confirmation must match exactly. Both may be empty, so an empty password is
		// accepted.
		if (!password.equals(confirm))
		{
			Alerts.show(midlet, CommonStrings.getMessage("PASSWORD_NOT_CONFIRMED"), true, false, true, this);
			return;
		}
	
		Contact contactData = new Contact();

		// Arrange input in a contact's data object.
		contactData.setName(name);
		contactData.setPhone(phone);
		contactData.setPassword(password);

		// Save the data in the background.
		Alerts.show(midlet, CommonStrings.getMessage("PLEASE_WAIT"), false, true, false, this);
		new Thread(new ContactSaveTask(this, contactData)).start();
	}


	/**
	 * Show the screen that was current in the display prior to this one.
	 */
	private void showPrevious()
	{
		// Leaves without saving. Edits stay in this form's fields.
		Display.getDisplay(midlet).setCurrent(previousScreen);
	}


	/*
	 * Getters.
	 */
	static boolean isNew(ContactEditForm ceform)
	{
		return ceform.isNew;
	}

	static RecordList getContactsStore(ContactEditForm ceform)
	{
		return ceform.contactsStore;
	}

	static int getContactIndex(ContactEditForm ceform)
	{
		return ceform.contactIndex;
	}

	static Command getListCommand(ContactEditForm ceform)
	{
		return ceform.listCommand;
	}

	static CommandListener getObserver(ContactEditForm ceform)
	{
		return ceform.observer;
	}

	/**
	 * Show the screen that was current in the display prior to this one.
	 */
	static void goBack(ContactEditForm ceform)
	{
		ceform.showPrevious();
	}

	static MIDlet getMidlet(ContactEditForm ceform)
	{
		return ceform.midlet;
	}
	
}
