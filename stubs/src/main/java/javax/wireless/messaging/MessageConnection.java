package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the WMA (JSR 120) interface of the same name, which no registry
 * serves: only the members that SMSCryptLite calls.
 */
public interface MessageConnection extends Connection
{
	/** Type of a message carrying bytes. */
	String BINARY_MESSAGE = "binary";

	/**
	 * @param type the message type; BINARY_MESSAGE is the one served
	 * @return a new message addressed as this connection
	 */
	Message newMessage(String type);

	/**
	 * @param msg the message to be sent to its address
	 * @throws IOException if the connection is closed
	 */
	void send(Message msg) throws IOException;

	/**
	 * Waits for the next message that arrives on this connection.
	 *
	 * @return the message
	 * @throws IOException if the connection is closed or receiving fails
	 */
	Message receive() throws IOException;

	/**
	 * @param listener told of each message that arrives; null for none
	 * @throws IOException if the connection is closed
	 */
	void setMessageListener(MessageListener listener) throws IOException;
}
