/*
 * Keeps the contacts of one record store both as records and as the in-memory items list, and
 * every mutator keeps the two in step. getInstance checks the name and builds the single instance
 * once; the constructor opens or creates the store, reads each record in the comparator's order
 * into items and moves an optional gauge. addRecord, insertAt, removeAt and clear change the store
 * first and the list after, so a failed store write leaves the list as it was. Record store
 * exceptions become an Exception with a localized message, which rethrowUnchecked throws through
 * signatures that declare none.
 */
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The contacts, kept in a <i>RecordStore</i> and in memory sorted by name.
 * A singleton: every <b>getInstance()</b> gives the instance created first.
 * Every change goes to the record store at once; a contact's ID is its
 * record ID.
 */
public final class ContactStore extends RecordList {
    /**
     * The only instance
     */
    private static ContactStore instance;

    /**
     * Holds the name from the first getInstance call; later calls with another name still get this
     * store.
     */
    private String storeName;

    /**
     * Opened once in the constructor; every read and write of records goes through it.
     */
    private RecordStore recordStore;

    /**
     * Creates (if needed) or gets the only instance.
     *
     * @param storeName name of the record store
     * @param gauge progress gauge for the loading; can be null
     * @return the singleton
     */
    public static synchronized ContactStore getInstance(final String storeName,
            final Gauge gauge) {
        try {
            // Null and "" are rejected before the instance check, so a later call with an empty
            // name throws even when the instance exists.
            if (storeName == null || storeName.equals(""))
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_SPECIFIED"));

            // The storeName of later calls is ignored: once built, the first store is returned for
            // any name.
            if( instance == null )
                instance = new ContactStore(storeName, gauge);

            return instance;

        } catch( Throwable thr ) {
            // rethrowUnchecked never returns; the throw keyword is there only so the compiler
            // accepts a method with no return after it.
            throw rethrowUnchecked(thr);
        }
    }

    /**
     * Opens (creates) the record store and loads the contacts sorted by name.
     */
    private ContactStore( String storeName, Gauge gauge ) {
        try {
            this.storeName = storeName;

            try {
                // Passing true creates the record store when it does not exist yet.
                recordStore = RecordStore.openRecordStore(this.storeName, true);
            } catch (RecordStoreFullException fullex) {
                // RecordStoreFullException is a subclass of RecordStoreException, so it has to be
                // caught first to get its own message.
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_FULL"));
            } catch (RecordStoreException nffe) {
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_OPENED_CREATED"));
            }

            try {
                int count = recordStore.getNumRecords();
                if (gauge != null) {
                    // With no records the gauge reads 100 of 100, so it shows full at once; with 5
                    // records it gets maximum 5 and value 0, then rises to 5 as each contact is
                    // read.
                    gauge.setMaxValue(count > 0 ? count : 100);
                    gauge.setValue(count > 0 ? 0 : 100);
                }

                // The null filter takes every record; false makes the enumeration a snapshot that
                // does not follow later store changes.
                RecordEnumeration e = recordStore.enumerateRecords(null,
                        new ContactRecordComparator(), false);
                while (e.hasNextElement()) {
                    int id = e.nextRecordId();
                    Contact contact = Contact.deserialize(recordStore.getRecord(id));
                    // The record ID replaces the ID read from the record bytes, and removeAt
                    // deletes records by this ID.
                    contact.setId(id);
                    items.addElement(contact);

                    if (gauge != null)
                        gauge.setValue(items.size());
                }
                // Releases the resources held by the enumeration.
                e.destroy();

            } catch (RecordStoreNotOpenException nfoe) {
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_OPENED"));
            } catch (InvalidRecordIDException invalidIdEx) {
                throw new Exception(CommonStrings.getMessage(
                                    "RECORD_ID_INVALID"));
            } catch (RecordStoreException ex) {
                throw new Exception(CommonStrings.getMessage(
                                    "GENERAL_DATABASE_ERROR"));
            }

        } catch( Throwable thr ) {
            // not kept: close the record store opened above
            try {
                // recordStore is still null when opening failed, and then there is nothing to
                // close.
                if (recordStore != null)
                    recordStore.closeRecordStore();
            } catch( RecordStoreException e ) { }
            throw rethrowUnchecked(thr);
        }
    }

