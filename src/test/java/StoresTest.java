/*
 * Checks MessageStore and ContactStore against the record store beneath them. Messages are sorted
 * into Inbox, Sent and Drafts by type and come back newest first after close. Contacts come back
 * sorted by name after the singleton is dropped, and removals reach the RecordStore.
 * PhonePrefixMatcher must find a contact's id from a number with or without a leading +1. Each
 * test starts its own MIDlet, and contact() is shared with ContactsTest-style helpers in the other
 * tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class StoresTest
{
	@Before
	public void start() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void aMessageSurvivesAReloadInItsFolderNewestFirst() throws Exception
	{
		MessageStore store = MessageStore.getInstance("SMSCryptMessages", null);
		// The last argument picks the folder: two type-0 records, then one of type 1 and one of
		// type 2.
		store.addMessage(new RecordData(-1, new byte[] {1, 2, 3}, "5550123", 1000L, false, 0));
		store.addMessage(new RecordData(-1, new byte[] {4, 5}, "5550124", 3000L, false, 0));
		store.addMessage(new RecordData(-1, new byte[] {6}, "5550125", 2000L, true, 1));
		store.addMessage(new RecordData(-1, new byte[] {7}, "5550126", 4000L, false, 2));
		store.close();

		store = MessageStore.getInstance("SMSCryptMessages", null);
		Vector inbox = store.getInbox();
		assertEquals(2, inbox.size());
		RecordData newest = (RecordData) inbox.elementAt(0);
		RecordData oldest = (RecordData) inbox.elementAt(1);
		// The Inbox records were added with dates 1000 and then 3000, yet 3000 comes first, so the
		// reload orders them by date, newest first.
		assertEquals(3000L, newest.getDate());
		assertEquals("5550124", newest.getKey());
		assertArrayEquals(new byte[] {4, 5}, newest.getBody());
		assertEquals(1000L, oldest.getDate());
		assertArrayEquals(new byte[] {1, 2, 3}, oldest.getBody());
		RecordData sent = (RecordData) store.getOutbox().elementAt(0);
		assertEquals(1, store.getOutbox().size());
		assertEquals("5550125", sent.getKey());
		assertTrue(sent.isSent());
		assertEquals(1, sent.getType());
		assertArrayEquals(new byte[] {6}, sent.getBody());
		assertEquals(1, store.getDrafts().size());
		assertEquals(2, ((RecordData) store.getDrafts().elementAt(0)).getType());
	}

	@Test
	public void contactsComeBackSortedByNameAndRemovalsReachTheRecordStore() throws Exception
	{
		ContactStore contacts = ContactStore.getInstance("SMSCryptContacts", null);
		contacts.addRecord(contact("Charlie", "5550003"));
		contacts.addRecord(contact("Alice", "5550001"));
		contacts.addRecord(contact("Bob", "5550002"));
		// Sorting holds even before a reload: Alice, added second, is already first.
		assertEquals("Alice", contacts.getRecord(0).getName());

		contacts = reload();
		assertEquals(3, contacts.getItems().size());
		assertEquals("Alice", contacts.getRecord(0).getName());
		assertEquals("Bob", contacts.getRecord(1).getName());
		assertEquals("Charlie", contacts.getRecord(2).getName());
		// getContact looks up by record id, not by position in the list.
		assertEquals("5550003", contacts.getContact(contacts.getRecord(2).getId()).getPhone());
		assertEquals("pw", contacts.getRecord(2).getPassword());

		// Removing by position writes through at once: the record count drops from 3 to 2.
		contacts.removeAt(0);
		assertEquals(2, records());
		assertEquals("Bob", reload().getRecord(0).getName());
		// clear on the current singleton empties the RecordStore as well as the list.
		ContactStore.getInstance("SMSCryptContacts", null).clear();
		assertEquals(0, records());
		assertEquals(0, reload().getItems().size());
	}

	@Test
	public void aPhoneFindsItsContactWithAndWithoutTheInternationalPrefix() throws Exception
	{
		ContactStore contacts = ContactStore.getInstance("SMSCryptContacts", null);
		contacts.addRecord(contact("Bob", "5550123"));
		int id = contacts.getRecord(0).getId();
		PhonePrefixMatcher matcher = new PhonePrefixMatcher(contacts);
		// Bob's id is found from the stored 5550123 both with +1 in front and as it is.
		assertEquals(id, matcher.lookupCode("+15550123"));
		assertEquals(id, matcher.lookupCode("5550123"));
		assertEquals(-1, matcher.lookupCode("5559999"));
		// An unknown number and an empty string both give -1.
		assertEquals(-1, matcher.lookupCode(""));
	}

	static Contact contact(String name, String phone)
	{
		Contact c = new Contact();
		c.setName(name);
		c.setPhone(phone);
		// Every helper contact gets the password pw, which the reload test reads back.
		c.setPassword("pw");
		return c;
	}

	private static ContactStore reload() throws Exception
	{
		// Setting the static instance to null makes getInstance build a new store from the record
		// store, as after a restart.
		Field instance = ContactStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return ContactStore.getInstance("SMSCryptContacts", null);
	}

	private static int records() throws Exception
	{
		// the store is the program's own: it stays open
		return RecordStore.openRecordStore("SMSCryptContacts", false).getNumRecords();
	}
}
