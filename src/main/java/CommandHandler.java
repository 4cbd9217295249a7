import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * Settings screen: whether a new message plays a sound and vibrates.
 * Save writes the flags into the settings, goes back and hands the
 * command on to the listener in a thread.
 */
public final class CommandHandler extends Form implements CommandListener
{
	/** Settings edited */
	private RecordData settings;
	/** MIDlet source object */
	private MIDlet midlet;
	/** Screen shown when this one is dismissed */
	private Screen previousScreen;
	/** Observer told when the settings are saved */
	private CommandListener listener;
	/** Command handed to the observer */
	private Command command;
	/** True while the command is being handed on */
	private boolean pending = false;
	/** Flags: sound, vibrate */
	private ChoiceGroup flags;
	/** Save command */
	private Command saveCommand;
	/** Back command */
	private Command backCommand;

	/**
	 * Class value constructor
	 *
	 * @param settings RecordData settings to edit
	 * @param mid MIDlet source object
	 * @param previous Screen shown when this one is dismissed
	 * @param listen CommandListener told when the settings are saved
	 * @param cmd Command handed to the listener
	 * @throws java.lang.Exception on missing parameters
	 */
	public CommandHandler(RecordData settings, MIDlet mid, Screen previous,
	                      CommandListener listen, Command cmd) throws Exception
	{
		super(CommonStrings.getMessage("SETTINGS"));
		if (settings == null)
			throw new Exception(CommonStrings.getMessage("APP_SETTINGS_NOT_SPECIFIED"));
		if (mid == null)
			throw new Exception(CommonStrings.getMessage("MIDLET_NOT_SPECIFIED"));
		if (previous == null)
			throw new Exception(CommonStrings.getMessage("PREVIOUS_SCREEN_NOT_SPECIFIED"));
		if (listen == null)
			throw new Exception(CommonStrings.getMessage("OBSERVER_NOT_SPECIFIED"));

		this.settings = settings;
		midlet = mid;
		previousScreen = previous;
		listener = listen;
		// cmd is not checked and may be null. It is handed to the listener as given.
		command = cmd;

		// MULTIPLE lets both flags be on at once. Index 0 is sound and 1 is vibrate, the same
		// indexes commandAction reads.
		flags = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
		flags.append(CommonStrings.getMessage("SOUND"), null);
		flags.append(CommonStrings.getMessage("VIBRATE"), null);
		flags.setSelectedIndex(0, settings.isSoundOn());
		flags.setSelectedIndex(1, settings.isVibrateOn());
		append(flags);

		saveCommand = new Command(CommonStrings.getMessage("SAVE_MENU_ITEM"),
				Command.SCREEN, 1);
		backCommand = new Command(CommonStrings.getMessage("BACK_MENU_ITEM"),
				Command.BACK, 1);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Handles SAVE and BACK
	 *
	 * @param c Command
	 * @param d Displayable
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if (c == saveCommand)
		{
			// Written on the event thread before the dispatch thread starts, so the listener sees
			// the new values.
			settings.setSoundOn(flags.isSelected(0));
			settings.setVibrateOn(flags.isSelected(1));
			Display.getDisplay(midlet).setCurrent(previousScreen);
			// A Save pressed while the command is still being handed on saves the flags but starts
			// no second thread.
			if (!pending)
			{
				pending = true;
				// The listener is told in its own thread, not on the UI event thread.
				new Thread(new CommandDispatchTask(this)).start();
			}
		}
		else if (c == backCommand)
		{
			// Back writes nothing to the settings.
			Display.getDisplay(midlet).setCurrent(previousScreen);
		}
	}

	/**
	 * Returns the settings edited
	 *
	 * @return RecordData settings
	 */
	public final RecordData getSettings()
	{
		return settings;
	}

	/*
	 * Getters for CommandDispatchTask.
	 */
	static CommandListener getListener(CommandHandler handler)
	{
		return handler.listener;
	}

	static Command getCommand(CommandHandler handler)
	{
		return handler.command;
	}

	/**
	 * Clears the flag set in commandAction. Until this is called, Save hands nothing on.
	 */
	static void clearPending(CommandHandler handler)
	{
		handler.pending = false;
	}
}
