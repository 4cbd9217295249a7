/**
 * A cipher that encrypts and decrypts byte sequences.
 */
public interface Cipher
{
	/**
	 * Encrypts the data to a new data array.
	 *
	 * @param data byte[] sequence
	 * @return byte[] encrypted sequence
	 */
	byte[] encrypt(byte[] data);

	/**
	 * Decrypts the data to a new data array.
	 *
	 * @param data byte[] encrypted sequence
	 * @return byte[] decrypted sequence
	 */
	byte[] decrypt(byte[] data);
}
