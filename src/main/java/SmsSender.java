import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

/**
 * This class sends SMS messages. It has private constructor and
 * only one instance can be obtained by calling method getInstance().
 * If no instance is currently available a new instance is created
 * and returned, otherwise a reference to the existing instance is
 * returned. When SMS is sent, this is done synchronously, so caller
 * has to put this operation on a separate thread. Messages are sent
 * as binary messages.
 *
 */
public final class SmsSender 
{
	/** Class singleton instance */
	private static SmsSender instance;
	/** Message storage that carries information how to access
	 * persistent message storage
	 *
	 */
	private MessageStore messageStore;
	/** This one stores SMS port parameter */
	private String port;
	/** Message connection to the GSM modem */
	private MessageConnection connection;
	/** Keeps the name of store to commit message when sent */
	private String storeName;

	/**
	 * Private explicit value constructor
	 *
	 * @param prt String port used to access GSM modem
	 * @param storeName String name of message store to commit
	 * sent message to
	 * @throws java.lang.Exception on generic errors
	 */
	private SmsSender(String prt, String storeName) throws Exception

	{
		// An empty or null port is rejected because it is part of every send address.
		if ((prt == null) || (prt.length() == 0))
			throw new Exception(
					MessageStrings.getMessage("SMS_PORT_NOT_SPECIFIED"));
		port = prt;
		connection = null;
		this.storeName = storeName;
		messageStore = MessageStore.getInstance(this.storeName, null);
	}

	/**
	 * Static accessor for class singleton. If no instance is currently
	 * available, constructor will be called and new instance will be
	 * returned.
	 *
	 * @param prt String port used to access GSM modem
	 * @param storeName String name of message store to commit
	 * sent message to
	 * @return SmsSender class instance
	 * @throws java.lang.Exception on generic errors
	 */
	public static SmsSender getInstance(String prt, String storeName) throws Exception

	{
		// The port is checked on every call, but prt and storeName are used only when a new
		// instance is created. An existing instance keeps its own values.
		if ((prt == null) || (prt.length() == 0))
			throw new Exception(
					MessageStrings.getMessage("SMS_PORT_NOT_SPECIFIED"));

		if (instance == null)
		{ // instantiate new singleton
			instance = new SmsSender(prt, storeName);
		}

		return instance;
	}

	/**
	 * Defines the logic of sending SMS. It sends the message
	 * via GSM modem, stores it in the message store
	 * and clears itself
	 *
	 * @param data byte[] - message data
	 * @param phone String SMS receiver
	 * @throws java.lang.Exception on generic errors
	 */
	public final void send(byte[] data, String phone) throws Exception

	{
		RecordData message;
		if ((data == null) || (data.length == 0))
			throw new Exception(
					MessageStrings.getMessage("SMS_NOT_SPECIFIED"));

		if ((phone == null) || (phone.length() == 0))
			throw new Exception(
					MessageStrings.getMessage("PHONE_NOT_SPECIFIED"));

		String address = "sms://" + phone + ":" + this.port;

		try
		{
			connection = (MessageConnection)Connector.open(address);
			BinaryMessage binMsg =
					(BinaryMessage)connection.newMessage(MessageConnection.BINARY_MESSAGE);
			binMsg.setAddress(address);
			binMsg.setPayloadData(data);
			// The message is stored only after connection.send returns, so a failed send leaves
			// nothing in the outbox.
			connection.send(binMsg);
			// store the message to the persistent storage
			message = new RecordData(-1, data, phone, new
				Date().getTime(), true, MessageStore.OUTBOX);
			// The store is fetched again for every send.
			messageStore = MessageStore.getInstance(this.storeName, null);
			messageStore.addMessage(message);
		}
		catch (IllegalArgumentException e)
		{
			throw new Exception(
					MessageStrings.getMessage("ILLEGAL_PARAMETER"));
		}
		catch (ConnectionNotFoundException e)
		{
			throw new Exception(
					MessageStrings.getMessage("SMS_PROTOCOL_UNSUPPORTED"));
		}
		catch (InterruptedIOException e)
		{
			throw new Exception(
					MessageStrings.getMessage("TIMEOUT_OCCURRED"));
		}
		catch (IOException e)
		{
			throw new Exception(
					MessageStrings.getMessage("COULD_NOT_SEND_SMS"));
		}
		catch (NullPointerException e)
		{
			// A NullPointerException inside the send is reported as a missing message.
			throw new Exception(
					MessageStrings.getMessage("SMS_NOT_SPECIFIED"));
		}
		catch (SecurityException e)
		{
			throw new Exception(
					CommonStrings.getMessage("NOT_ENOUGH_PRIVILEGES"));
		}
		finally
		{
			try
			{
				// The connection is closed on every path, success or failure.
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException e)
			{
				// A close failure thrown from finally replaces any exception already raised by the
				// try or catch blocks.
				throw new Exception(MessageStrings.getMessage("IO_ERROR"));
			}
			finally
			{
				// Clearing instance after every send means the next getInstance builds a new
				// sender with the port and store name given at that time.
				connection = null;
				instance = null;
			}
		}
	}

}
