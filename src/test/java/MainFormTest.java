/*
 * Checks the main form and its commands after start, and the alert shown for a JAD without an
 * smsPort attribute. It checks that settings flags saved in a file store survive a restart, and
 * covers the Help screen and its Back, what Exit releases, and the activation form's refusal of an
 * empty and a wrong code. Screens are driven through Emulator, which invokes a screen's command
 * listener directly and polls the current Displayable until the expected one appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

public class MainFormTest
{
	@Test
	public void startShowsTheMainFormWithLogoNoticeAndCommands() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		Form main = Emulator.await(m, Form.class);
		assertEquals(SMSCryptLite.getMainForm(m), main);
		assertTrue(main.get(0) instanceof ImageItem);
		// Item 0 is the logo image and item 1 the notice text.
		assertEquals(CommonStrings.get("DEMO_NO_MESSAGES"), ((StringItem) main.get(1)).getText());
		Vector commands = Emulator.commands(main);
		String labels = "";
		for (int i = 0; i < commands.size(); i++)
			labels += ((Command) commands.elementAt(i)).getLabel() + " ";
		assertEquals("Exit Messages Contacts Settings Help ", labels); // sorted by priority
	}

	@Test
	public void aStartErrorIsShownInItsAlert() throws Exception
	{
		File jad = new File("target/no-port.jad");
		String attributes = new String(Files.readAllBytes(new File(Emulator.JAD).toPath()), "UTF-8");
		// Writes a copy of the JAD into target with its smsPort line removed, so the MIDlet starts
		// without a port.
		Files.write(jad.toPath(), attributes.replaceAll("smsPort: .*\n", "").getBytes("UTF-8"));
		SMSCryptLite m = Emulator.start("memory", jad.getPath());
		Emulator.awaitAlert(m, MessageStrings.get("SMS_PORT_NOT_SPECIFIED"));
	}

	@Test
	public void settingsSavedAreKeptAcrossARestart() throws Exception
	{
		Emulator.forgetFiles();
		SMSCryptLite m = Emulator.start("file", Emulator.JAD);
		Emulator.press(SMSCryptLite.getMainForm(m), "Settings");
		CommandHandler settings = Emulator.await(m, CommandHandler.class);
		ChoiceGroup flags = (ChoiceGroup) settings.get(0);
		// In a fresh file store both flags start selected; clearing only the first lets the check
		// after the restart tell the two apart.
		assertTrue(flags.isSelected(0) && flags.isSelected(1));
		flags.setSelectedIndex(0, false);
		Emulator.press(settings, "Save");
		java.lang.reflect.Field pending = CommandHandler.class.getDeclaredField("pending");
		pending.setAccessible(true);
		// Exit must wait for pending to turn false, or the restart could read the flags from
		// before the save.
		Emulator.until(() -> !pending.getBoolean(settings)); // handed on and saved
		Emulator.press(SMSCryptLite.getMainForm(m), "Exit");

		m = Emulator.start("file", Emulator.JAD);
		Emulator.press(SMSCryptLite.getMainForm(m), "Settings");
		flags = (ChoiceGroup) Emulator.await(m, CommandHandler.class).get(0);
		assertTrue(!flags.isSelected(0) && flags.isSelected(1));
	}

	@Test
	public void helpShowsTheTextAndGoesBack() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		Emulator.press(SMSCryptLite.getMainForm(m), "Help");
		MessageInfoForm help = Emulator.await(m, MessageInfoForm.class);
		assertEquals(CommonStrings.get("HELP_TEXT"), ((StringItem) help.get(0)).getText());
		Emulator.press(help, "Back");
		Emulator.until(() -> Emulator.current(m) == SMSCryptLite.getMainForm(m));
	}

	@Test
	public void exitClosesTheReceiverAndTheStoresAndEndsTheMIDlet() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		ContactStore.getInstance("SMSCryptContacts", null).addRecord(StoresTest.contact("Bob", "5550123"));
		// The phone is changed only on the record object held in memory, so the later read from
		// the RecordStore shows whether Exit writes the change back.
		ContactStore.getInstance("SMSCryptContacts", null).getRecord(0).setPhone("5550999");
		Emulator.press(SMSCryptLite.getMainForm(m), "Exit");

		// A null context means the emulator no longer holds this MIDlet.
		assertNull(MIDletBridge.getMIDletContext(m));
		assertNull(AppConfig.getInstance());
		new Connection().openConnection("sms://:5000", 0, false).close(); // the port is free again
		// Reads the raw record by its id and decodes it with Contact.deserialize, so the value
		// checked is the persisted one and not the cached object.
		assertEquals("5550999", Contact.deserialize(javax.microedition.rms.RecordStore.openRecordStore("SMSCryptContacts", false)
				.getRecord(ContactStore.getInstance("SMSCryptContacts", null).getRecord(0).getId())).getPhone());
	}

	@Test
	public void theActivationScreenRefusesAnEmptyAndAWrongCode() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		final Vector told = new Vector();
		// The form is built by hand with a listener that only records the commands it receives, so
		// any code that got past the checks would show up in told.
		ActivationForm form = new ActivationForm(m, new RecordData(), new CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{
				told.addElement(c);
			}
		});
		javax.microedition.lcdui.Display.getDisplay(m).setCurrent(form);
		Emulator.await(m, ActivationForm.class);

		Emulator.press(form, "OK");
		Emulator.awaitAlert(m, CommonStrings.get("ACTIV_CODE_NOT_SPECIFIED"));
		((TextField) form.get(0)).setString("x1");
		Emulator.press(form, "OK");
		Alert wrong = Emulator.awaitAlert(m, CommonStrings.get("ACTIV_CODE_INCORRECT"));
		// The wrong-code alert has no timeout and stays until it is dismissed.
		assertEquals(Alert.FOREVER, wrong.getTimeout());
		// Neither refused code was passed on to the listener.
		assertTrue(told.isEmpty());
	}

}