    public final synchronized void addRecord( Contact rd ) {
        write(rd, true);
        items.addElement(rd);
        sortFrom(items.size() - 1);
    }

    public final synchronized void removeAt( int index ) {
        try {
            try {
                // The record is deleted by the contact's ID, not by the list index; a bad index
                // makes getRecord throw ArrayIndexOutOfBoundsException before the store is
                // touched.
                recordStore.deleteRecord(getRecord(index).getId());
                items.removeElementAt(index);
            } catch( ArrayIndexOutOfBoundsException e ) {
                throw new Exception(CommonStrings.getMessage(
                                    "RECORD_ID_INVALID"));
            } catch( RecordStoreNotOpenException e ){
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_OPENED"));
            } catch( InvalidRecordIDException e ){
                throw new Exception(CommonStrings.getMessage(
                                    "RECORD_ID_INVALID"));
            } catch( RecordStoreException ie ) {
                throw new Exception(CommonStrings.getMessage(
                                    "GENERAL_DATABASE_ERROR"));
            }
        } catch( Throwable thr ) {
            throw rethrowUnchecked(thr);
        }
    }

    /**
     * Unlike addRecord no sortFrom call follows, so the contact stays at exactly the index given.
     */
    public final synchronized void insertAt( int index, Contact rd ) {
        write(rd, true);
        items.insertElementAt(rd, index);
    }

    public final synchronized Contact getRecord( int index ) {
        return (Contact) items.elementAt(index);
    }

    /**
     * Gets a contact by its ID.
     *
     * @param id the contact's ID (its record ID)
     * @return the contact, or null if there is none with that ID
     */
    public final synchronized Contact getContact( int id ) {
        // Linear search of the in-memory list; the record store is not read.
        for (int i = 0; i < items.size(); i++) {
            if (getRecord(i).getId() == id)
                return getRecord(i);
        }
        return null;
    }

    public final synchronized void clear() {
        // Removes from the end so no index shifts; if one removeAt throws, the loop stops and the
        // contacts already deleted stay deleted.
        while (!items.isEmpty())
            removeAt(items.size() - 1);
    }

    public final synchronized void save() {
        // Each contact overwrites its own record through setRecord; no record is added or removed.
        for (int i = 0; i < items.size(); i++)
            write(getRecord(i), false);
    }

    public final String getStoreName() {
        return storeName;
    }

    /**
     * Writes a contact to the record store: as a new record (its ID is set),
     * or over its own record.
     */
    private void write( Contact rd, boolean isNew ) {
        try {
            try {
                // The ID is taken before addRecord so it can be serialized into the record; it is
                // the ID addRecord then assigns, since no other add on this instance can come
                // between inside these synchronized callers.
                if (isNew)
                    rd.setId(recordStore.getNextRecordID());

                byte[] serialized = rd.serialize();
                if (isNew)
                    recordStore.addRecord(serialized, 0, serialized.length);
                else
                    recordStore.setRecord(rd.getId(), serialized, 0, serialized.length);

            } catch( RecordStoreNotOpenException e ){
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_OPENED"));
            } catch( InvalidRecordIDException e ){
                throw new Exception(CommonStrings.getMessage(
                                    "RECORD_ID_INVALID"));
            } catch( RecordStoreFullException fe ) {
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_FULL"));
            } catch( RecordStoreException ie ) {
                throw new Exception(CommonStrings.getMessage(
                                    "GENERAL_DATABASE_ERROR"));
            }
        } catch( Throwable thr ) {
            throw rethrowUnchecked(thr);
        }
    }

	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable ex) throws T {
		throw (T) ex;
	}

}
