/**
 * Thrown when text is missing from an encrypt/decrypt operation.
 */
public final class MissingTextException extends Exception {

	/**
	 * Initialises the exception.
	 */
	public MissingTextException() {
		super();
	} // End constructor function
	
	/**
	 * Initialises the exception.
	 * @param message Exception message.
	 */
	public MissingTextException(String message) {
		// The message becomes the detail text returned by getMessage().
		super(message);
	} // End constructor function

} // End MissingTextException class
