import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Display;

/**
 * This class is used to encrypt and send a message.
 *
 */
final class SendMessageTask implements Runnable

{
	/** Source of the selected event and 
	 * SmsComposeForm from which this task has been fired
	 */
	private final SmsComposeForm owner;

	/**
	 * Class value constructor
	 *
	 * @param own SmsComposeForm source object
	 */
	SendMessageTask(SmsComposeForm own)

	{
		owner = own;
	}

	/**
	 * This is where the real job is done
	 */
	public final void run()

	{
		// encrypt the message
		byte[] cryptData;
		String message = owner.getString();
		try
		{
			// A null password throws MissingTextException. The generic catch then reports that the
			// contact has no password.
			String passwd = SmsComposeForm.getContact(owner).getPassword();
			if (passwd == null) {
				throw new MissingTextException();
			}
			// The Caesar number is the password length cast to byte: 300 characters give 44, and
			// 256 give 0.
			byte caesarNumber = (byte)passwd.length();
			// A length of 0 or any multiple of 256 is replaced by 3, because CaesarCipher rejects
			// zero.
			if (caesarNumber == 0) {
				// Caesar number must not be zero; use 3 for an empty password
				caesarNumber = 3;
			}
			// The UTF-8 bytes of the password are the xor key.
			byte[] key = passwd.getBytes("UTF-8");
			Cipher cipher = new CipherPipeline(caesarNumber, key);
			byte[] msgData = null;
            // An empty message leaves msgData null. The pipeline returns null unchanged, and send
            // then rejects it.
            if (message != null && message.length() > 0) {
                msgData = message.getBytes("UTF-8");
            }
			cryptData = cipher.encrypt(msgData);
		}
		catch (UnsupportedEncodingException nsee)
		{
			Alerts.show(owner.midlet,
					CommonStrings.getMessage("WRONG_CHAR_ENCODING")
							+ " " + "UTF-8",
					true, false, true, owner);
			// Only recipient modes 1 and 2 clear the contact and phone. Other modes keep them.
			if ((SmsComposeForm.getRecipientMode(owner) == 2)
				|| (SmsComposeForm.getRecipientMode(owner) == 1))
			{ // reset contact so it can be changed
				SmsComposeForm.clearContact(owner, null);
				SmsComposeForm.clearPhone(owner, null);
			}
			return;
		}
		catch (Exception e)
		{
			// Any other failure, including a cipher key error, is reported as the contact lacking
			// a password.
			String contactName = SmsComposeForm.getContact(owner).getName();
			Alerts.show(owner.midlet,
					Localizer.getMessage("CONTACT_HAS_NO_PASSWD")
							+ " " + contactName,
					true, false, true, owner);
			if ((SmsComposeForm.getRecipientMode(owner) == 2)
				|| (SmsComposeForm.getRecipientMode(owner) == 1))
			{ // reset contact so it can be changed
				SmsComposeForm.clearContact(owner, null);
				SmsComposeForm.clearPhone(owner, null);
			}
			return;
		}

		try
		{ // send the message
			// send also stores the sent message in the outbox store.
			SmsComposeForm.getSender(owner).send(cryptData,
					SmsComposeForm.getPhone(owner));
		}
		catch (Exception e)
		{
			Alerts.show(owner.midlet, e.getMessage(), true, false, true,
					owner);
			if ((SmsComposeForm.getRecipientMode(owner) == 2)
				|| (SmsComposeForm.getRecipientMode(owner) == 1))
			{ // reset contact so it can be changed
				SmsComposeForm.clearContact(owner, null);
				SmsComposeForm.clearPhone(owner, null);
			}
			return;
		}
		try
		{ // if the message has type 2, remove it from the store
			// A draft is removed only after the send has succeeded.
			if ((SmsComposeForm.getMessage(owner) != null)
				&& (SmsComposeForm.getMessage(owner).getType() == MessageStore.DRAFTS))
			{
				MessageStore messageStore = MessageStore.getInstance(SmsComposeForm.getSettings(owner).getSmsDbName(), null);
				messageStore.removeFromDrafts(SmsComposeForm.getDraftIndex(owner));
				if (SmsComposeForm.getListener(owner) != null)
				{
					SmsComposeForm.getListener(owner).commandAction(SmsComposeForm.getReturnCommand(owner),
							owner);
				}
			}
			// goto result form
			Display display = Display.getDisplay(owner.midlet);
			// After a successful send the display switches to the settings screen.
			display.setCurrent(SmsComposeForm.getSettings(owner).getScreen());
		}

		catch (Exception e)
		{
			Alerts.show(owner.midlet, e.getMessage(), true, false, true, owner);
			if ((SmsComposeForm.getRecipientMode(owner) == 2)
				|| (SmsComposeForm.getRecipientMode(owner) == 1))
			{ // reset contact so it can be changed
				SmsComposeForm.clearContact(owner, null);
				SmsComposeForm.clearPhone(owner, null);
			}
		}
	}
}
