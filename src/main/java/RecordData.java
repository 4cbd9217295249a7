import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * This class wraps data to be stored in persistent MIDlet
 * storage in compliance with the specific record structure which
 * is a name key + byte[] optional extra data.
 *
 */
public final class RecordData

{
	/** The ID */
	private int id;
	/** Record type */
	private int type;
	/** SENT flag */
	private boolean sent;
	/** Sound flag: a new message plays a sound */
	private boolean soundOn;
	/** Vibrate flag: a new message vibrates */
	private boolean vibrateOn;
	/** Record name key */
	private String key;
	/** Arbitrary extra data */
	private byte[] extra;
	/** Date in milliseconds */
	private long date;

	/**
	 * Explicit value constructor
	 *
	 * @param id int record ID
	 * @param type int record type
	 * @param sent boolean sent flag
	 * @param key String record name key
	 * @param soundOn boolean sound flag
	 * @param vibrateOn boolean vibrate flag
	 */
	private RecordData(int id, int type, boolean sent, String key,
	                   boolean soundOn, boolean vibrateOn)

	{
		// extra starts as an empty array. Deserialize overwrites it after reading the length.
		this.extra = new byte[0];
		this.id = id;
		this.type = type;
		this.sent = sent;
		this.key = key;
		this.soundOn = soundOn;
		this.vibrateOn = vibrateOn;
	}

	/**
	 * Basic constructor sets the values to meet the
	 * default record structure.
	 *
	 */
	public RecordData()

	{
		extra = new byte[0];
		// -1 marks a record not yet in storage. setId later sets the storage ID.
		id = -1; // to be read from persistent storage;
		type = 0;
		sent = false;
		// The key comes from the current Date's hashCode, so two records created in the same
		// millisecond get the same key.
		key = new Integer((new Date()).hashCode()).toString();

		// A leading minus is stripped, so a hash of -12345 gives the key "12345".
		try
		{
			// strip a leading minus sign from the key
			if (key.charAt(0) == '-')
				key = key.substring(1);
		}
		catch (Exception e) { /* empty */ }
		soundOn = true;
		vibrateOn = true;
	}

	/**
	 * Message constructor
	 *
	 * @param id int record ID
	 * @param body byte[] message body
	 * @param key String phone number
	 * @param date long date in milliseconds
	 * @param sent boolean sent flag
	 * @param type int message type: 0 received, 1 sent, 2 draft
	 */
	public RecordData(int id, byte[] body, String key, long date,
	                  boolean sent, int type)

	{
		// Sound and vibrate are switched on for every message built here.
		this(id, type, sent, key, true, true);
		// The body array is kept as given, not copied.
		this.extra = body;
		this.date = date;
	}

	/**
	 * Constructor of a new message of the given type, dated now
	 *
	 * @param type int message type: 0 received, 1 sent, 2 draft
	 */
	public RecordData(int type)

	{
		// A new message has ID -1, an empty body, an empty key and the current time as its date.
		this(-1, new byte[0], "", new Date().getTime(), false, type);
	}

	/**
	 * Accepts new ID. The ID is indeed the ID of the record in
	 * persistent storage
	 *
	 * @param id int new ID
	 */
	public final void setId(int id)

	{
		this.id = id;
	}

	/**
	 * Retrieves the ID. The ID is indeed the ID of the record in
	 * persistent storage
	 *
	 * @return int ID
	 */
	public final int getId()

	{
		return id;
	}

	/**
	 * Sets the sent flag; the flag is always set to true
	 *
	 * @param sent boolean sent flag (ignored)
	 */
	public final void markSent(boolean sent)

	{
		this.sent = true;
	}

	/**
	 * Gets the sent flag
	 *
	 * @return boolean sent flag
	 */
	public final boolean isSent()

	{
		return sent;
	}

	/**
	 * Sets the record type
	 *
	 * @param type int record type
	 */
	public final void setType(int type)

	{
		this.type = type;
	}

	/**
	 * Gets the record type
	 *
	 * @return int record type
	 */
	public final int getType()

	{
		return type;
	}

	/**
	 * Gets the date
	 *
	 * @return long date in milliseconds
	 */
	public final long getDate()

