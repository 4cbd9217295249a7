/*
 * Drives the contact list and edit form of SMSCryptLite through Emulator: adding, modifying,
 * deleting one contact and deleting all. It also checks that a form with no name or with
 * mismatched passwords is refused, and that contacts in a file record store survive a restart.
 * Each test starts its own MIDlet, and results are checked against the visible list, the
 * ContactStore singleton and the record count of the SMSCryptContacts RecordStore.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContactsTest
{
	@Test
	public void newModifyDeleteAndDeleteAllFromTheContactList() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		final ContactListScreen list = addBob(m);
		ContactEditForm form;

		// Back on a changed form asks to save it
		Emulator.press(list, "New");
		form = Emulator.await(m, ContactEditForm.class);
		Emulator.type(form, "Alice", "", "", "");
		Emulator.press(form, "Back");
		// Leaving with Back after typing brings up a save question instead of discarding the text;
		// Yes saves Alice.
		Emulator.press(Emulator.awaitAlert(m, Localizer.getMessage("SAVE_CONTACT_CONFIRMATION")), "Yes");
		// Alice was added after Bob but is listed first, so the list is ordered by name rather
		// than by insertion.
		Emulator.until(() -> Emulator.current(m) == list && list.size() == 2);
		assertEquals("Alice", list.getString(0));
		assertEquals("Bob", list.getString(1));

		list.setSelectedIndex(1, true);
		Emulator.press(list, "Modify");
		form = Emulator.await(m, ContactEditForm.class);
		assertEquals("Bob", ((TextField) form.get(0)).getString());
		assertEquals("pw", ((TextField) form.get(2)).getString());
		// Only the first two fields, name and phone, are retyped; the password fields keep what
		// the form loaded.
		Emulator.type(form, "Bob", "5550999");
		Emulator.press(form, "Save");
		// Bob is at index 1 in the store as well, the same position as in the list.
		Emulator.until(() -> Emulator.current(m) == list && contacts().getRecord(1).getPhone().equals("5550999"));
		assertEquals(2, records());

		list.setSelectedIndex(0, true);
		Emulator.press(list, "Delete");
		// The delete confirmation carries the contact's name, so the alert is matched by that
		// exact text.
		Emulator.press(Emulator.awaitAlert(m, "Delete Alice?"), "Yes");
		Emulator.until(() -> Emulator.current(m) == list && list.size() == 1);
		assertEquals("Bob", list.getString(0));
		assertEquals(1, records());

		Emulator.press(list, "Delete all");
		Emulator.press(Emulator.awaitAlert(m, Localizer.getMessage("DELETE_ALL_CONTACTS_CONFIRMATION")), "Yes");
		Emulator.until(() -> Emulator.current(m) == list && list.size() == 0);
		assertEquals(0, contacts().getItems().size());
		assertEquals(0, records());

		// Pressing Delete all on the now empty list shows a notice instead of a confirmation.
		Emulator.press(list, "Delete all");
		Emulator.awaitAlert(m, Localizer.getMessage("NO_CONTACTS_TO_DELETE"));
	}

	@Test
	public void anEmptyNameAndAnUnconfirmedPasswordAreRefused() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		Emulator.press(SMSCryptLite.getMainForm(m), "Contacts");
		Emulator.press(Emulator.await(m, ContactListScreen.class), "New");
		Form form = Emulator.await(m, ContactEditForm.class);

		// Every field but the name is valid, so only the name check can refuse this save.
		Emulator.type(form, "", "5550123", "pw", "pw");
		Emulator.press(form, "Save");
		Emulator.awaitAlert(m, Localizer.getMessage("CONTACT_NAME_NOT_SPECIFIED"));

		// The passwords differ only in letter order, so the name check passes and the confirmation
		// check fails; neither refused save writes a record.
		Emulator.type(form, "Bob", "5550123", "pw", "wp");
		Emulator.press(form, "Save");
		Emulator.awaitAlert(m, CommonStrings.getMessage("PASSWORD_NOT_CONFIRMED"));
		assertEquals(0, records());
	}

	@Test
	public void contactsAreKeptAcrossARestart() throws Exception
	{
		// Clearing the emulator's file stores first means the restart can only see the contact
		// added in this run.
		Emulator.forgetFiles();
		SMSCryptLite m = Emulator.start("file", Emulator.JAD);
		addBob(m);
		Emulator.press(SMSCryptLite.getMainForm(m), "Exit");

		// Starting again also clears the ContactStore singleton, so Bob must come back from the
		// file record store.
		m = Emulator.start("file", Emulator.JAD);
		Emulator.press(SMSCryptLite.getMainForm(m), "Contacts");
		ContactListScreen again = Emulator.await(m, ContactListScreen.class);
		assertEquals(1, again.size());
		assertEquals("Bob", again.getString(0));
		assertEquals("5550123", contacts().getRecord(0).getPhone());
	}

	/** Opens the contact list and adds Bob through its New form. */
	private static ContactListScreen addBob(SMSCryptLite m) throws Exception
	{
		Emulator.press(SMSCryptLite.getMainForm(m), "Contacts");
		final ContactListScreen list = Emulator.await(m, ContactListScreen.class);
		Emulator.press(list, "New");
		Form form = Emulator.await(m, ContactEditForm.class);
		Emulator.type(form, "Bob", "5550123", "pw", "pw");
		Emulator.press(form, "Save");
		Emulator.until(() -> Emulator.current(m) == list && list.size() == 1);
		return list;
	}

	private static ContactStore contacts()
	{
		return ContactStore.getInstance("SMSCryptContacts", null);
	}

	private static int records() throws Exception
	{
		// the store is the program's own: it stays open
		return RecordStore.openRecordStore("SMSCryptContacts", false).getNumRecords();
	}
}
