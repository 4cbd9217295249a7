import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A contact: a name, a phone number and the password that encrypts
 * the messages exchanged with it. Its ID is the ID of its record in
 * persistent storage.
 *
 */
public final class Contact
{
	/** The ID */
	private int id = -1;
	/** Contact name */
	private String name = "";
	/** Phone number */
	private String phone = "";
	/** Message password */
	private String password = "";

	/**
	 * -1 until the contact gets a record ID.
	 */
	public final int getId()
	{
		return id;
	}

	public final void setId(int id)
	{
		this.id = id;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getPhone()
	{
		return phone;
	}

	public final void setPhone(String phone)
	{
		this.phone = phone;
	}

	public final String getPassword()
	{
		return password;
	}

	public final void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Compares contacts by name
	 *
	 * @param other Contact to compare with
	 * @return int negative, zero or positive as this name comes before,
	 * with or after the other's
	 */
	public final int compareTo(Contact other)
	{
		// Case-sensitive, by char value: "Zoe" sorts before "adam". A null other throws.
		return name.compareTo(other.name);
	}

	/**
	 * Serialize the contact
	 *
	 * @return byte array representation of the contact
	 * @throws java.lang.Exception on input / output error
	 */
	public final byte[] serialize() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		try
		{
			// This field order is the record format. deserialize reads the same order, so the two
			// change together.
			daos.writeInt(id);
			// writeUTF takes at most 65535 encoded bytes per string. Beyond that it throws
			// UTFDataFormatException, an IOException, which is reported as DATA_NOT_WRITTEN.
			daos.writeUTF(name);
			daos.writeUTF(phone);
			daos.writeUTF(password);
		}
		catch (IOException e)
		{
			throw new
					Exception(CommonStrings.getMessage("DATA_NOT_WRITTEN"));
		}

		return baos.toByteArray();
	}

	/**
	 * Deserialize a contact
	 *
	 * @param d byte array to deserialize
	 * @return Contact instance
	 * @throws java.lang.Exception on input / output error
	 */
	public static Contact deserialize(byte[] d) throws Exception
	{
		Contact contact = new Contact();
		DataInputStream dais = new DataInputStream(new ByteArrayInputStream(d));
		try
		{
			// The stored id is read here, but ContactStore sets it again from the record ID after
			// loading.
			contact.id = dais.readInt();
			contact.name = dais.readUTF();
			contact.phone = dais.readUTF();
			contact.password = dais.readUTF();
		}
		catch (IOException e)
		{
			// Short or cut-off data ends in EOFException, an IOException, reported as
			// DATA_NOT_READ.
			throw new
					Exception(CommonStrings.getMessage("DATA_NOT_READ"));
		}

		return contact;
	}
}
