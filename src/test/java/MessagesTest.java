/*
 * Drives the message folders of SMSCryptLite: composing and sending to a picked contact,
 * receiving, opening Inbox and Sent entries, and saving and reopening drafts. It also covers
 * deleting one message and all messages, and the alerts for a receive error and for refused input.
 * Each test starts its own MIDlet with empty folders and adds Bob at 5550123 with password secret.
 * A message sent through the emulator comes back into the Inbox, so each send also adds an Inbox
 * record and shows the Inbox screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class MessagesTest
{
	/**
	 * Set afresh for each test by startWithBob.
	 */
	private SMSCryptLite m;

	@Before
	public void startWithBob() throws Exception
	{
		m = Emulator.start();
		// The counts asserted later are exact, so the test requires that no messages are present
		// at the start.
		assertEquals(0, store().getInbox().size() + store().getOutbox().size() + store().getDrafts().size());
		ContactStore.getInstance("SMSCryptContacts", null).addRecord(contact("Bob", "5550123", "secret"));
	}

	@Test
	public void aNewMessageIsSentEncryptedToThePickedContactAndListedInSent() throws Exception
	{
		// Entry 0 of the Messages menu opens the compose form; OK then leads to contact selection.
		SmsComposeForm compose = compose(folder(0, SmsComposeForm.class), "Hello Bob");
		pickFirstContact();
		// One send gives both a Sent record and, by the loopback, an Inbox record.
		Emulator.until(() -> store().getOutbox().size() == 1 && store().getInbox().size() == 1);
		Emulator.await(m, InboxScreen.class); // the Inbox the looped-back message brings

		RecordData sent = (RecordData) store().getOutbox().elementAt(0);
		assertEquals("5550123", sent.getKey());
		assertTrue(sent.isSent());
		// The stored body is the ciphertext, equal to encrypting the same text with Bob's
		// password.
		assertArrayEquals(encrypt("Hello Bob", "secret"), sent.getBody());
		// the loopback brings it back from Bob
		RecordData received = (RecordData) store().getInbox().elementAt(0);
		assertEquals("5550123", received.getKey());
		assertArrayEquals(sent.getBody(), received.getBody());
	}

	@Test
	public void anArrivingMessageIsStoredAndTheInboxShown() throws Exception
	{
		// Sends through the SmsSender singleton on port 5000, so the message arrives from 5550123
		// as if Bob had sent it.
		SmsSender.getInstance("5000", "SMSCryptMessages").send(encrypt("Hi there", "secret"), "5550123");

		InboxScreen inbox = Emulator.await(m, InboxScreen.class);
		RecordData received = (RecordData) store().getInbox().elementAt(0);
		assertEquals("5550123", received.getKey());
		// Type 0 is the Inbox folder; the deletion test below uses 1 for Sent and 2 for Drafts.
		assertEquals(0, received.getType());
		assertArrayEquals(encrypt("Hi there", "secret"), received.getBody());
		// An Inbox line is the contact's name, a space, and the Base64 of the body, which is still
		// encrypted.
		assertEquals("Bob " + new String(new Base64Codec().encode(received.getBody())), inbox.getString(0));
	}

	@Test
	public void theInboxOpensTheFirstHalfDecryptedAndRepliesToKnownContactsOnly() throws Exception
	{
		// The +15550123 record is dated later (2000 against 1000), so it is listed first and
		// resolves to Bob, while 5559999 matches no contact.
		store().addMessage(new RecordData(-1, encrypt("Hello Bob", "secret"), "5559999", 1000L, false, 0));
		store().addMessage(new RecordData(-1, encrypt("Hello Bob", "secret"), "+15550123", 2000L, false, 0));
		InboxScreen inbox = folder(1, InboxScreen.class);
		assertTrue(inbox.getString(0).startsWith("Bob "));
		assertTrue(inbox.getString(1).startsWith("5559999 "));

		inbox.setSelectedIndex(1, true);
		Emulator.press(inbox, "Open");
		MessageDetailScreen stranger = Emulator.await(m, MessageDetailScreen.class);
		// A message from a number with no contact gets only the Back and Forward commands, with no
		// Reply.
		assertEquals(2, Emulator.commands(stranger).size()); // Back, Forward
		Emulator.press(stranger, "Back");

		inbox.setSelectedIndex(0, true);
		Emulator.press(inbox, "Open");
		MessageDetailScreen detail = awaitOther(MessageDetailScreen.class, stranger);
		// Only the first four of the nine characters of "Hello Bob" are shown, followed by "...",
		// and item 2 holds the demo notice.
		assertEquals("Hell...", ((StringItem) detail.get(1)).getText());
		assertEquals("\n" + CommonStrings.get("DEMO_NO_MESSAGES"), ((StringItem) detail.get(2)).getText());

		Emulator.press(detail, "Reply");
		compose(Emulator.await(m, SmsComposeForm.class), "Hi Bob");
		Emulator.until(() -> store().getOutbox().size() == 1);
		awaitOther(InboxScreen.class, inbox);
		// The reply goes to the number as it arrived, +15550123, not to Bob's stored 5550123.
		assertEquals("+15550123", ((RecordData) store().getOutbox().elementAt(0)).getKey());
	}

	@Test
	public void sentOpensDecryptedInFullAndForwardsTheText() throws Exception
	{
		// Type 1 with the sent flag set puts the record in Sent.
		store().addMessage(new RecordData(-1, encrypt("Hello Bob", "secret"), "5550123", 1000L, true, 1));
		SentMessagesScreen sent = folder(2, SentMessagesScreen.class);
		assertTrue(sent.getString(0).startsWith("Bob "));

		Emulator.press(sent, "Open");
		MessageDetailScreen detail = Emulator.await(m, MessageDetailScreen.class);
		// Sent shows the whole decrypted text, unlike the shortened Inbox view.
		assertEquals("Hello Bob", ((StringItem) detail.get(1)).getText());
		Emulator.press(detail, "Forward");
		assertEquals("Hello Bob", Emulator.await(m, SmsComposeForm.class).getString());
	}

	@Test
	public void aDraftIsSavedOpenedSavedAgainAndSent() throws Exception
	{
		SmsComposeForm compose = folder(0, SmsComposeForm.class);
		compose.setString("Draft one");
		Emulator.press(compose, "Back");
		Emulator.press(Emulator.awaitAlert(m, Localizer.getMessage("SAVE_DRAFT_CONFIRMATION")), "Yes");
		// After the draft is saved, the display returns to the Messages menu rather than to the
		// main form.
		Emulator.until(() -> store().getDrafts().size() == 1 && Emulator.current(m) instanceof MessageListHost);

		final DraftListScreen drafts = folder(3, DraftListScreen.class);
		assertEquals("Draft one", drafts.getString(0));
		Emulator.press(drafts, "Open");
		compose = Emulator.await(m, SmsComposeForm.class);
		assertEquals("Draft one", compose.getString());
		compose.setString("Draft three");
		Emulator.press(compose, "Back");
		Emulator.press(Emulator.awaitAlert(m, Localizer.getMessage("SAVE_DRAFT_CONFIRMATION")), "Yes");
		// The draft list shortens long texts: "Draft three" (11 characters) shows as "Draft
		// thre...", while "Draft one" (9) is shown whole.
		Emulator.until(() -> Emulator.current(m) == drafts && "Draft thre...".equals(drafts.getString(0)));
		// Saving a reopened draft replaces it instead of adding a second draft.
		assertEquals(1, store().getDrafts().size());

		Emulator.press(drafts, "Open");
		compose = awaitOther(SmsComposeForm.class, compose);
		Emulator.press(compose, "OK");
		pickFirstContact();
		// Sending a draft removes it from Drafts and adds it to Sent.
		Emulator.until(() -> store().getDrafts().isEmpty() && store().getOutbox().size() == 1);
		Emulator.await(m, InboxScreen.class); // the Inbox the looped-back message brings
		assertArrayEquals(encrypt("Draft three", "secret"), ((RecordData) store().getOutbox().elementAt(0)).getBody());
	}

	@Test
	public void oneAndAllAreDeletedInInboxSentAndDrafts() throws Exception
	{
		// Adds two records to each folder, with types 0 to 2 standing for Inbox, Sent and Drafts.
		for (int type = 0; type <= 2; type++)
		{
			store().addMessage(new RecordData(-1, encrypt("one", "secret"), "5550123", 1000L, false, type));
			store().addMessage(new RecordData(-1, encrypt("two", "secret"), "5550123", 2000L, false, type));
		}
		deleteOneAndAll(folder(1, InboxScreen.class), store().getInbox(), "EMPTY_INBOX_CONFIRMATION");
		deleteOneAndAll(folder(2, SentMessagesScreen.class), store().getOutbox(), "EMPTY_OUTBOX_CONFIRMATION");
		deleteOneAndAll(folder(3, DraftListScreen.class), store().getDrafts(), "EMPTY_DRAFTS_CONFIRMATION");
		// The store is closed and fetched again through store(), so the counts are taken after
		// that reopen and not only from the Vectors the test held.
		MessageStore.getInstance("SMSCryptMessages", null).close();
		assertEquals(0, store().getInbox().size() + store().getOutbox().size() + store().getDrafts().size());
	}

	@Test
	public void aReceiverErrorIsShownWithItsText() throws Exception
	{
		// The emulator's connection is told to fail its next receive with this text, and the alert
		// must show IO_ERROR, a newline, and then that text.
		Connection.failNextReceive("line noise");
		SmsSender.getInstance("5000", "SMSCryptMessages").send(encrypt("lost", "secret"), "5550123");
		Emulator.awaitAlert(m, MessageStrings.get("IO_ERROR") + "\nline noise");
		assertEquals(0, store().getInbox().size());
	}

	@Test
	public void emptyTextAContactWithoutPasswordOrPhoneAndEmptyFoldersAreRefused() throws Exception
	{
		// Sorted by name, the selection list reads Bob, Carol, Dave, and indexes 1 and 2 below
		// rely on that order.
		ContactStore.getInstance("SMSCryptContacts", null).addRecord(contact("Carol", "5550100", ""));
		ContactStore.getInstance("SMSCryptContacts", null).addRecord(contact("Dave", "", "secret"));
		SmsComposeForm compose = folder(0, SmsComposeForm.class);
		Emulator.press(compose, "OK");
		Emulator.awaitAlert(m, Localizer.getMessage("SMS_NOT_SPECIFIED"));

		compose.setString("Hi");
		Emulator.press(compose, "OK");
		ContactSelectScreen select = Emulator.await(m, ContactSelectScreen.class);
		select.setSelectedIndex(1, true);
		Emulator.press(select, "OK");
		// The two refusal alerts place the name differently: after the no-password text for Carol,
		// before the no-phone text for Dave.
		Emulator.awaitAlert(m, Localizer.getMessage("CONTACT_HAS_NO_PASSWD") + " Carol");

		Emulator.press(compose, "OK");
		select = awaitOther(ContactSelectScreen.class, select);
		select.setSelectedIndex(2, true);
		Emulator.press(select, "OK");
		Emulator.awaitAlert(m, "Dave " + Localizer.getMessage("CONTACT_HAS_NO_PHONE"));
		assertEquals(0, store().getOutbox().size());

		// The Inbox is empty at this point, so any screen type is accepted here; what matters is
		// the NO_MESSAGES alert.
		folder(1, Displayable.class);
		Emulator.awaitAlert(m, MessageStrings.get("NO_MESSAGES"));
	}

	/**
	 * Deletes the first entry after a confirmation, then the remaining one with Delete all. The
	 * Vector passed in comes from the store, and the waits expect its size to follow the
	 * deletions. Once the folder is empty, the NO_MESSAGES alert must appear.
	 */
	private void deleteOneAndAll(final List list, final Vector folder, String confirmAll) throws Exception
	{
		list.setSelectedIndex(0, true);
		Emulator.press(list, "Delete");
		Emulator.press(Emulator.awaitAlert(m, MessageStrings.get("MESSAGE_DELETION_CONFIRMATION")), "Yes");
		Emulator.until(() -> folder.size() == 1 && list.size() == 1 && Emulator.current(m) == list);
		Emulator.press(list, "Delete all");
		Emulator.press(Emulator.awaitAlert(m, MessageStrings.get(confirmAll)), "Yes");
		Emulator.until(() -> folder.isEmpty() && list.size() == 0);
		Emulator.awaitAlert(m, MessageStrings.get("NO_MESSAGES"));
	}

	/** Opens an entry of the Messages menu. */
	private <T> T folder(int entry, Class<T> type) throws Exception
	{
		// Remembers the current screen so that a Messages menu left over from an earlier visit is
		// not taken for the new one.
		Displayable before = Emulator.current(m);
		Emulator.press(SMSCryptLite.getMainForm(m), "Messages");
		MessageListHost host = awaitOther(MessageListHost.class, before);
		host.setSelectedIndex(entry, true);
		Emulator.press(host, "OK");
		return awaitOther(type, host);
	}

	/**
	 * Waits for a screen of the given type that is not the old instance, then lets await apply its
	 * own checks. This is needed wherever a screen of the same type is shown again.
	 */
	private <T> T awaitOther(Class<T> type, Object old) throws Exception
	{
		Emulator.until(() -> type.isInstance(Emulator.current(m)) && Emulator.current(m) != old);
		return Emulator.await(m, type);
	}

	private SmsComposeForm compose(SmsComposeForm compose, String text) throws Exception
	{
		compose.setString(text);
		Emulator.press(compose, "OK");
		return compose;
	}

	private void pickFirstContact() throws Exception
	{
		ContactSelectScreen select = Emulator.await(m, ContactSelectScreen.class);
		select.setSelectedIndex(0, true);
		Emulator.press(select, "OK");
	}


	private static MessageStore store() throws Exception
	{
		return MessageStore.getInstance("SMSCryptMessages", null);
	}

	private static byte[] encrypt(String text, String password) throws Exception
	{
		// The key byte is the password's length, 6 for "secret", so this matches what the MIDlet
		// stores for Bob.
		return new CipherPipeline((byte) password.length(), password.getBytes("UTF-8")).encrypt(text.getBytes("UTF-8"));
	}

	private static Contact contact(String name, String phone, String password)
	{
		Contact c = StoresTest.contact(name, phone);
		c.setPassword(password);
		return c;
	}
}
