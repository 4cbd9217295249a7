/**
 * This class represents the xor cipher: every byte is xored with
 * the key, the key being repeated along the data.
 *
 */
public class XorCipher implements Cipher
{
	/** The key bytes */
	private byte[] key;

	/**
	 * Value ctor, sets the key
	 *
	 * @param key byte[] key, must not be null or empty
	 * @throws MissingTextException when the key is null or empty
	 */
	public XorCipher(byte[] key) throws MissingTextException
	{
		if ((key == null) || (key.length == 0))
		{
			throw new MissingTextException("Xor key must not be empty!");
		}
		// The array is kept, not copied, so changing it later changes this cipher.
		this.key = key;
	}

	/**
	 * Encrypts the data to a new data array.
	 *
	 * @param data byte[] sequence
	 * @return byte[] new encrypted sequence
	 */
	public final byte[] encrypt(byte[] data)
	{
		// Null or empty data comes back as the same reference, not a copy.
		if ((data == null) || (data.length == 0))
			return data;

		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
		{
			// The key index wraps: with a 3-byte key, data byte 7 uses key[1].
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}

	/**
	 * Decrypts the data to a new array: xor is its own inverse.
	 *
	 * @param data byte[] encrypted sequence
	 * @return byte[] decrypted sequence
	 */
	public final byte[] decrypt(byte[] data)
	{
		return encrypt(data);
	}
}
