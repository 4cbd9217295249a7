import java.util.Vector;

import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * MessageStore class that maintains the message records.
 */
public final class MessageStore
{
    /* -----------------------------------------------------------------------
     *  Constants
     * ---------------------------------------------------------------------*/

    /** Message folder. */
    static final int INBOX = 0;
    /** Message folder. */
    static final int OUTBOX = 1;
    /** Message folder. */
    static final int DRAFTS = 2;

    /* -----------------------------------------------------------------------
     *  Globals
     * ---------------------------------------------------------------------*/

    /** RecordStore for message storage. */
    private RecordStore recordStore;
    /** Name of the message database. */
    private String databaseName;
    /** The vector of inbox messages. */
    private Vector inbox;
    /** The vector of outbox messages. */
    private Vector outbox;
    /** The vector of draft messages. */
    private Vector drafts;
    /** MessageStore singleton instance. */
    private static MessageStore instance;
    /** Progress gauge for UI updates. Can be null. */
    private Gauge progressGauge;

    /* -----------------------------------------------------------------------
    *  Constructor
    * ---------------------------------------------------------------------*/

    /**
     * Singleton.
     * 
     * @param databaseName
     *            Database name to be opened.
     * @param progressGauge
     *            Progress gauge for UI updates. Can be null.
     * 
     * @return MessageStore singleton object
     * 
     * @throws Exception
     *             If database name is not specified or the database cannot
     *             be opened.
     */
    public static synchronized MessageStore getInstance(String databaseName,
        Gauge progressGauge) throws Exception
    {
        // Check database name.
        if ((databaseName == null) || (databaseName.equals("")))
        {
            // A null or empty name is rejected even when an instance already exists.
            throw new Exception(
                CommonStrings.get("DATABASE_NOT_SPECIFIED"));
        }
        // Create singleton if instance is null.
        if (instance == null)
        {
            // Only the first call creates the store. Later calls return the same instance and
            // ignore their databaseName and progressGauge arguments until close() clears it.
            instance = new MessageStore(databaseName, progressGauge);
        }
        return instance;
    }

