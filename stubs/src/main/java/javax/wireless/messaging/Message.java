package javax.wireless.messaging;

import java.util.Date;

/**
 * Stand-in for the WMA (JSR 120) interface of the same name, which no registry
 * serves: only the members that SMSCryptLite calls.
 */
public interface Message
{
	/**
	 * @return the address: the sender's for a received message, the target's
	 * for a message to be sent
	 */
	String getAddress();

	/**
	 * @param address an address such as sms://+5550123:5000
	 */
	void setAddress(String address);

	/**
	 * @return the time the message was sent, or null for a message not sent yet
	 */
	Date getTimestamp();
}
