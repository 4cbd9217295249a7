package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) interface of the same name, which no registry
 * serves: only the members that SMSCryptLite calls.
 */
public interface BinaryMessage extends Message
{
	/**
	 * @return the bytes the message carries
	 */
	byte[] getPayloadData();

	/**
	 * @param data the bytes the message is to carry
	 */
	void setPayloadData(byte[] data);
}
