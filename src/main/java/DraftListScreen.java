import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * DraftList screen displays draft messages in a convenient form.
 * Commands supported by the class are: OPEN, DELETE and DELETE_ALL.
 *
 */
public final class DraftListScreen extends BaseScreen

{
	/** Open message command */
	private Command openCommand;
	/** To delete one message */
	private Command deleteCommand;
	/** Sub-command to delete one message */
	private Command confirmDeleteYes;
	/** Decline delete message */
	private Command confirmDeleteNo;
	/** To delete all messages from the list */
	private Command deleteAllCommand;
	/** Sub-command to delete all messages from list */
	private Command confirmDeleteAllYes;
	/** Decline delete all messages */
	private Command confirmDeleteAllNo;
	/** Refresh command */
	private Command refreshCommand;

	/**
	 * This is a value constructor that initializes new created list
	 *
	 * @param midlet MIDlet source object
	 * @param previousScreen Screen that has to be dismissed
	 * @param dbName String name of the message database
	 * @param storeName String name of the store
	 * @param gauge Gauge (not used)
	 */
	public DraftListScreen(MIDlet midlet, Screen previousScreen, String dbName,
	                       String storeName, Gauge gauge)

	{
		// The gauge parameter is not passed on. The superclass receives null instead.
		super(midlet, previousScreen, MessageStrings.getMessage("DRAFT_MESSAGES"),
				dbName, storeName, null);

		// initialize fields
		confirmDeleteYes = new Command(
				CommonStrings.getMessage("YES"), Command.OK, 1);
		confirmDeleteNo = new Command(
				CommonStrings.getMessage("NO"), Command.CANCEL, 1);
		// Delete-all gets its own Yes/No pair because commands are compared by identity. Equal
		// labels alone could not tell which confirmation was answered.
		confirmDeleteAllYes = new Command(
				CommonStrings.getMessage("YES"), Command.OK, 1);
		confirmDeleteAllNo = new Command(
				CommonStrings.getMessage("NO"), Command.CANCEL, 1);
		// Refresh is not added to the screen. It is only handed to the compose form, and receiving
		// it rebuilds the list.
		refreshCommand = new Command("Refresh", Command.SCREEN, 1);

		// add commands
		openCommand = new Command(MessageStrings.getMessage("OPEN"),
				Command.ITEM, 2);
		addCommand(openCommand);
		deleteCommand = new Command(
				CommonStrings.getMessage("DELETE"), Command.ITEM, 2);
		addCommand(deleteCommand);
		deleteAllCommand = new Command(
				CommonStrings.getMessage("DELETE_ALL"), Command.ITEM, 2);
		addCommand(deleteAllCommand);

		// Selecting a row triggers openCommand.
		setSelectCommand(openCommand);

		setCommandListener(this);
	}

	/**
	 * Refreshes table data after the list of messages has changed
	 * for any reason, e.g. a message has been deleted or added.
	 *
	 * A Draft message has the contact name, a string with first few letters
	 * or a string with draft message number depending on contents of the
	 * draft message.
	 *
	 */
	protected final void refresh()

	{
		// The superclass clears the list first, so the rows below are appended to an empty list.
		super.refresh(); // clear the list

		// prepare the table items
		Image draftImage = null, draftContactImage = null;
		// If an image cannot be loaded its reference stays null, and rows are appended without an
		// icon.
		try
		{
			// load sms-draft.png and sms-draft-contact.png images
			draftImage = Image.createImage("/resources/images/sms-draft.png");
			draftContactImage =
					Image.createImage("/resources/images/sms-draft-contact.png");
		}
		catch (NullPointerException npe)
		{ // add just text items to the list
			/* empty */
		}
		catch (IOException ioe)
		{ // add just text items to the list
			/* empty */
		}

		/* Re-fill the table */
		Vector items = messageStore.getDrafts();
		RecordData currMsg; String id, contactName;
		String message;
		// Rows are appended in getDrafts order, so row i is draft i. commandAction relies on this
		// when it maps the selected index.
		for (int i = 0; i < items.size(); i++)
		{
			currMsg = (RecordData)items.elementAt(i);
			id = currMsg.getKey();
			contactName = null;
			int index;
			// A key that matches a contact shows the contact name. Lookup or load failures fall
			// through to the body preview.
			if ((id != null) && (id.length() != 0))
			{ // get contact for this item
				if ((index = contactIndex.lookupCode(id)) != -1)
				{
					try
					{
						Contact contact = contacts.getContact(index);
						contactName = contact.getName();
					}
					catch (Exception e) { /* don't raise an error */ }
				}
			}
			// append contact name to table
			if ((contactName != null) && (contactName.length() != 0))
			{
				append(contactName, draftContactImage);
			}
			else
			{ // display part of the message
				message = null;
				try
				{
					// The body is decoded as UTF-8 for the preview. An encoding failure leaves
					// message null.
					message = CaesarCipher.decodeUtf8(currMsg.getBody());
				}
				catch (UnsupportedEncodingException uee) { /* empty */ }
				if ((message == null) || (message.length() == 0))
				{
					// The fallback label uses the list position i, so the numbers shift after a
					// deletion.
					append(MessageStrings.getMessage("MESSAGE_DRAFT") +
							" " + i, draftImage);
				}
				else
				{
					// Previews longer than 10 characters are cut: a 25-character body shows its
					// first 10 characters followed by "...".
					if (message.length() > 10)
					{ // cut lengthy string
						message = message.substring(0, 10) + "...";
					}
					append(message, draftImage);
				}
			}
		}
	}

