import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet application class.
 */
public class SMSCryptLite extends MIDlet implements CommandListener
{
	/**
	 * Settings screen.
	 */
	private CommandHandler settingsScreen = null;

	private ActivationForm settingsCache = null;

	/**
	 * Command: Settings changed.
	 */
	private Command settingsChangedCommand;

	/**
	 * User interface for progress.
	 */
	private Form progressForm;
	private Gauge gauge;

	/**
	 * User interface -- Main menu.
	 */
	private Form mainForm;
	private Command messagesCommand;
	private Command contactsCommand;
	private Command settingsCommand;
	private Command helpCommand;
	private Command exitCommand;

	/**
	 * Command: Reset settings to defaults.
	 */
	private Command appEnabledCommand;

	/**
	 * Command: Exit the application.
	 */
	private Command appEnabledExitCommand;

	/**
	 * SMS receiver.
	 */
	private SmsReceiver receiver;

	/**
	 * Contacts.
	 */
	private RecordList contactsStore;

	/**
	 * Application settings.
	 */
	private RecordData settings;

	/**
	 * Application setting store.
	 */
	private RecordDatabase settingsStore;

	/**
	 * Messages.
	 */
	private MessageStore messageStore;

	/**
	 * Command: Refresh (activity performed when a new message is entered to the
	 * inbox).
	 */
	private Command refreshCommand;
	private Command serverErrorCommand;

	/**
	 * MIDlet parameters.
	 */
	private String contactsDbName = ""; /* Contact database (repository). */
	private String smsDbName = ""; /* Message database (repository). */
	private String smsPort = ""; /* Incomming SMS port. */

	/**
	 * Created at startup from the SMS port and database names.
	 */
	private AppConfig appConfig;

	/**
	 * If true, the application is paused.
	 */
	private boolean paused = false;

