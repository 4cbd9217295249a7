import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * SMS Cryptographer incomming message handler.
 */
public final class SmsReceiver implements Runnable, MessageListener
{
	/**
	 * Message store target to receive incomming messages.
	 */
	private MessageStore messageStore;

	/**
	 * Message store DB name.
	 */
	private String dbName;

	/**
	 * Observer of incomming messages.
	 */
	private CommandListener listener;

	/**
	 * Command: Refresh (activity performed when a new message is entered to
	 * the inbox).
	 */
	private Command successCommand;

	/**
	 * Command: Server Error.
	 */
	private Command errorCommand;

	/**
	 * Thread receiving messages.
	 */
	private Thread worker;

	/**
	 * Running indicator.
	 */
	private volatile boolean running;

	/**
	 * SMS connection.
	 */
	private MessageConnection connection;

	/**
	 * Number of arrived pending messages.
	 */
	private int pendingCount;

	/**
	 * Contains the last error message or an empty string if the last recent
	 * operation was successful.
	 */
	private String lastError;

	/**
	 * Instance (singleton).
	 */
	private static SmsReceiver instance;


	/**
	 * Obtaining a singleton.
	 *
	 * @param port SMS number where textual messages are sent.
	 * @param dbName Database name.
	 * @param listener Flow observer.
	 * @param successCommand Command at success.
	 * @param errorCommand Command at error.
	 * @return The instance of a SmsReceiver.
	 * @throws Exception Wrong or missing parameter(s).
	 */
	public static SmsReceiver getInstance(String port, String dbName, CommandListener listener,
										  Command successCommand, Command errorCommand) throws Exception
	{
		// The checks run on every call, but an existing instance is returned regardless of the
		// arguments. A later call with a different port still gets the first receiver.
		if (port == null || port.length() == 0)
		{
			throw new Exception(MessageStrings.getMessage("SMS_PORT_NOT_SPECIFIED"));
		}

		if (listener == null)
		{
			throw new Exception(CommonStrings.getMessage("OBSERVER_NOT_SPECIFIED"));
		}

		if (instance == null)
		{
			instance = new SmsReceiver(port, dbName, listener, successCommand, errorCommand);
		}
		return instance;
	}


	/**
	 * Constructor.
	 *
	 * @param port SMS number where textual messages are sent.
	 * @param dbName Database name.
	 * @param listener Flow observer.
	 * @param successCommand Command at success.
	 * @param errorCommand Command at error.
	 * @throws Exception Wrong or missing parameter(s).
	 */
	private SmsReceiver(String port, String dbName, CommandListener listener, Command successCommand, Command errorCommand) throws Exception
	{
		// Perfom the checks.
		if (port == null || port.length() == 0)
		{
			throw new Exception(MessageStrings.getMessage("SMS_PORT_NOT_SPECIFIED"));
		}

		if (listener == null)
		{
			throw new Exception(CommonStrings.getMessage("OBSERVER_NOT_SPECIFIED"));
		}

		this.listener = listener;
		this.successCommand = successCommand;
		this.errorCommand = errorCommand;

		// Start.
		try
		{
			this.connection = (MessageConnection) Connector.open("sms://:" + port);
			// Register listener for incomming messages.
			this.connection.setMessageListener(this);
		}
		catch (IllegalArgumentException iaex)
		{
			throw new Exception(MessageStrings.getMessage("ILLEGAL_PARAMETER"));
		}
		catch (ConnectionNotFoundException cnfex)
		{
			throw new Exception(MessageStrings.getMessage("SMS_PROTOCOL_UNSUPPORTED"));
		}
		catch (IOException ioex)
		{
			throw new Exception(MessageStrings.getMessage("IO_ERROR"));
		}
		catch (SecurityException sex)
		{
			throw new Exception(CommonStrings.getMessage("NOT_ENOUGH_PRIVILEGES"));
		}

		this.dbName = dbName;
		this.messageStore = MessageStore.getInstance(dbName, null);
	
		this.lastError = "";
		// State is set before the worker starts, so the first pass of its loop sees it.
		this.running = true;
		this.pendingCount = 0;
		this.worker = new Thread(this);
		this.worker.start();
	}