	{
		return date;
	}

	/**
	 * Sets the message body, kept as the extra data
	 *
	 * @param body byte[] message body
	 */
	public final void setBody(byte[] body)

	{
		this.extra = body;
	}

	/**
	 * Gets the message body, kept as the extra data
	 *
	 * @return byte[] message body
	 */
	public final byte[] getBody()

	{
		return extra;
	}

	/**
	 * Compares records by date
	 *
	 * @param other RecordData to compare with
	 * @return int negative, zero or positive as this record is older than,
	 * as old as or newer than the other
	 */
	public final int compareTo(RecordData other)

	{
		// Only the date is compared, so records with equal dates compare 0. Explicit comparison
		// avoids the overflow that casting a long difference to int could cause.
		return (date < other.date) ? -1 : ((date == other.date) ? 0 : 1);
	}

	/**
	 * Sets the sound flag
	 *
	 * @param soundOn boolean sound flag
	 */
	public final void setSoundOn(boolean soundOn)

	{
		this.soundOn = soundOn;
	}

	/**
	 * Gets the sound flag
	 *
	 * @return boolean sound flag
	 */
	public final boolean isSoundOn()

	{
		return soundOn;
	}

	/**
	 * Sets the vibrate flag
	 *
	 * @param vibrateOn boolean vibrate flag
	 */
	public final void setVibrateOn(boolean vibrateOn)

	{
		this.vibrateOn = vibrateOn;
	}

	/**
	 * Gets the vibrate flag
	 *
	 * @return boolean vibrate flag
	 */
	public final boolean isVibrateOn()

	{
		return vibrateOn;
	}

	/**
	 * Gets the record name key
	 *
	 * @return String Prefix key
	 */
	public final String getKey()

	{
		return key;
	}

	/**
	 * Sets the record name key
	 *
	 * @param key String key
	 */
	public final void setKey(String key)

	{
		this.key = key;
	}

	/**
	 * Serialize the Record data
	 *
	 * @return byte array representation of the record
	 * @throws java.lang.Exception on input / output error
	 */
	public final byte[] serialize() throws Exception

	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		try
		{
			// This field order is the stored format. deserialize reads in exactly this order, and
			// changing either breaks existing records.
			daos.writeInt(id);
			daos.writeInt(type);
			daos.writeBoolean(sent);
			// writeUTF throws NullPointerException on a null key, which is not caught here. A key
			// over 65535 encoded bytes raises an IOException.
			daos.writeUTF(key);
			daos.writeBoolean(soundOn);
			daos.writeBoolean(vibrateOn);
			// extra is written length-first as an int so deserialize can size its array. A null
			// extra fails here.
			daos.writeInt(extra.length);
			daos.write(extra);
			daos.writeLong(date);
		}
		catch (IOException e)
		{
			// The original IOException is replaced by a localized message.
			throw new
					Exception(CommonStrings.getMessage("DATA_NOT_WRITTEN"));
		}

		return baos.toByteArray();
	}

	/**
	 * Deserialize RecordData
	 *
	 * @param d byte array to deserialize
	 * @return RecordData instance
	 * @throws java.lang.Exception on input / output error
	 */
	public static RecordData deserialize(byte[] d) throws Exception

	{
		RecordData recdata;
		ByteArrayInputStream bais = new ByteArrayInputStream(d);
		DataInputStream dais = new DataInputStream(bais);
		try
		{
			// Java evaluates arguments left to right, so the fields are read in their serialized
			// order: id, type, sent, key, sound, vibrate.
			recdata = new RecordData(dais.readInt(), dais.readInt(),
					dais.readBoolean(), dais.readUTF(),
					dais.readBoolean(), dais.readBoolean());
			// A negative length throws NegativeArraySizeException, which is not wrapped. readFully
			// throws EOFException if fewer bytes remain.
			recdata.extra = new byte[dais.readInt()];
			dais.readFully(recdata.extra);
			// The date is the last field, after the extra bytes.
			recdata.date = dais.readLong();
		}
		catch (IOException e)
		{
			throw new
					Exception(CommonStrings.getMessage("DATA_NOT_READ"));
		}

		return recdata;
	}
}
