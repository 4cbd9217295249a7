import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts SMSCryptLite under MicroEmulator's headless mode and
 * drives its screens through their commands, as the host does.
 */
final class Emulator
{
	static final String JAD = "src/main/jad/SMSCryptLite.jad";

	/**
	 * Starts (or restarts) the MIDlet as a new process would: the previous
	 * MIDlet is destroyed and the contact store singleton forgotten.
	 */
	static SMSCryptLite start(String rms, String jad) throws Exception
	{
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		// The singleton is cleared so that the next getInstance reads its record store afresh, as
		// a new process would.
		Field instance = ContactStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// rms is "memory" or "file". The system class loader lets the test reach the same classes
		// and static fields the MIDlet uses.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--propertiesjad", jad, "SMSCryptLite"});
		// This waits up to 200 × 50 ms = 10 s for a MIDlet other than the one before, showing a
		// screen other than the loading form.
		for (int i = 0; i < 200; i++)
		{
			MIDlet now = MIDletBridge.getCurrentMIDlet();
			if (now != before && now instanceof SMSCryptLite && current(now) != null
					&& !(current(now) instanceof Form && ((Form) current(now)).getTitle().equals(CommonStrings.get("LOADING"))))
			{
				// An error alert shown at start also ends the wait, and
				// aStartErrorIsShownInItsAlert depends on that.
				return (SMSCryptLite) now;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("SMSCryptLite did not start");
	}

	static SMSCryptLite start() throws Exception
	{
		return start("memory", JAD);
	}

	/** Forgets the file record stores of earlier runs. */
	static void forgetFiles()
	{
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File f)
	{
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	/** Waits until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.call(); i++)
		{
			Thread.sleep(50);
		}
		// The condition is checked once more after the loop, so one that becomes true during the
		// last sleep still passes.
		if (!condition.call())
			throw new AssertionError("condition not met");
	}

	static Displayable current(MIDlet m)
	{
		return Display.getDisplay(m).getCurrent();
	}

	/** Waits until the current screen is of the given type. */
	static <T> T await(MIDlet m, Class<T> type) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Displayable d = current(m);
			// The please-wait alert never counts, even when an Alert is awaited, so the wait goes
			// on to the next real screen.
			if (type.isInstance(d) && !(d instanceof Alert && ((Alert) d).getString().equals(CommonStrings.get("PLEASE_WAIT"))))
			{
				return type.cast(d);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("expected " + type.getName() + ", shown: " + describe(current(m)));
	}

	/** Waits until an alert with the given text is shown. */
	static Alert awaitAlert(MIDlet m, String text) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Displayable d = current(m);
			if (d instanceof Alert && text.equals(((Alert) d).getString()))
			{
				return (Alert) d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("expected alert \"" + text + "\", shown: " + describe(current(m)));
	}

	/** Presses the command with the given label on a screen. */
	static void press(Displayable d, String label) throws Exception
	{
		// The command is handed to the screen's own listener, as the host would do. That listener
		// runs on the calling thread.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		Vector all = commands(d);
		for (int i = 0; i < all.size(); i++)
		{
			Command c = (Command) all.elementAt(i);
			// The first command with the label wins, so labels must be unique on a screen.
			if (c.getLabel().equals(label))
			{
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + describe(d));
	}

	/** The commands of a screen. */
	static Vector commands(Displayable d) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector) commands.invoke(d);
	}

	/** Types into the text fields of a form, in their order. */
	static void type(Form form, String... texts)
	{
		// Item i must be a TextField for every text given. Later items are left as they were.
		for (int i = 0; i < texts.length; i++)
		{
			((TextField) form.get(i)).setString(texts[i]);
		}
	}

	static String describe(Displayable d)
	{
		if (d instanceof Alert)
			return "alert \"" + ((Alert) d).getString() + "\"";
		return (d == null) ? "nothing" : d.getClass().getName() + " \"" + d.getTitle() + "\"";
	}
}
