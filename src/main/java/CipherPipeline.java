import java.util.Calendar;
import java.util.Date;

/**
 * This cipher is used to encrypt data through the same sequence
 * of ciphers used in the main messaging system.
 * Encryption applies Base64, then Caesar, then Xor.
 *
 */
public class CipherPipeline implements Cipher

{
	/** Base64 encoder / decoder instance */
	private Base64Codec encoder;
	/** Caesar cipher instance */
	private CaesarCipher caesar;
	/** Xor instance */
	private XorCipher xorCipher;

	/**
	 * Value ctor, crates ciphers and initializes algorithm data
	 *
	 * @param caesarNumber byte number used for shifting
	 * @param xorKey the key to use with xor cipher
	 * @throws CipherKeyException when caesarNumber is 0
	 * @throws MissingTextException from the xor cipher
	 */
	public CipherPipeline(byte caesarNumber, byte[] xorKey)
			throws CipherKeyException, MissingTextException

	{
		// CaesarCipher rejects a zero number and XorCipher may throw MissingTextException for the
		// key. Either failure aborts construction.
		encoder = new Base64Codec();
		caesar = new CaesarCipher(caesarNumber);
		xorCipher = new XorCipher(xorKey);
	}

	/**
	 * Encrypts the byte array data with the sequence of ciphers
	 *
	 * @param data byte[] sequence
	 * @return byte[] new encrypted sequence
	 */
	public final byte[] encrypt(byte[] data)

	{
		// Null and empty input are returned unchanged, so no cipher stage ever sees them.
		if ((data == null) || (data.length == 0))
			return data;

		// Base64 runs first, then Caesar, then Xor. decrypt must undo them in exactly the reverse
		// order.
		return xorCipher.encrypt(
				caesar.encrypt(
						encoder.encode(data)));
	}

	/**
	 * Decrypts the byte array data by applying the same
	 * sequence of ciphers but in reversed order.
	 *
	 * @param data byte[] encrypted sequence
	 * @return byte[] decrypted sequence
	 */
	public final byte[] decrypt(byte[] data)

	{
		if ((data == null) || (data.length == 0))
			return data;

		// Xor is undone first and Base64 is decoded last, mirroring encrypt.
		return encoder.decode(caesar.decrypt(
				xorCipher.decrypt(data)));
	}

	/**
	 * Default constructor, leaves the ciphers uninitialized
	 */
	public CipherPipeline() { /* empty */ }

	/**
	 * Gets properly formatted date from milliseconds.
	 * If formatting fails with an ArrayIndexOutOfBoundsException,
	 * it returns just Date.toString()
	 *
	 * @param millis long millis representing date
	 * @return String date - time
	 */
	public static String formatDate(long millis)

	{
		String datetime;
		// format date
		Date rcvDate = new Date(millis);
		// Calendar.getInstance uses the default time zone, so the same millis can show a different
		// hour on another device.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(rcvDate);
		try
		{
			// Calendar.MONTH is zero-based, so the first month looks up the key "MONTH0".
			datetime = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) +
					"-" +
					CommonStrings.getMessage("MONTH" + calendar.get(Calendar.MONTH));
			datetime += "-" + calendar.get(Calendar.YEAR);

			String tmp = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
			// Hours and minutes are padded to two digits, so 9 and 5 print as "09:05". The day is
			// not padded.
			if (tmp.length() == 1)
				tmp = "0" + tmp;
			datetime += (" " + tmp + ":");

			tmp = Integer.toString(calendar.get(Calendar.MINUTE));
			if (tmp.length() == 1)
				tmp = "0" + tmp;
			datetime += tmp;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// Only ArrayIndexOutOfBoundsException falls back to Date.toString. Any other exception
			// propagates.
			datetime = rcvDate.toString();
		}

		return datetime;
	}
}
