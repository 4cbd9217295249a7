/*
 * Serves as the messaging menu, a list with four fixed entries (new message, inbox, sent and
 * drafts) in that order. Choosing an entry fires the OK command, and commandAction dispatches on
 * the selected position. Position 0 opens the compose form directly. Positions 1 to 3 show a
 * please-wait alert and start a loader thread that is given this host, and the loader reads the
 * midlet field and the two store-name getters from it. Back returns to the screen passed to the
 * constructor.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * A list of messages : received, sent, drafts, new.
 */
public final class MessageListHost extends List
implements CommandListener {
	
	/**
	 * The store names are stored as given, without checks, and are only passed on to the loaders
	 * through the package-private getters.
	 */
	private String smsDbName;
	private String contactsDbName;

    /** Previous screen. */
    private Screen previousScreen;

    private Command backCommand;
    private Command okCommand;
    /**
     * Protected and not private, because the loader tasks read host.midlet directly.
     */
    protected MIDlet midlet;
    
    public MessageListHost(final MIDlet theMIDlet,
    		     final Screen prevScr, String smsDbName, String contactsDbName) throws Exception {
        // An IMPLICIT list fires its select command as soon as an entry is chosen, with no
        // separate confirm step.
        super(MessageStrings.get("MESSAGES"), List.IMPLICIT);

        if (theMIDlet == null) {
            throw new Exception(CommonStrings.get("MIDLET_NOT_SPECIFIED"));
        }

        if (prevScr == null) {
            throw new Exception(CommonStrings.get("PREVIOUS_SCREEN_NOT_SPECIFIED"));
        }

        this.midlet = theMIDlet;
        this.previousScreen = prevScr;
        
        this.smsDbName = smsDbName;
        this.contactsDbName = contactsDbName;

        // The icons start as null, so if loading fails the entries are still appended, only
        // without an image.
        Image newImage = null;
        Image receivedImage = null;
        Image sentImage = null;
        Image draftImage = null;
        
        // The catches below ignore the failure, but the images are loaded in order, so one failure
        // skips every image after it.
        try {
        	newImage = Image.createImage("/resources/images/sms-new.png");
        	receivedImage = Image.createImage("/resources/images/sms-received.png");
        	sentImage = Image.createImage("/resources/images/sms-sent.png");
        	draftImage = Image.createImage("/resources/images/sms-draft.png");
        } catch (NullPointerException npe) {
        } catch (IOException ioe) {
        }
    
        // The order of these appends fixes the positions that the switch in commandAction depends
        // on: 0 new, 1 inbox, 2 sent, 3 drafts.
        this.append(MessageStrings.get("NEW_MESSAGE"), newImage);
        this.append(MessageStrings.get("INBOX"), receivedImage);
        this.append(MessageStrings.get("SENT_MESSAGES"), sentImage);
        this.append(MessageStrings.get("DRAFT_MESSAGES"), draftImage);

        this.backCommand = new Command(
        	CommonStrings.get("BACK_MENU_ITEM"),
            Command.BACK,
            1);
        this.addCommand(this.backCommand);

        this.okCommand = new Command(
        	CommonStrings.get("OK"),
            Command.OK,
            1);

        this.addCommand(this.okCommand);
        // Setting OK as the select command means that choosing an entry delivers okCommand to
        // commandAction.
        this.setSelectCommand(this.okCommand);
        
        this.setCommandListener(this);
    }
    
    public final void commandAction(final Command command,
    		final Displayable displayable) {

    	if (command == this.okCommand) {
    		
    		final int selectedIndex = this.getSelectedIndex();

    		// The switch has no default branch, so a position of -1, meaning no selection, does
    		// nothing.
    		switch (selectedIndex) {
    			case 0:
    				this.openNewMessage();
    				break;
    					
    			case 1:
    				Alerts.showAlert(this.midlet,
    						CommonStrings.get("PLEASE_WAIT"),
    						false, true, false, null);
    			
    				// The inbox is loaded off the UI thread, and the please-wait alert stays up
    				// until the task shows the inbox or an alert.
    				new Thread(new InboxLoadTask(this)).start();
    				break;
    				
    			case 2:
    				Alerts.showAlert(this.midlet,
    						CommonStrings.get("PLEASE_WAIT"),
    						false, true, false, null);
    				
    				// The sent list loads the same way, through a SentListLoader given this host.
    				new Thread(new SentListLoader(this)).start();
    				break;	
    				
    			case 3:
    				Alerts.showAlert(this.midlet,
    						CommonStrings.get("PLEASE_WAIT"),
    						false, true, false, null);
    				
    				// The drafts list loads the same way, through a DraftListLoader given this
    				// host.
    				new Thread(new DraftListLoader(this)).start();
    				break;	
    		}
    	} else if (command == this.backCommand) {
	            // Back always returns to the screen passed to the constructor, which the
	            // constructor guarantees is non-null.
	            final Display display = Display.getDisplay(this.midlet);
	            display.setCurrent(this.previousScreen);
        }
    } // commandAction
    
    /**
     * A null recipient, index -1 and no source message or contact open a blank compose form. Any
     * exception from building or showing it is reported in an alert over this list.
     */
    private void openNewMessage() {
    	try {
            final SmsComposeForm sendForm =
            	new SmsComposeForm(this.midlet, this,
                    MessageStrings.get("NEW_MESSAGE"),
                    	null, null, -1, null, null);

            sendForm.showThisForm();
        } catch (Exception ex) {
            Alerts.showAlert(this.midlet, ex.getMessage(), true,
                             false, true, this);
        }
    }

	/**
	 * @return the name of the message database
	 */
	String getSmsDbName() {
		return smsDbName;
	}

	/**
	 * @return the name of the contacts database
	 */
	String getContactsDbName() {
		return contactsDbName;
	}
    
}
