package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the SMS network (WMA, JSR 120), which no registry serves: a
 * loopback on this device. MicroEmulator's Connector opens sms:// addresses
 * through this class. "sms://:PORT" opens a receiving connection on PORT; a
 * binary message sent to "sms://PHONE:PORT" arrives on the receiving
 * connection open on PORT, if any, as if PHONE had sent the same bytes back.
 */
public class Connection implements MessageConnection, ConnectionImplementation
{
	/** Scheme of every address. */
	private static final String PREFIX = "sms://";

	/** The receiving connections open, by port. */
	private static final Hashtable receivers = new Hashtable();

	/** Text of the failure of the next receive(), or null. */
	private static String nextFailure;

	/** Address this connection was opened with. */
	private String address;

	/** Port of the address. */
	private String port;

	/** Messages arrived and not yet received. */
	private final Vector arrived = new Vector();

	/** Told of each message that arrives. */
	private MessageListener listener;

	/** True once closed. */
	private boolean closed;

	/**
	 * Opens a connection: receiving for "sms://:PORT", sending for
	 * "sms://PHONE:PORT".
	 *
	 * @param name the address
	 * @param mode not used
	 * @param timeouts not used
	 * @return the connection
	 * @throws IOException if the port is already taken by a receiving connection
	 */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
	{
		int colon = name.indexOf(':', PREFIX.length());
		if (!name.startsWith(PREFIX) || colon < 0 || colon == name.length() - 1)
		{
			throw new IllegalArgumentException(name);
		}
		Connection conn = new Connection();
		conn.address = name;
		conn.port = name.substring(colon + 1);
		if (colon == PREFIX.length())
		{
			synchronized (receivers)
			{
				if (receivers.containsKey(conn.port))
				{
					throw new IOException("Port " + conn.port + " is in use");
				}
				receivers.put(conn.port, conn);
			}
		}
		return conn;
	}

	/**
	 * Makes the next receive() on any connection fail (for tests only).
	 *
	 * @param text the text of the IOException it throws
	 */
	public static synchronized void failNextReceive(String text)
	{
		nextFailure = text;
	}

	public Message newMessage(String type)
	{
		if (!BINARY_MESSAGE.equals(type))
		{
			throw new IllegalArgumentException(type);
		}
		return new Binary(address, null, null);
	}

	public void send(Message msg) throws IOException
	{
		checkOpen();
		String to = msg.getAddress();
		// A message to a port with no receiving connection here is dropped without error, unlike a
		// real SMS network, which would still carry it to the phone named in the address.
		Connection target = (Connection) receivers.get(to.substring(to.lastIndexOf(':') + 1));
		if (target != null)
		{
			target.deliver(new Binary(to, ((BinaryMessage) msg).getPayloadData(), new Date()));
		}
	}

	public Message receive() throws IOException
	{
		Message msg;
		synchronized (arrived)
		{
			while (!closed && arrived.isEmpty())
			{
				try
				{
					arrived.wait();
				}
				catch (InterruptedException ie)
				{
					throw new InterruptedIOException();
				}
			}
			if (closed)
			{
				throw new InterruptedIOException("Connection closed");
			}
			msg = (Message) arrived.elementAt(0);
			arrived.removeElementAt(0);
		}
		String failure = takeFailure();
		if (failure != null)
		{
			throw new IOException(failure);
		}
		return msg;
	}

	public void setMessageListener(MessageListener l) throws IOException
	{
		checkOpen();
		listener = l;
	}

	public void close() throws IOException
	{
		synchronized (receivers)
		{
			if (receivers.get(port) == this)
			{
				receivers.remove(port);
			}
		}
		synchronized (arrived)
		{
			closed = true;
			listener = null;
			arrived.notifyAll();
		}
	}

	/**
	 * Queues a message on this receiving connection and tells its listener.
	 */
	private void deliver(Message msg)
	{
		MessageListener told;
		synchronized (arrived)
		{
			arrived.addElement(msg);
			arrived.notifyAll();
			told = listener;
		}
		if (told != null)
		{
			told.notifyIncomingMessage(this);
		}
	}

	private void checkOpen() throws IOException
	{
		if (closed)
		{
			throw new IOException("Connection closed");
		}
	}

	private static synchronized String takeFailure()
	{
		String failure = nextFailure;
		nextFailure = null;
		return failure;
	}

	/**
	 * A binary message of this network.
	 */
	private static final class Binary implements BinaryMessage
	{
		private String address;
		private byte[] payload;
		private final Date timestamp;

		Binary(String address, byte[] payload, Date timestamp)
		{
			this.address = address;
			this.payload = payload;
			this.timestamp = timestamp;
		}

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return timestamp;
		}

		public byte[] getPayloadData()
		{
			return payload;
		}

		public void setPayloadData(byte[] data)
		{
			payload = data;
		}
	}
}
