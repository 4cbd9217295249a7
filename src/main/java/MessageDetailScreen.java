import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * SMS message detailed view.
 */
public final class MessageDetailScreen extends Form
	implements CommandListener {

    /** Owner MIDlet. */
    private MIDlet midlet;

    /** Previous screen. */
    private Screen previousScreen;

    /** Passed SMS. */
    private RecordData message;

    /** Header. */
    private StringItem headerItem;

    /** Message body. */
    private StringItem bodyItem;

    /** Contact corresponding to the SMS passed in the constructor. */
    private Contact contact;

    /** Back command. */
    private Command backCommand;

    /** Reply command. */
    private Command replyCommand;

    /** Forward command. */
    private Command forwardCommand;

    /**
     * Constructor. Displays details for a given SMS object. If a
     * <code>Contact</code> object is given, an attempt is made to decrypt
     * the message contents with the contact's password. An exception is
     * thrown if <code>message</code> is <code>null</code> or
     * <code>midlet</code> is <code>null</code> or <code>previousScreen</code>
     * is <code>null</code>.
     * 
     * @param message SMS object to show details for
     * @param contact pass valid contact for a decryption attempt for the message
     *                being displayed
     * @param midlet <code>MIDlet</code> object reference
     * @param previousScreen previous screen
     * @throws Exception if anything goes wrong
     */
    public MessageDetailScreen(final RecordData message,
    						   final Contact contact,
                               final MIDlet midlet,
                               final Screen previousScreen) throws Exception
	{
        // The title is set below only for the three known message types; other types keep this
        // empty title.
        super("");

        if (message == null) {
            throw new Exception(MessageStrings.get("SMS_NOT_SPECIFIED"));
        }

        if (midlet == null) {
            throw new Exception(CommonStrings.get("MIDLET_NOT_SPECIFIED"));
        }

        if (previousScreen == null) {
            throw new Exception(CommonStrings.get("PREVIOUS_SCREEN_NOT_SPECIFIED"));
        }
        
        String title = null;       
        
        // message types: 0 received, 1 sent, 2 draft
        if (message.getType() == MessageStore.INBOX) { 
        	title = MessageStrings.get("MESSAGE_RECEIVED");
        } else if (message.getType() == MessageStore.OUTBOX) {
        	title = MessageStrings.get("MESSAGE_SENT");
        } else if (message.getType() == MessageStore.DRAFTS) {
        	title = MessageStrings.get("MESSAGE_DRAFT");
        }
        
        if (title != null) {
            setTitle(title);
        }

		// This is a copy, so the setBody call below changes this screen's record and not the
		// caller's object.
		this.message = new RecordData(message.getId(),message.getBody(),
				message.getKey(),
				                 message.getDate(), message.isSent(),
				                 message.getType());
        
		this.contact = contact;

        this.midlet = midlet;
        this.previousScreen = previousScreen;

        this.backCommand = new Command(
        	CommonStrings.get("BACK_MENU_ITEM"),
            Command.BACK,
            1);
        this.addCommand(this.backCommand);

        this.replyCommand = new Command(
        	MessageStrings.get("REPLY"),
            Command.ITEM,
            2);

        this.forwardCommand = new Command(
        		MessageStrings.get("FORWARD"),
            Command.ITEM,
            2);

        // Reply is offered only for received messages with a known contact, since the reply form
        // needs that contact as the recipient.
        if (message.getType() == MessageStore.INBOX) {
        	// This command is for received SMS objects only
        	if (contact != null) {
        		//replying is allowed only if the contact
        		//is specified
        	    this.addCommand(this.replyCommand);
        	}
        }

        this.addCommand(this.forwardCommand);

        this.setCommandListener(this);

        this.headerItem = new StringItem("", "");

        // The body is shown as plain UTF-8 first. When a contact is given, it is replaced below by
        // the decrypted text.
        try {
            this.bodyItem = new StringItem("",
            		   CaesarCipher.decodeUtf8(message.getBody()));
        } catch (UnsupportedEncodingException uee) {
            throw new Exception(CommonStrings.get("WRONG_CHAR_ENCODING") +
                                " " + "UTF-8");
        }

        String headerText = CipherPipeline.formatDate(message.getDate());

        String name = (this.contact != null ? this.contact.getName() : null);

        String phone = message.getKey();

        // The sender's phone number stands in when there is no contact or the name is empty.
        if (name == null || name.length() == 0) {
            headerText = phone + "\n" + headerText;
        } else {
            headerText = name + "\n" + headerText;
        }

        this.headerItem.setText(headerText);

        this.headerItem.setLayout(Item.LAYOUT_CENTER);
        // The body grows vertically to take the remaining space under the centred header.
        this.bodyItem.setLayout(Item.LAYOUT_VEXPAND | Item.LAYOUT_LEFT);

        this.append(this.headerItem);
        this.append(this.bodyItem);
        
        if (message.getType() == MessageStore.INBOX) {
        	this.append("\n" + CommonStrings.get("DEMO_NO_MESSAGES"));
        }
        
        if (this.contact != null) {
			String pwd = this.contact.getPassword();

			try {
				byte[] enc = this.message.getBody();
				// Rejects a null password before pwd.length() is called.
				this.checkCredentials(pwd);

				// The shift is the password length cast to a byte. For example, 5 gives 5, 256
				// wraps to 0 and then becomes 3, and 200 becomes -56.
				byte caesarNumber = (byte)pwd.length();

				if (caesarNumber == 0) {
					caesarNumber = 3;
				}

				// The same password also supplies the key bytes for the second cipher stage.
				byte[] keyBytes = pwd.getBytes("UTF-8");

				Cipher cipher = new CipherPipeline(caesarNumber, keyBytes);

				String str = new String(cipher.decrypt(enc), "UTF-8");
				
				//received messages are shown only up to their first half
				if (message.getType() == MessageStore.INBOX &&
						str.length() > 1) {
				    // Cuts the text in half by character count, for example "abcde" becomes
				    // "ab...". Text of one character or less is left whole.
				    str = str.substring(0, str.length() / 2) + "...";
				}
				
				// The stored copy keeps the shown text, so reply and forward use the shortened
				// plaintext.
				this.message.setBody(CaesarCipher.encodeUtf8(str));
				this.bodyItem.setText(str);
			} catch (UnsupportedEncodingException uee) {
				throw new Exception(CommonStrings.get("WRONG_CHAR_ENCODING")
				+ " " + "UTF-8");
			} catch (Exception e) {
			    String contactName = this.contact.getName();
				throw new Exception(Localizer.getMessage(
									 "CONTACT_HAS_NO_PASSWD") + " " + contactName);
			}
        }
    } // constructor

    /**
     * Implements the <code>CommandListener</code> interface.
     *
     * @param command the command to handle
     * @param displayable screen that the command came from
     */
    public final void commandAction(final Command command, 
    							final Displayable displayable) {

        // Reply passes the contact. Forward passes null so the recipient can be chosen.
        if (command == this.replyCommand) {

            try {
                final SmsComposeForm sendForm =
                    new SmsComposeForm(this.midlet,
                                       this,
                                       MessageStrings.get("REPLY"),
                                       null, null, -1,
                                       this.message, this.contact);

                sendForm.showThisForm();
            } catch (Exception e) {
                Alerts.showAlert(this.midlet, e.getMessage(), true,
                                 false, true, this);
            }
        } else if (command == this.forwardCommand) {

            try {
                final SmsComposeForm sendForm =
                    new SmsComposeForm(this.midlet,
                                       this,
                                       MessageStrings.get("FORWARD"),
                                       null, null, -1,
                                       this.message, null);

                sendForm.showThisForm();
            } catch (Exception e) {
                Alerts.showAlert(this.midlet, e.getMessage(), true,
                                 false, true, this);
            }
        } else if (command == this.backCommand) {
            final Display display = Display.getDisplay(this.midlet);
            display.setCurrent(this.previousScreen);
        }
    } // commandAction
    
    /**
     * Performs the credentials checking.
     * @param creds password
     * @throws Exception if credentials are <code>null</code>
     */
    private void checkCredentials(final String creds) throws Exception {

        // A null password is the only value rejected here; an empty one is accepted.
        if (creds == null) {
            throw new MissingTextException();
        }
    }

} // MessageDetailScreen
