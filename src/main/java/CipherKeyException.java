/**
 * Thrown when an entry has failed to be encrypted/decrypted because of a missing cipher key.
 */
public final class CipherKeyException extends Exception {
		
	/**
	 * Initialises the exception.
	 */
	public CipherKeyException() {
		// Creates the exception with no detail message, so getMessage() returns null.
		super();
	} // End constructor function
	
	/**
	 * Initialises the exception.
	 * @param message Exception message.
	 */
	public CipherKeyException(String message) {
		super(message);
	}
	
} // End CipherKeyException class