	/**
	 * Handles OPEN, DELETE, DELETE_ALL, their confirmation commands
	 * and REFRESH - all others are delegated to the superclass
	 *
	 * @param c Command
	 * @param d Displayable
	 */
	public final void commandAction(Command c, Displayable d)

	{
		int index;
		if (c == openCommand)
		{ // display selected message
			if ((index = getSelectedIndex()) < 0)
			{
				Alerts.show(midlet,
						MessageStrings.getMessage("NO_MESSAGE_SELECTED"),
						true, false, true, this);
				return;
			}
			try
			{
				// The selected row index is used as the draft index, relying on refresh appending
				// drafts in store order.
				RecordData draft = (RecordData)messageStore.getDrafts().elementAt(index);

				String id = draft.getKey();
				Contact contact = null;
				int i;
				if ((id != null) && (id.length() != 0))
				{ // get contact for this item
					if ((i = contactIndex.lookupCode(id)) != -1)
					{
						contact = contacts.getContact(i);
					}
				}
				SmsComposeForm composeForm = new SmsComposeForm(midlet,
						this, MessageStrings.getMessage("MESSAGE_DRAFT"),
						this, refreshCommand, index, draft, contact);
				composeForm.showThisForm();
			}
			catch (Exception e)
			{
				Alerts.show(midlet, e.getMessage(), true, false, true, this);
			}
		}
		else
		if (c == deleteCommand)
		{ // delete selected message
			if ((index = getSelectedIndex()) < 0)
			{
				Alerts.show(midlet,
						MessageStrings.getMessage("NO_MESSAGE_SELECTED"),
						true, false, true, this);
				return;
			}

			Alerts.confirm(midlet,
					CommonStrings.getMessage("CONFIRMATION"),
					MessageStrings.getMessage(
							"MESSAGE_DELETION_CONFIRMATION"), this,
					confirmDeleteYes, confirmDeleteNo);
		}
		else
		if (c == confirmDeleteYes)
		{
			// The selection is read again here, so the row selected when Yes is pressed is the one
			// deleted.
			if ((index = getSelectedIndex()) < 0)
			{
				Alerts.show(midlet,
						MessageStrings.getMessage("NO_MESSAGE_SELECTED"),
						true, false, true, this);
				return;
			}
			// Deletion runs on its own thread behind a wait alert, so this callback returns at
			// once.
			Alerts.show(midlet,
					CommonStrings.getMessage("PLEASE_WAIT"), false, true,
					false, this);
			(new Thread(new DeleteMessageTask(this, index))).start();
		}
		else
		if (c == confirmDeleteNo)
		{
			// Declining only redisplays this screen.
			this.show();
		}
		else
		if (c == deleteAllCommand)
		{
			// An empty draft list alerts instead of asking for confirmation.
			if (messageStore.getDrafts().isEmpty())
			{
				Alerts.show(midlet,
						MessageStrings.getMessage("NO_MESSAGES_TO_DELETE"),
						true, false, true, this);
				return;
			}

			Alerts.confirm(midlet,
					CommonStrings.getMessage("CONFIRMATION"),
					MessageStrings.getMessage(
							"EMPTY_DRAFTS_CONFIRMATION"), this,
					confirmDeleteAllYes, confirmDeleteAllNo);
		}
		else
		if (c == confirmDeleteAllYes)
		{
			// All drafts are deleted on a separate thread behind a wait alert, like the single
			// delete.
			Alerts.show(midlet,
					CommonStrings.getMessage("PLEASE_WAIT"), false, true,
					false, this);
			(new Thread(new DeleteAllDraftsTask(this))).start();
		}
		else
		if (c == confirmDeleteAllNo)
		{
			this.show();
		}
		else
		if (c == refreshCommand)
		{
			refresh();
		}
		else
		{ // call super class
			// Every other command is handled by BaseScreen.
			super.commandAction(c, d);
		}
	}
}