	/**
	 * The MIDlet application class contructor.
	 *
	 * Display a main menu containing items for all available modules.
	 * Settings are loaded from persistent storage. If not present, default
	 * settings are used.
	 */
	public SMSCryptLite ()
	{
		// A new form is created.
		mainForm = new Form(getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version"));
		mainForm.setCommandListener(this);
	
		progressForm = new Form("");
		try
		{
			gauge = new Gauge("", false, 1, Gauge.CONTINUOUS_IDLE);
			progressForm.append(gauge);
		}
		catch (Exception x)
		{
			gauge = null;
		}
	
		try
		{
			Image logo = null;
	
			// If loading the image throws, the catch below also skips the text item.
			if ((logo = Image.createImage("/resources/images/SmsCryptLogo.png")) != null)
			{
				mainForm.append(new ImageItem(null, logo, ImageItem.LAYOUT_CENTER, null));
			}
	
			// Bundles are loaded only in startApp, so this text is replaced there by its localized
			// version.
			mainForm.append(CommonStrings.getMessage("DEMO_NO_MESSAGES"));
		}
		catch (NullPointerException npex) { }
		catch (IOException ioex) { }
		catch (IllegalArgumentException iaex) { }
	
		// Load settings.
		try
		{
			// If the store cannot be opened, settingsStore stays null and defaults are used. Later
			// saves then throw and show an alert.
			settingsStore = RecordDatabase.open(getAppProperty("settingsDBName"));
			settings = settingsStore.getSettings();
		}
		catch(Exception x)
		{
			// Create default settings.
			settings = new RecordData();
		}
	
		// Initialization of commands and command listener.
		settingsChangedCommand = new Command("SettingsChanged", Command.SCREEN, 1);
		refreshCommand = new Command("Refresh", Command.SCREEN, 1);
		serverErrorCommand = new Command("Server Error", Command.SCREEN, 1);
		appEnabledCommand = new Command("App Enabled", Command.SCREEN, 1);
		appEnabledExitCommand = new Command("App Enabled Exit", Command.SCREEN, 1);
	
		// Initialization of DB artifacts.
		receiver = null;
		contactsStore = null;
		messageStore = null;
	
		// Initialization of MIDlet paramaters.
		contactsDbName = getAppProperty("contactsDBName");
		smsDbName = getAppProperty("smsDBName");
		smsPort = getAppProperty("smsPort");
	
		appConfig = AppConfig.getOrCreate(smsPort, smsDbName, contactsDbName, mainForm);
	}


	/**
	 * Entry point to a MIDlet application. Resume after pause.
	 *
	 * Start receiving messages from service centre and load user's contacts
	 * data.
	 */
	public void startApp()
	{
		Display display = Display.getDisplay(this);

		// The application is active.
		if (paused == false)
		{
			// Set default localization bindings.
			CommonStrings.loadBundle("default language");
			MessageStrings.loadBundle("default language");
			Localizer.loadBundle("default language");

			// Initialization of menu commands.
			if (exitCommand != null)
			{
				mainForm.removeCommand(messagesCommand);
				mainForm.removeCommand(contactsCommand);
				mainForm.removeCommand(settingsCommand);
				mainForm.removeCommand(helpCommand);
				mainForm.removeCommand(exitCommand);
			}
	
			messagesCommand = new Command(MessageStrings.getMessage("MESSAGES"), Command.SCREEN, 2);
			contactsCommand = new Command(Localizer.getMessage("CONTACTS"), Command.SCREEN, 2);
			settingsCommand = new Command(CommonStrings.getMessage("SETTINGS"), Command.SCREEN, 2);
			helpCommand = new Command(CommonStrings.getMessage("HELP"), Command.SCREEN, 2);
			exitCommand = new Command(CommonStrings.getMessage("EXIT"), Command.EXIT, 1);

			mainForm.addCommand(messagesCommand);
			mainForm.addCommand(contactsCommand);
			mainForm.addCommand(settingsCommand);
			mainForm.addCommand(helpCommand);
			mainForm.addCommand(exitCommand);

			try
			{
				// Replace the text item with its localized version.
				mainForm.delete(1);
				mainForm.append(CommonStrings.getMessage("DEMO_NO_MESSAGES"));
			}
			catch (IndexOutOfBoundsException oex) { }
			catch (NullPointerException npex) { }
	
			progressForm.setTitle(CommonStrings.getMessage("LOADING"));
			// The progress screen is shown only when the gauge was created.
			if (gauge != null)
			{
				gauge.setLabel(CommonStrings.getMessage("LOADING_CONTACTS"));
				display.setCurrent(progressForm);
			}
		}
		// The application was deactivated.
		else
		{
			paused = false;
		}

		// Load contacts and messages, then start receiving messages.
		try
		{
			// Load contacts.
			contactsStore = ContactStore.getInstance(contactsDbName, gauge);

			// Load messages.
			if (gauge != null)
			{
				gauge.setLabel(CommonStrings.getMessage("LOADING_MESSAGES"));
			}
			messageStore = MessageStore.getInstance(smsDbName, gauge);
	
			receiver = SmsReceiver.getInstance(smsPort, smsDbName, this, refreshCommand, serverErrorCommand);
	
			display.setCurrent(mainForm);
		}
		catch (Exception ex)
		{
			Alerts.show(this, ex.getMessage(), true, false, true, mainForm);
		}
	}


	/**
	 * Invoked when the application enters a paused state. Stop receiving
	 * messages.
	 */
	public void pauseApp()
	{
		try
		{
			// The receiver is null if startApp failed; the resulting exception is swallowed.
			receiver.close();
		}
		catch (Exception x) { }
		paused = true;
	}


	/**
	 * Invoked before the application is destroyed. Close all streams and DB
	 * connctions.
	 */
	public void destroyApp(boolean unconditional)
	{
		// Each resource is released in its own try, so one failure does not skip the rest.
		try
		{
			receiver.close();
		}
		catch (Exception x) { }
	
		try
		{
			settingsStore.close();
		}
		catch (Exception x) { }
	
		try
		{
			messageStore.close();
		}
		catch (Exception x) { }
	
		try
		{
			contactsStore.save();
		}
		catch (Exception x) { }

		if (appConfig != null)
		{
			AppConfig.reset();
		}
	}


	/**
	 * Handle commands generated by any screen.
	 *
	 * @param command The command generated by a screen.
	 * @param displayable Screen object that generated the comand.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == messagesCommand)
		{
			try
			{
				Display.getDisplay(this).setCurrent(new MessageListHost(this, mainForm, smsDbName, contactsDbName));
			}
			catch (Exception x)
			{
				Alerts.show(this, x.getMessage(), true, false, true, mainForm);
			}
		}
		else if (command == contactsCommand)
		{
			// Contacts load on a background thread behind a wait alert.
			Alerts.show(this, CommonStrings.getMessage("PLEASE_WAIT"), false, true, false, null);
			new Thread(new ContactsLoadTask(this)).start();
		}
		else if (command == settingsCommand)
		{
			try
			{
				settingsScreen = new CommandHandler(settings, this, mainForm, this, settingsChangedCommand);
				Display.getDisplay(this).setCurrent(settingsScreen);
			}
			catch (Exception x)
			{
				Alerts.show(this, x.getMessage(), true, false, true, mainForm);
			}
		}
		else if (command == helpCommand)
		{
			try
			{
				new MessageInfoForm(this, mainForm, CommonStrings.getMessage("HELP"), CommonStrings.getMessage("HELP_TEXT")).show();
			}
			catch (Exception x)
			{
				Alerts.show(this, x.getMessage(), true, false, true, mainForm);
			}
		}
		else if (command == refreshCommand)
		{
			/* Play notification tone; fall back to a plain tone on failure. */
			try
			{
				InputStream is;
				Player p;
				VolumeControl vc;
	
				if (settings != null)
				{
					if (settings.isSoundOn())
					{
						is = getClass().getResourceAsStream("/resources/sounds/NewSMSCryptMessage.wav");
						p = Manager.createPlayer(is, "audio/x-wav");
						p.realize();
						if ((vc = (VolumeControl) p.getControl("VolumeControl")) != null)
						{
							// Level 100 is the maximum of the 0–100 volume scale.
							vc.setLevel(100);
						}
						p.start();
					}
				}
			}
			catch (Exception x)
			{
				try
				{
					// Fallback tone: note 70 for 1000 ms at volume 100.
					Manager.playTone(70, 1000, 100);
				}
				catch (Exception y) { }
			}
	
			/* Vibrate. */
			if (settings != null)
			{
				if (settings.isVibrateOn())
				{
					Display.getDisplay(this).vibrate(1000);
				}
			}
	
			Alerts.show(this, CommonStrings.getMessage("PLEASE_WAIT"), false, true, false, null);
			new Thread(new RefreshTask2(this)).start();
		}
		else if (command == serverErrorCommand)
		{
			Display display = Display.getDisplay(this);
			Alerts.show(this, receiver.getError(), true, false, true, display.getCurrent());
		}
		else if (command == settingsChangedCommand)
		{
			// Without a settings screen, defaults are restored and an alert is shown. Otherwise
			// the new settings are persisted.
			settings = (settingsScreen != null ? settingsScreen.getSettings() : null);
	
			if (settings == null)
			{
				settings = new RecordData();
				Alerts.show(this, CommonStrings.getMessage("APP_SETTINGS_NOT_SPECIFIED"), true, false, true, mainForm);
			}
			else
			{
				try
				{
					settingsStore.saveSettings(settings);
				}
				catch (Exception x)
				{
					Alerts.show(this, x.getMessage(), true, false, true, mainForm);
				}
			}
		}
		else if (command == appEnabledCommand)
		{
			// Update settings.
			settings = null;
	
			if (settings == null)
			{
				settings = new RecordData();
				Alerts.show(this, CommonStrings.getMessage("APP_SETTINGS_NOT_SPECIFIED"), true, false, true, mainForm);
			}
			else
			{
				try
				{
					settingsStore.saveSettings(settings);
				}
				catch (Exception x)
				{
					Alerts.show(this, x.getMessage(), true, false, true, mainForm);
				}
			}
		}
		else if (command == exitCommand || command == appEnabledExitCommand)
		{
			try
			{
				// notifyDestroyed runs even if cleanup throws.
				destroyApp(false);
			}
			finally
			{
				notifyDestroyed();
			}
		}
	}


	/*
	 * Getters.
	 */
	static Form getMainForm(SMSCryptLite smsCrypt)
	{
		return smsCrypt.mainForm;
	}

	static String getContactsDbName(SMSCryptLite smsCrypt)
	{
		return smsCrypt.contactsDbName;
	}

	static String getSmsDbName(SMSCryptLite smsCrypt)
	{
		return smsCrypt.smsDbName;
	}


}
