import java.io.ByteArrayOutputStream;

/**
 * Base64 encoder / decoder (standard alphabet, with padding);
 * CLDC has none.
 *
 */
public final class Base64Codec
{
	/** The standard alphabet */
	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Encodes the data to Base64 text bytes
	 *
	 * @param data byte[] sequence
	 * @return byte[] Base64 text, padded with '='
	 */
	public final byte[] encode(byte[] data)
	{
		// Four output bytes for each started group of three input bytes. For example, 4 input
		// bytes give ((4 + 2) / 3) * 4 = 8.
		byte[] result = new byte[((data.length + 2) / 3) * 4];
		for (int i = 0, j = 0; i < data.length; i += 3, j += 4)
		{
			// The group's bytes fill a 24-bit value, and missing bytes are left zero.
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				n |= data[i + 2] & 0xff;
			result[j] = (byte) ALPHABET.charAt((n >> 18) & 63);
			result[j + 1] = (byte) ALPHABET.charAt((n >> 12) & 63);
			// One input byte left over gives two '=', and two bytes give one.
			result[j + 2] = (byte) ((i + 1 < data.length) ? ALPHABET.charAt((n >> 6) & 63) : '=');
			result[j + 3] = (byte) ((i + 2 < data.length) ? ALPHABET.charAt(n & 63) : '=');
		}
		return result;
	}

	/**
	 * Decodes Base64 text bytes; padding and bytes out of the
	 * alphabet are skipped.
	 *
	 * @param data byte[] Base64 text
	 * @return byte[] decoded sequence
	 */
	public final byte[] decode(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0, bits = 0;
		for (int i = 0; i < data.length; i++)
		{
			// Bytes are masked to 0..255. Values above 127 match no alphabet char, so they are
			// skipped.
			int value = ALPHABET.indexOf((char) (data[i] & 0xff));
			if (value < 0)
				continue;
			n = (n << 6) | value;
			bits += 6;
			// Each symbol adds 6 bits, and a byte is written once 8 are held. Only the low bits of
			// n are read, so bits shifted out of the int do no harm.
			if (bits >= 8)
			{
				bits -= 8;
				out.write((n >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
