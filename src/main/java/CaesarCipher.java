import java.io.UnsupportedEncodingException;

/**
 * This class represents caesar cipher algorithm.
 * It accepts only one byte number as key.
 * 
 */
public class CaesarCipher implements Cipher 
{

	/** The cipher number byte to use for encoding */
	private byte caesarNumber;


	/**
	 * Value ctor, sets number
	 *
	 * @param num byte number used for shifting, cannot be zero
	 * @throws CipherKeyException when caesarNumber is 0
	 */
	public CaesarCipher(byte num) throws CipherKeyException 
	{
		// Zero is rejected because a shift of zero would leave every byte unchanged.
		if (num == 0) 
		{
			throw new CipherKeyException("Caesar number must not be zero!");
		}
		caesarNumber = num;
	}

	/**
	 * Encrypts the data to a new data array.
	 *
	 * @param data byte[] sequence
	 * @return byte[] new encrypted sequence
	 */
	public final byte[] encrypt(byte[] data)

	{
		// Null and empty input are returned as they are, not copied, so the caller gets back the
		// same reference.
		if ((data == null) || (data.length == 0))
			return data;

		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) 
		{
			// The sum is computed as int and cast back to byte, so it wraps modulo 256: 120 + 10 =
			// 130 becomes -126.
			result[i] = (byte) (data[i] + caesarNumber);
		}
		return result;
	}

	/**
	 * Decrypts the data to a new array. Just subtracts from
	 * all bytes, caesarNumber.
	 *
	 * @param data byte[] encrypted sequence
	 * @return byte[] decrypted sequence
	 */
	public final byte[] decrypt(byte[] data)

	{
		if ((data == null) || (data.length == 0))
			return data;

		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) 
		{
			// Subtraction wraps the same way, so decrypt undoes encrypt for every byte value: -126
			// - 10 = -136 becomes 120.
			result[i] = (byte) (data[i] - caesarNumber);
		}
		return result;
	}

	/**
	 * Default constructor, leaves the cipher number at zero
	 */
	public CaesarCipher() { /* empty */ }

	/**
	 * Tries to decode the specified bytes with UTF-8.
	 * If successful, returns a new String containing the Characters that
	 * can be represented. Otherwise, throws an UnsupportedEncodingException.
	 * If the given byte array is null, returns an empty string.
	 *
	 * @param encoded byte array with UTF-8 encoded characters.
	 * @return String created from the given bytes.
	 * @throws UnsupportedEncodingException - if dumb device does not support
	 * UTF-8 encoding scheme.
	 */
	public static String decodeUtf8(byte[] encoded)
			throws UnsupportedEncodingException

	{
		// A null array gives an empty string rather than an exception.
		return (encoded != null) ?
				new String(encoded, "UTF-8") : "";
	}

	/**
	 * Tries to encode the specified text with UTF-8. If successful, returns a
	 * byte array containing the characters as UTF-8. Otherwise, throws an
	 * UnsupportedEncodingException. If the given String is null, returns an
	 * empty array.
	 *
	 * @param decoded A String containing Unicode characters.
	 * @return A byte array with UTF-8 encoding.
	 * @throws UnsupportedEncodingException - if dumb device does not support
	 * UTF-8 encoding scheme.
	 */
	public static byte[] encodeUtf8(String decoded)
			throws UnsupportedEncodingException

	{
		// A null string gives a zero-length array, so callers never get null back.
		return (decoded != null) ? decoded.getBytes("UTF-8") : new byte[0];
	}
}