	/**
	 * Destructor.
	 * 
	 * @throws Exception IO Exception
	 */
	public final void close() throws Exception
	{
		// Running is cleared first. The finally block nulls the connection and signals, so the
		// worker wakes, sees no connection and exits. Clearing the instance lets getInstance build
		// a fresh receiver.
		running = false;
		try
		{
			connection.setMessageListener(null);
			connection.close();
		}
		catch (IOException ioex)
		{
			throw new Exception(MessageStrings.getMessage("IO_ERROR"));
		}
		finally
		{
			connection = null;
			instance = null;
			worker = null;
			// Wake the worker: it finds no connection and stops.
			signalArrival();
		}
	}


	/**
	 * SMSListener. Catches an incomming message.
	 * 
	 * @param connection Connection used for the message transport.
	 */
	public final void notifyIncomingMessage(MessageConnection connection)
	{
		// Only handle messages arriving on this receiver's connection.
		if (this.connection != connection)
		{
			return;
		}

		// Notify the main loop...
		signalArrival();
	}


	/**
	 * Message grabber and parser. Runs in its own worker thread, waiting for
	 * arrival signals.
	 */
	public final void run()
	{
		Message incomming;
		BinaryMessage bincomming;
		RecordData binmsg;
		String sender;
		MessageConnection conn;

		while (running)
		{
			// Wait for a signal from the notifier.
			synchronized (this)
			{
				// pendingCount counts signals. The worker waits only when it is zero, so arrivals
				// signalled while a message is being processed are not lost. Each pass consumes
				// one.
				if (pendingCount == 0)
				{
					try
					{
						this.wait();
					}
					catch (InterruptedException iex) { }
					catch (IllegalMonitorStateException imsex) { }
				}
				pendingCount--;
				// The connection is copied under the lock. Null means close ran, and the loop
				// ends.
				conn = connection;
			}
			if (conn == null)
			{
				break;
			}
	
			try
			{
				// Non-binary messages are received and dropped.
				if ((incomming = conn.receive()) instanceof BinaryMessage)
				{
					bincomming = (BinaryMessage) incomming;
					sender = extractSender(bincomming);
					binmsg = new RecordData(-1, bincomming.getPayloadData(), sender, 
									  bincomming.getTimestamp().getTime(), false, MessageStore.INBOX);

					try
					{
						messageStore = MessageStore.getInstance(dbName, null);
						messageStore.addMessage(binmsg);
						// After updating message store successfully...
						listener.commandAction(successCommand, null);
					}
					catch (Exception x)
					{
						// lastError is set to "" only in the constructor. After a failure it keeps
						// that text through later successes.
						lastError = x.getMessage();
						listener.commandAction(errorCommand, null);
					}
				}
			}
			catch (InterruptedIOException ioex)
			{
				lastError = CommonStrings.getMessage("CONNECTION_CLOSED_WHILE_RECEIVING");
				listener.commandAction(errorCommand, null);
			}
			catch (IOException ioex)
			{
				lastError = MessageStrings.getMessage("IO_ERROR") + "\n" + ioex.getMessage();
				listener.commandAction(errorCommand, null);
			}
			catch (SecurityException sex)
			{
				lastError = CommonStrings.getMessage("NOT_ENOUGH_PRIVILEGES") + "\n" + sex.getMessage();
				listener.commandAction(errorCommand, null);
			}
		}
	
		return;
	}


	/**
	 * Signal that an SMS message has arrived.
	 */
	private synchronized void signalArrival()
	{
		pendingCount++;
		this.notify();
	}


	/**
	 * Extracts sms text address from the given binary message. Returns an
	 * empty string for a null message; if the address cannot be parsed it is
	 * returned as far as it was stripped.
	 *
	 * @param binmsg The MIDP binary message.
	 * @return SMS text address.
	 */
	private static String extractSender(BinaryMessage binmsg)
	{
		if (binmsg == null)
		{
			return "";
		}

		String addr, pfix;

		addr = binmsg.getAddress();
		pfix = "sms://";

		try
		{
			addr = addr.substring(pfix.length());

			int ix = addr.indexOf(":");

			if (ix >= 0)
			{
				return (addr.substring(0, ix));
			}
		}
		catch (IndexOutOfBoundsException ix) { }

		return addr;
	}


	/**
	 * Retrieve the description of the latest error occured.
	 *
	 * @return Error message.
	 */
	public final String getError()
	{
		return lastError;
	}

}