    /**
     * Reads records from database.
     * 
     * @param databaseName
     *            Database to open. Must not be null.
     * @param progressGauge
     *            Progress gauge for UI updates. Can be null.
     * 
     * @throws Exception
     *             If the database is full, cannot be opened or created, or
     *             its records cannot be read.
     */
    private MessageStore(String databaseName, Gauge progressGauge)
        throws Exception
    {
        // Initialize globals.
        this.databaseName = databaseName;
        this.progressGauge = progressGauge;
        this.inbox = new Vector();
        this.outbox = new Vector();
        this.drafts = new Vector();

        // RecordStoreFullException extends RecordStoreException, so its catch must come first.
        // Errors from loadFolders arrive as plain Exceptions and reach the last catch.
        try
        {
            // If the database does not exist, then it will be created.
            this.recordStore = RecordStore.openRecordStore(this.databaseName,
                true);
            loadFolders();
        }
        catch (RecordStoreFullException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_FULL"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings
                .get("DATABASE_NOT_OPENED_CREATED"));
        }
        catch (Exception e)
        {
            // Not kept when its folders cannot be loaded: close the store.
            try
            {
                if (this.recordStore != null)
                {
                    // A failure to close is swallowed so that the load error is the one the caller
                    // sees.
                    this.recordStore.closeRecordStore();
                }
            }
            catch (RecordStoreException closeError)
            {
            }
            // The partly loaded store is never published, because instance is only assigned after
            // the constructor returns.
            throw e;
        }
    }

    /**
     * Loads folders from record store.
     * 
     * @throws Exception
     *             If the records cannot be read.
     */
    private synchronized void loadFolders() throws Exception
    {
        try
        {
            int numRecords = recordStore.getNumRecords();
            if (progressGauge != null)
            {
                // Gauge errors are ignored so that a UI problem cannot abort loading.
                try
                {
                    // An empty store would give the gauge a zero maximum. The gauge gets 100 of
                    // 100 instead, so it shows as complete at once.
                    progressGauge.setMaxValue(numRecords > 0 ? numRecords : 100);
                    progressGauge.setValue(numRecords > 0 ? 0 : 100);
                }
                catch (Exception e)
                {
                }
            }
            // This counts every enumerated record, including ignored types, so it ends at
            // numRecords. For example, 3 records drive the gauge to 3 of 3.
            int progressValue = 0;
            // Re-initialize vectors (could be called from elsewhere).
            inbox.removeAllElements();
            outbox.removeAllElements();
            drafts.removeAllElements();
            MessageRecordComparator comparator = new MessageRecordComparator();
            // A null filter enumerates all records. They are ordered by MessageRecordComparator
            // and not kept updated, so the folders hold the records in that order.
            RecordEnumeration re = this.recordStore.enumerateRecords(null, comparator,
                false);
            while (re.hasNextElement())
            {
                int id = re.nextRecordId();
                byte[] buffer = this.recordStore.getRecord(id);
                // Create record and add to appropriate folder.
                RecordData record = RecordData.deserialize(buffer);
                // Check ID.
                if (record.getId() != id)
                {
                    // The id stored inside the record must equal its record store id, because
                    // removal and replacement use it. A mismatch aborts the load with the folders
                    // only partly filled.
                    throw new Exception(
                        CommonStrings.get("RECORD_ID_INVALID"));
                }
                switch (record.getType())
                {
                    case INBOX:
                    {
                        this.inbox.addElement(record);
                    }
                        break;
                    case OUTBOX:
                    {
                        this.outbox.addElement(record);
                    }
                        break;
                    case DRAFTS:
                    {
                        this.drafts.addElement(record);
                    }
                        break;
                    // Records of any other type stay in the store but appear in no folder.
                    default:
                    {
                        // Ignore other types.
                    }
                }
                progressValue++;
                if (progressGauge != null)
                {
                    try
                    {
                        progressGauge.setValue(progressValue);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            re.destroy();
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
    }

    /* -----------------------------------------------------------------------
     *  Public methods
     * ---------------------------------------------------------------------*/

    /**
     * Returns the vector of inbox records.
     * 
     * @return Vector of inbox records.
     */
    public final synchronized Vector getInbox()
    {
        // This returns the live folder, so callers see later adds and removals. Indexes taken from
        // it are used by the remove and replace methods.
        return inbox;
    }

    /**
     * Returns the vector of outbox records.
     * 
     * @return Vector of outbox records.
     */
    public final synchronized Vector getOutbox()
    {
        return outbox;
    }

    /**
     * Returns the vector of draft records.
     * 
     * @return Vector of draft records.
     */
    public final synchronized Vector getDrafts()
    {
        return drafts;
    }

    /**
     * Adds a record to the database and places it into the folder matching
     * its type.
     * 
     * @param message
     *            The record to be placed into the folder.
     * 
     * @throws Exception
     *             If the message is null, the database is not opened, there
     *             is no free space or the record cannot be added.
     */
    public final synchronized void addMessage(RecordData message)
        throws Exception
    {
        // Check record.
        if (message == null)
        {
            throw new Exception(
                MessageStrings.get("SMS_NOT_SPECIFIED"));
        }
        try
        {
            // Calculate the ID.
            int id = this.recordStore.getNextRecordID();
            message.setId(id);
            byte[] buffer = message.serialize();
            int insertedId = this.recordStore.addRecord(buffer, 0,
                buffer.length);
            // The store must have assigned exactly the id that was predicted.
            if (id != insertedId)
            {
                throw new Exception(
                    CommonStrings.get("RECORD_ID_INVALID"));
            }
            // Add the record to beginning of appropriate folder.
            switch (message.getType())
            {
                case INBOX:
                {
                    // New records go to the front of their folder.
                    this.inbox.insertElementAt(message, 0);
                }
                    break;
                case OUTBOX:
                {
                    this.outbox.insertElementAt(message, 0);
                }
                    break;
                case DRAFTS:
                {
                    this.drafts.insertElementAt(message, 0);
                }
                    break;
                // A record of any other type is stored but kept in no folder, as in loadFolders.
                default:
                {
                    // Should never come to this section
                }
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (RecordStoreFullException e)
        {
            throw new Exception(CommonStrings
                .get("DATABASE_FULL"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
    }

    /**
     * Removes a record from the inbox and the database.
     * 
     * @param index
     *            Index into the inbox vector.
     * 
     * @throws Exception
     *             If the given index is illegal or the database record
     *             cannot be removed.
     */
    public final synchronized void removeFromInbox(int index)
        throws Exception
    {
        try
        {
            // Get record from folder.
            RecordData record = (RecordData)this.inbox.elementAt(index);
            // Delete record from database.
            this.recordStore.deleteRecord(record.getId());
            // Delete from folder.
            this.inbox.removeElementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
    }

    /**
     * Removes a record from the outbox and the database.
     * 
     * @param index
     *            Index into the outbox vector.
     * 
     * @throws Exception
     *             If the given index is illegal or the database record
     *             cannot be removed.
     */
    public final synchronized void removeFromOutbox(int index)
        throws Exception
    {
        try
        {
            // Get record from folder.
            RecordData record = (RecordData)this.outbox.elementAt(index);
            // Delete record from database.
            this.recordStore.deleteRecord(record.getId());
            // Delete from folder.
            this.outbox.removeElementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
    }

    /**
     * Removes a record from the drafts and the database.
     * 
     * @param index
     *            Index into the drafts vector.
     * 
     * @throws Exception
     *             If the given index is illegal or the database record
     *             cannot be removed.
     */
    public final synchronized void removeFromDrafts(int index)
        throws Exception
    {
        try
        {
            // Get record from folder.
            RecordData record = (RecordData)this.drafts.elementAt(index);
            // Delete record from database.
            this.recordStore.deleteRecord(record.getId());
            // Delete from folder.
            this.drafts.removeElementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
    }

    /**
     * Replaces a draft at a given index.
     * 
     * @param index
     *            The index of the message to be replaced.
     * @param message
     *            Message that will replace the old one at given index.
     * 
     * @throws Exception
     *             If the message is null, the given index is illegal or the
     *             database record cannot be replaced.
     */
    public final synchronized void replaceDraft(int index,
        RecordData message) throws Exception
    {
        // Check message.
        if (message == null)
        {
            throw new Exception(
                MessageStrings.get("SMS_NOT_SPECIFIED"));
        }

        try
        {
            // The old draft supplies the store id, which the new message takes over.
            RecordData record = (RecordData)this.drafts.elementAt(index);
            // Override its internal record id.
            int id = record.getId();
            message.setId(id);
            // The type is forced to DRAFTS so that the replacement reloads into the drafts folder
            // whatever type it had. The passed message is modified in place.
            message.setType(DRAFTS);
            byte[] buffer = message.serialize();
            // The store is written before the folder, so a failed write leaves the old draft in
            // the folder.
            this.recordStore.setRecord(id, buffer, 0, buffer.length);
            this.drafts.setElementAt(message, index);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreFullException e)
        {
            throw new Exception(CommonStrings
                .get("DATABASE_FULL"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
    }

    /**
     * Removes all inbox records.
     * 
     * @throws Exception
     *             If the records cannot be removed or reloaded.
     */
    public final synchronized void clearInbox() throws Exception
    {
        try
        {
            // Only store records are deleted here. The folder itself is rebuilt from the store
            // afterwards.
            for (int index = 0; index < this.inbox.size(); index++)
            {
                RecordData record = (RecordData)this.inbox.elementAt(index);
                // Delete record from the database.
                this.recordStore.deleteRecord(record.getId());
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
        finally
        {
            // The reload runs even after a partial failure, so the folders match what is actually
            // left in the store. An exception from the reload replaces any earlier one.
            loadFolders();
        }
    }

    /**
     * Removes all outbox records.
     * 
     * @throws Exception
     *             If the records cannot be removed or reloaded.
     */
    public final synchronized void clearOutbox() throws Exception
    {
        try
        {
            for (int index = 0; index < this.outbox.size(); index++)
            {
                RecordData record = (RecordData)this.outbox.elementAt(index);
                // Delete record from the database.
                this.recordStore.deleteRecord(record.getId());
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
        finally
        {
            loadFolders();
        }
    }

    /**
     * Removes all draft records.
     * 
     * @throws Exception
     *             If the records cannot be removed or reloaded.
     */
    public final synchronized void clearDrafts() throws Exception
    {
        try
        {
            for (int index = 0; index < this.drafts.size(); index++)
            {
                RecordData record = (RecordData)this.drafts.elementAt(index);
                // Delete record from the database.
                this.recordStore.deleteRecord(record.getId());
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_NOT_OPENED"));
        }
        catch (InvalidRecordIDException e)
        {
            throw new Exception(CommonStrings.get("RECORD_ID_INVALID"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
        finally
        {
            loadFolders();
        }
    }

    /**
     * Closes the message record store.
     * 
     * @throws Exception
     *             If cannot close the database.
     */
    public final synchronized void close() throws Exception
    {
        try
        {
            this.recordStore.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e)
        {
            throw new Exception(CommonStrings.get("DATABASE_ALREADY_CLOSED"));
        }
        catch (RecordStoreException e)
        {
            throw new Exception(CommonStrings.get("GENERAL_DATABASE_ERROR"));
        }
        finally
        {
            // The instance is cleared even if closing fails, so the next getInstance opens the
            // store again.
            instance = null;
        }
    }

}
