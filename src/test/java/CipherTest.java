/*
 * Checks three things about CipherPipeline, which is built from a byte and a password: a UTF-8
 * round trip, that the text does not come back under another password, and that an empty password
 * is refused. It also checks Base64Codec output against java.util.Base64 and checks decoding back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CipherTest
{
	@Test
	public void aTextEncryptedWithAPasswordDecryptsOnlyWithThatPassword() throws Exception
	{
		byte[] text = "Meet me at 5, ça va?".getBytes("UTF-8");
		byte[] sent = new CipherPipeline((byte) 6, "secret".getBytes("UTF-8")).encrypt(text);

		// This checks only that the plain word does not show through in the encrypted bytes.
		assertFalse(new String(sent, "UTF-8").contains("Meet"));
		assertArrayEquals(text, new CipherPipeline((byte) 6, "secret".getBytes("UTF-8")).decrypt(sent));
		// The other password has the same length, so the same leading byte, but different bytes;
		// decrypting with it must not give back the original text.
		assertFalse(new String(new CipherPipeline((byte) 6, "public".getBytes("UTF-8")).decrypt(sent), "UTF-8").equals("Meet me at 5, ça va?"));
	}

	@Test(expected = MissingTextException.class)
	public void anEmptyPasswordIsRefusedByTheXorStep() throws Exception
	{
		new CipherPipeline((byte) 3, new byte[0]);
	}

	@Test
	public void base64RoundTripsEveryByteAndShortLengths() throws Exception
	{
		Base64Codec codec = new Base64Codec();
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++)
			all[i] = (byte) i;
		for (int length = 0; length <= 4; length++)
		{
			byte[] data = new byte[length];
			// Copying from index 250 gives lengths 0 to 4 of high byte values. Together these
			// cover the empty input, two padding characters (length 1 and 4), one (length 2) and
			// none (length 3).
			System.arraycopy(all, 250, data, 0, length);
			assertEquals(java.util.Base64.getEncoder().encodeToString(data), new String(codec.encode(data), "US-ASCII"));
			assertArrayEquals(data, codec.decode(codec.encode(data)));
		}
		assertEquals(java.util.Base64.getEncoder().encodeToString(all), new String(codec.encode(all), "US-ASCII"));
		assertArrayEquals(all, codec.decode(codec.encode(all)));
	}
}
