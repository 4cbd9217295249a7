package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) interface of the same name, which no registry
 * serves: only the members that SMSCryptLite calls.
 */
public interface MessageListener
{
	/**
	 * Called when a message has arrived on the connection; the listener then
	 * takes it with receive().
	 *
	 * @param conn the connection the message waits on
	 */
	void notifyIncomingMessage(MessageConnection conn);
}
