import javax.microedition.rms.RecordComparator;

/**
 * This class imposes an ordering on the records in a record store.
 * Each of the RecordComparator methods returns an indication of the
 * ordering of two records in the record store.
 * The methods take two arrays of bytes as input parameters.
 * Those two arrays will contain the data of two records from the
 * record store being compared. When record rec1 is logically
 * before rec2, method must return RecordComparator.PRECEDES.
 * If rec2 is logically before rec1, FOLLOWS must be returned.
 * If rec1 is logically equivalent to rec2, EQUIVALENT must be returned.
 *
 */
public final class ContactRecordComparator implements RecordComparator

{
	/**
	 * Compares two records and tells which one is lexicographically first.
	 * In case of unexpected exception both are assumed lexicographically equivalent.
	 *
	 * @param rec1 byte[] first record
	 * @param rec2 byte[] second record
	 * @return int PRECEDES / FOLLOWS / EQUIVALENT
	 * for (rec1 lexically precedes rec2) / (rec1 lexically follows rec2) /
	 * (rec1 and rec2 are lexically equivalent)
	 */
	public final int compare(byte[] rec1, byte[] rec2)

	{
		// Any failure, such as a record that does not deserialize, makes the pair EQUIVALENT
		// instead of aborting the enumeration.
		try
		{
			Contact item1 = Contact.deserialize(rec1);
			Contact item2 = Contact.deserialize(rec2);
			// Ascending order of Contact.compareTo: a result below zero gives PRECEDES, zero gives
			// EQUIVALENT, above zero gives FOLLOWS.
			return (item1.compareTo(item2) < 0) ? PRECEDES :
					((item1.compareTo(item2) <=
							0) ? EQUIVALENT : FOLLOWS);
		}
		catch (Exception e) { /* empty */ }
		return EQUIVALENT;
	}
}
