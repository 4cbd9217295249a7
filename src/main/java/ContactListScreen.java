/*
 * Shows the contacts of a named store as a selectable list and routes its menu commands. New and
 * modify open a ContactEditForm. Delete and delete-all first show a yes/no confirmation whose
 * answer commands come back to this same commandAction, and a confirmed choice starts a background
 * task behind a please-wait alert. The refresh command is never put on the menu. It is handed to
 * each edit form along with this screen, so the form can send it back here to reload the list.
 * List positions are used directly as indexes into the inherited contacts item vector, and any
 * command not handled here goes to the superclass.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * Contact list screen.
 */
public final class ContactListScreen extends 
									SelectableListScreen {

    /** New item command. */
    private Command newCommand;

    /** Modify contact command. */
    private Command modifyCommand;

    /** Delete contact command. */
    private Command deleteCommand;

    /** Delete all contacts command. */
    private Command deleteAllCommand;

    /** Yes delete command. */
    private Command yesDeleteCommand = new Command(CommonStrings.get(
        "YES"),
        Command.OK,
        1);

    /** No delete command. */
    private Command noDeleteCommand = new Command(CommonStrings.get(
        "NO"),
        Command.CANCEL,
        1);

    /** Delete all confirmation command. */
    private Command yesDeleteAllCommand = new Command(CommonStrings.get(
        "YES"),
        Command.OK,
        1);

    /** Delete all cancel command. */
    private Command noDeleteAllCommand = new Command(CommonStrings.get(
        "NO"),
        Command.CANCEL,
        1);

    /** Refresh command. */
    private Command refreshCommand;

    /** A form holding the loading gauge. */
    private Form gaugeForm;

    /** Loading gauge. */
    private Gauge loadingGauge;

    /**
     * Constructor.
     * 
     * @param theMIDlet parent MIDlet reference
     * @param prevScr previous screen reference
     * @param storeName name of the contacts database
     * @param theGauge not used
     */
    public ContactListScreen(final MIDlet theMIDlet,
                             final Screen prevScr,
                             final String storeName,
                             final Gauge theGauge) {
        // The title comes from the localized contacts string, and the last superclass argument is
        // always null, so theGauge never reaches the list.
        super(theMIDlet, prevScr, Localizer.getMessage("CONTACTS"), storeName, null);

        /*
         *  Define menu items and bind commands to that screen.
         */
        this.refreshCommand = new Command("Refresh",
                                          Command.SCREEN,
                                          1);

        // The four item commands share priority 2, so the device groups them in one menu below
        // higher-priority commands.
        this.newCommand = new Command(
                                      CommonStrings.get("NEW"),
                                      Command.ITEM,
                                      2);
        this.addCommand(this.newCommand);

        this.modifyCommand = new Command(
                                         CommonStrings.get(
                                         "MODIFY"),
                                         Command.ITEM,
                                         2);
        this.addCommand(this.modifyCommand);

        this.deleteCommand = new Command(
                                         CommonStrings.get(
                                         "DELETE"),
                                         Command.ITEM,
                                         2);
        this.addCommand(this.deleteCommand);

        this.deleteAllCommand = new Command(
                                            CommonStrings.get(
                                            "DELETE_ALL"),
                                            Command.ITEM,
                                            2);
        this.addCommand(this.deleteAllCommand);
        // Making modify the select command means that choosing an entry opens it for editing,
        // through the modifyCommand branch of commandAction.
        this.setSelectCommand(this.modifyCommand);

        // Registering this screen as listener is required for the confirmation commands as well,
        // because Alerts.showConfirm is given this screen as the listener for the yes and no
        // answers.
        this.setCommandListener(this);

        // Any exception while building the loading form is swallowed and leaves both gaugeForm and
        // loadingGauge null, so any code that uses them must check for null first.
        try {
            this.gaugeForm = new Form("");

            this.loadingGauge = new Gauge("", false, 1, Gauge.CONTINUOUS_IDLE);

            this.gaugeForm.append(this.loadingGauge);
        } catch (Exception e) {
            this.loadingGauge = null;
            this.gaugeForm = null;
        }
    }

    /**
     * Implements the <code>CommandListener</code> interface.
     *
     * @param command the command to handle
     * @param displayable screen that the command came from
     */
    public final void commandAction(final Command command,
                                    final Displayable displayable) {

        // A true flag, index -1 and a null contact put the edit form in create mode, with no
        // existing record to replace.
        if (command == this.newCommand) {

            try {
                final Display display = Display.getDisplay(this.midlet);

                final ContactEditForm contactEditForm =
                    new ContactEditForm(true, -1, 
                                        null,
                                        this.midlet,
                                        this, this, this.refreshCommand,
                                        this.contacts.getStoreName());

                display.setCurrent(contactEditForm);
            } catch (Exception e) {
                // Failures, such as the form constructor throwing, are reported in an alert whose
                // last argument is this list, keeping the user on the contacts screen.
                Alerts.showAlert(this.midlet, e.getMessage(), true, false, true, this);
            }
        } else if (command == this.deleteCommand) {
            /* Displays confirmation screen. */
            final int index = this.getSelectedIndex();

            // getSelectedIndex returns -1 when nothing is selected, for example on an empty list,
            // so this check guards the elementAt call below.
            if (index >= 0) {
                // The selected list position must line up with the order of the contacts vector,
                // otherwise the wrong name appears in the confirmation.
                final Contact contact =
                    (Contact)this.contacts.getItems().elementAt(index);
                
                final String confirmTitle = CommonStrings.get("CONFIRMATION");
                // The confirmation text is the localized prompt, a space, the contact name and a
                // localized question mark, for example prompt + " " + name + "?".
                final String confirmText = CommonStrings.get("DELETE_CONFIRMATION") +
                	" " + contact.getName() + CommonStrings.get("QUESTION_MARK");
                
                // Both answer commands are registered with this screen as listener, so the yes or
                // no choice comes back into this method.
                Alerts.showConfirm(this.midlet, confirmTitle, confirmText, this,
                        this.yesDeleteCommand, this.noDeleteCommand);
            } else {
                Alerts.showAlert(this.midlet,
                		Localizer.getMessage("NO_CONTACT_SELECTED"), true, false, true, this);
            }
        } else if (command == this.yesDeleteCommand) {
            // The index is read again when the user confirms, and the deletion uses whatever is
            // selected at that moment.
            final int contactIndex = this.getSelectedIndex();

            if (contactIndex >= 0) {
            	Alerts.showAlert(this.midlet,
            			CommonStrings.get("PLEASE_WAIT"),
            			false, true, false, this);
                
            	// The deletion runs on its own thread with this screen and the chosen index, so
            	// the store work does not block the UI event thread.
            	new Thread(
            	    new DeleteItemTask2(
            		this, contactIndex)).start();
            } else {
            	Alerts.showAlert(this.midlet,
                		Localizer.getMessage("NO_CONTACT_SELECTED"), true, false, true, this);
            }
        } else if (command == this.noDeleteCommand) {
            // Declining the deletion just shows the list again and changes nothing.
            this.showList();
        } else if (command == this.modifyCommand) {
            final int index = this.getSelectedIndex();

            // Modify needs a selected contact; with index -1 only an alert is shown and no form
            // opens.
            if (index < 0) {
                Alerts.showAlert(this.midlet,
                		Localizer.getMessage("NO_CONTACT_SELECTED"), true, false, true, this);
            } else {

                try {
                    final Contact contact =
                        (Contact)this.contacts.getItems().elementAt(index);

                    final Display display = Display.getDisplay(this.midlet);

                    // A false flag, the real index and the selected contact put the form in edit
                    // mode, so a save can replace the record at that index.
                    final ContactEditForm contactEditForm =
                        new ContactEditForm(false, index, contact,
                                            this.midlet,
                                            this, this, this.refreshCommand,
                                            this.contacts.getStoreName());

                    display.setCurrent(contactEditForm);
                } catch (Exception e) {
                    Alerts.showAlert(this.midlet, e.getMessage(), true,
                                     false, true, this);
                }
            }
        } else if (command == this.deleteAllCommand) {

            // Checking for an empty store first means a confirmation is never asked for when there
            // is nothing to delete.
            if (!this.contacts.getItems().isEmpty()) {
            
                final String deleteTitle = CommonStrings.get("CONFIRMATION");
                final String deleteText =
                	Localizer.getMessage(
                    "DELETE_ALL_CONTACTS_CONFIRMATION");
                
                Alerts.showConfirm(this.midlet, deleteTitle, deleteText, this,
                						this.yesDeleteAllCommand, this.noDeleteAllCommand);
            } else {
            	final String noContactsText =
                	Localizer.getMessage(
                    "NO_CONTACTS_TO_DELETE");
            	Alerts.showAlert(this.midlet,
            			noContactsText,
            			true, false, true, this);
            }
        } else if (command == this.yesDeleteAllCommand) {
        	Alerts.showAlert(this.midlet,
        			CommonStrings.get("PLEASE_WAIT"),
        			false, true, false, this);

            // Confirming delete-all starts a RefreshTask on a new thread with this screen, after
            // the please-wait alert is shown.
            new Thread(
            	new RefreshTask(
                this)).start();
        } else if (command == this.noDeleteAllCommand) {
            this.showList();
        } else if (command == this.refreshCommand) {
            // The refresh command arrives from an edit form after a save and reloads the contacts
            // from the store.
            this.reloadContacts();
        } else {
            // Commands not matched above, including any that the superclass adds, are passed up to
            // the superclass handler.
            super.commandAction(command, displayable);
        }
    } // commandAction
    
} // ContactListScreen
