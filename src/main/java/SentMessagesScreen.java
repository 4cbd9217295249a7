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
 * SentMessagesScreen class.
 */
public final class SentMessagesScreen extends BaseScreen
{

    /* -----------------------------------------------------------------------
     *  Globals
     * ---------------------------------------------------------------------*/

    /** Open menu item. */
    private Command openCommand;
    /** Delete menu item. */
    private Command deleteCommand;
    /** Confirm deletion Yes command. */
    private Command confirmDeleteYes = new Command(
        CommonStrings.get("YES"), Command.OK, 1);
    /** Confirm deletion No command. */
    private Command confirmDeleteNo = new Command(
        CommonStrings.get("NO"), Command.CANCEL, 1);
    /** Delete all items menu item. */
    private Command deleteAllCommand;
    /** Confirm deletion of all items Yes command. */
    private Command confirmDeleteAllYes = new Command(
        CommonStrings.get("YES"), Command.OK, 1);
    /** Confirm deletion of all items No command. */
    private Command confirmDeleteAllNo = new Command(
        CommonStrings.get("NO"), Command.CANCEL, 1);

    /* -----------------------------------------------------------------------
     *  Constructor
     * ---------------------------------------------------------------------*/

    /**
     * Creates the sent messages screen and initializes internal data. 
     *
     * @param midlet
     *            The MIDlet instance.
     * @param parent
     *            The parent screen.
     * @param databaseName
     *            Database name.
     * @param storeName
     *            Contacts database name.
     * @param progressGauge
     *            Progress gauge; not used by this screen.
     */
    public SentMessagesScreen(MIDlet midlet, Screen parent, String databaseName,
        String storeName, Gauge progressGauge)
    {
        // The progressGauge argument is not passed on. The base screen always receives null.
        super(midlet, parent, MessageStrings.get("SENT_MESSAGES"), databaseName,
            storeName, null);

        // Populate commands
        openCommand = new Command(MessageStrings.get("OPEN"), Command.ITEM, 2);
        addCommand(openCommand);
        deleteCommand = new Command(CommonStrings.get("DELETE"), Command.ITEM,
            2);
        addCommand(deleteCommand);
        deleteAllCommand = new Command(CommonStrings.get("DELETE_ALL"),
            Command.ITEM, 2);
        addCommand(deleteAllCommand);

        // Select commands.
        setSelectCommand(openCommand);
        // Set listener.
        setCommandListener(this);
    }

    /* -----------------------------------------------------------------------
     *  Protected methods
     * ---------------------------------------------------------------------*/

    /**
     * Populates the list with items from the outbox.
     */
    protected final void refresh()
    {
        super.refresh();
        Image ok = null;
        Image warn = null;
        try
        {
            // If either image cannot be loaded, it stays null and items are appended without that
            // icon. A failure on the first image also leaves warn null.
            ok = Image.createImage("/resources/images/sms-ok.png");
            warn = Image.createImage("/resources/images/sms-warn.png");
        }
        catch (NullPointerException e) {}
        catch (IOException e) {}
        Vector outbox = this.messageStore.getOutbox();
        for (int index = 0; index < outbox.size(); index++)
        {
            // Format the record's data for display.
            RecordData record = (RecordData)outbox.elementAt(index);
            // The body is shown as Base64 text, not as raw bytes.
            String encryptedItem = new String(new Base64Codec().encode(record.getBody()));
            // Lookup contact name.
            String key = record.getKey();
            String name = null;
            boolean hasNumber = false;
            try
            {
                // A return of -1 means no contact matches the key.
                int lookupIndex = this.contactIndex.lookupCode(key);
                if (lookupIndex != -1)
                {
                    Contact contact = this.contacts.getContact(lookupIndex);
                    name = contact.getName();
                    String number = contact.getPhone();
                    if (number != null && number.length() != 0)
                    {
                        hasNumber = true;
                    }
                }
            }
            catch (Exception e)
            {
            }
            // Add item to the list.
            if (name == null || name.length() == 0)
            {
                append(key + " " + encryptedItem, warn);
            }
            else
            {
                append(name + " " + encryptedItem, (hasNumber ? ok : warn));
            }
        }
    }

