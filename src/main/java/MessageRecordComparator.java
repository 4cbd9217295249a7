import javax.microedition.rms.RecordComparator;

/**
 * This class imposes an ordering on the records in a record store.
 * Each of the RecordComparator methods returns an indication of the
 * ordering of two records in the record store.
 * The methods take two arrays of bytes as input parameters.
 * Those two arrays will contain the data of two records from the
 * record store being compared. Messages are ordered in the reverse
 * order of their comparison: when message rec1 compares before rec2,
 * FOLLOWS is returned, and when rec2 compares before rec1,
 * PRECEDES is returned. Equal messages give EQUIVALENT.
 *
 */
public final class MessageRecordComparator implements RecordComparator

{
	/**
	 * Compares two records in reverse order.
	 * In case of unexpected exception both are assumed equivalent.
	 *
	 * @param rec1 byte[] first record
	 * @param rec2 byte[] second record
	 * @return int FOLLOWS / PRECEDES / EQUIVALENT
	 * for (rec1 compares before rec2) / (rec1 compares after rec2) /
	 * (rec1 and rec2 are equivalent)
	 */
	public final int compare(byte[] rec1, byte[] rec2)

	{
		// Any failure, such as a record that does not deserialize, makes the pair EQUIVALENT.
		try
		{
			RecordData item1 = RecordData.deserialize(rec1);
			RecordData item2 = RecordData.deserialize(rec2);
			// The mapping is reversed: an older record (compareTo below zero) gives FOLLOWS, so
			// enumeration lists the newest first. Equal dates give EQUIVALENT.
			return (item1.compareTo(item2) < 0) ? FOLLOWS :
					((item1.compareTo(item2) <=
							0) ? EQUIVALENT : PRECEDES);
		}
		catch (Exception e) { /* empty */ }
		return EQUIVALENT;
	}
}