    /* -----------------------------------------------------------------------
     *  Command actions 
     * ---------------------------------------------------------------------*/

    /**
     * The action command to be processed.
     * 
     * @param cmd The action command to be processed.
     * @param dsp The screen on which the action command arrives from.
     */
    public final void commandAction(Command cmd, Displayable dsp)
    {
        // Open command.
        if (cmd == this.openCommand)
        {
            // List positions match outbox positions because refresh appends the items in outbox
            // order. A negative index means nothing is selected.
            int index = getSelectedIndex();
            if (index < 0)
            {
                Alerts.showAlert(this.midlet, MessageStrings.get("NO_MESSAGE_SELECTED"), true, false, true, this);
            }
            else
            {
                try
                {
                    RecordData record = 
                        (RecordData)this.messageStore.getOutbox().elementAt(index);
                    Contact contact = null;
                    int lookupIndex = this.contactIndex.lookupCode(record.getKey());
                    if (lookupIndex != -1)
                    {
                        contact = this.contacts.getContact(lookupIndex);
                    }
                    MessageDetailScreen detailScreen = new MessageDetailScreen(record,
                        contact, this.midlet, this);
                    Display display = Display.getDisplay(this.midlet);
                    display.setCurrent(detailScreen);
                }
                catch (Exception ioe)
                {
                    Alerts.showAlert(this.midlet, ioe.getMessage(), true, false, true, this);
                }
            }
        }
        // Delete command.
        else if (cmd == this.deleteCommand)
        {
            int index = getSelectedIndex();
            if (index < 0)
            {
                Alerts.showAlert(this.midlet, MessageStrings.get("NO_MESSAGE_SELECTED"), true, false, true, this);
            }
            else
            {
                String title = CommonStrings.get("CONFIRMATION");
                String text = MessageStrings.get("MESSAGE_DELETION_CONFIRMATION");
                Alerts.showConfirmation(this.midlet, title, text,
                    this, this.confirmDeleteYes, this.confirmDeleteNo);
            }
        }
        // Yes command for deleting the record.
        else if (cmd == this.confirmDeleteYes)
        {
            // The selection is read again when the confirmation is answered. The index deleted is
            // the one selected at that moment.
            int index = getSelectedIndex();
            if (index < 0)
            {
                Alerts.showAlert(this.midlet, MessageStrings.get("NO_MESSAGE_SELECTED"), true, false, true, this);
            }
            else
            {
                // The work runs on its own thread, so the wait alert can be shown while it
                // proceeds.
                Alerts.showAlert(this.midlet, CommonStrings.get("PLEASE_WAIT"), false, true, false, this);
                new Thread(new DeleteItemTask(this, index)).start();
            }
        }
        // No command for deleting the record.
        else if (cmd == this.confirmDeleteNo)
        {
            goBack();
        }
        // Delete all command.
        else if (cmd == this.deleteAllCommand)
        {
            // With an empty outbox there is nothing to confirm, so only an alert is shown.
            if (this.messageStore.getOutbox().isEmpty())
            {
                Alerts.showAlert(this.midlet, MessageStrings.get("NO_MESSAGES_TO_DELETE"), true, false, true, this);
            }
            else
            {
                String title = CommonStrings.get("CONFIRMATION");
                String text = MessageStrings.get("EMPTY_OUTBOX_CONFIRMATION");
                Alerts.showConfirmation(this.midlet, title, text,
                    this, this.confirmDeleteAllYes, this.confirmDeleteAllNo);
            }
        }
        // Yes command for deleting all records.
        else if (cmd == this.confirmDeleteAllYes)
        {
            Alerts.showAlert(this.midlet, CommonStrings.get("PLEASE_WAIT"), false, true, false, this);
            new Thread(new RefreshListTask(this)).start();
        }
        // No command to cancel from deleting all records.
        else if (cmd == this.confirmDeleteAllNo)
        {
            goBack();
        }
        else
        {
            // Commands not defined on this screen are handled by the base screen.
            super.commandAction(cmd, dsp);
        }
    }

}
