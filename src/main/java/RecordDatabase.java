/*
 * Keeps one shared connection to a MIDP record store whose first enumerated record holds the
 * application settings. open creates the instance on its first call. The constructor opens or
 * creates the store, seeds an empty store with a default settings record, and reads that record
 * back so its id is known. saveSettings overwrites that record by id, and close releases the store
 * and clears the shared instance so that the next open starts afresh. Every method that touches
 * the store is synchronized, and RMS failures become exceptions with localized messages that are
 * rethrown unchecked.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Класс для работы с базой данных на основе <i>RecordStore</i>. Класс является
 * синглтоном; при каждом новом запросе <b>open()</b> будет отдавать ранее
 * созданный экземпляр, а не создавать новый.
 *
 */

public final class RecordDatabase {
    /**
     * Единственный экземпляр класса
     */
    private static RecordDatabase instance;

    private String storeName;

    private RecordStore recordStore;

    private RecordData settings;

    /**
     * Создание (если это необходимо) или получение единственного экземпляра
     * класса.
     *
     * @param <B>storeName</B> имя базы данных
     * @return ссылка на экземпляр класса-одиночки
     */
    public static synchronized RecordDatabase open(
            final String storeName) {
        try {
            if (storeName == null || storeName.equals(""))
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_SPECIFIED"));

            // Only the first call's name is used: while an instance exists, a call with another
            // name still gets the store opened earlier. If the constructor throws, instance stays
            // null and the next call tries again.
            if( instance == null )
                instance = new RecordDatabase(storeName);

            return instance;

        } catch( Throwable thr ) {
            throw rethrowUnchecked(thr);
        }
    }

    /**
     * Открытие (создание) хранилища данных и загрузка настроек приложения.
     *
     * @param <B>storeName</B> имя БД
     */
    private RecordDatabase( String storeName ) {
        try {
            this.storeName = storeName;
            this.settings = null;

            // открытие БД
            try {
                // открытие базы данных. если она не существует, создавать
                recordStore = RecordStore.openRecordStore(this.storeName, true);
            } catch (RecordStoreFullException fullex) {
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_FULL"));
            } catch (RecordStoreException nffe) {
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_OPENED_CREATED"));
            }

            // The specific RMS exceptions must be caught before their superclass
            // RecordStoreException so that each keeps its own message. RecordStoreException takes
            // every other failure.
            try {
                // если первая запись не существует, создавать
                RecordEnumeration e =
                        recordStore.enumerateRecords(null, null, false);

                // An empty store gets a default settings record so that the code below has a
                // record to read.
                if (!e.hasNextElement()) {
                    settings = new RecordData();

                    addSettings( settings );

                    // This enumeration is not kept updated, so it would not see the record just
                    // added. A fresh enumeration is taken instead.
                    e.destroy();
                    e = recordStore.enumerateRecords(null, null, false);
                }

                // установка первой записи как основной
                if (e.hasNextElement()) {
                    int id = e.nextRecordId();
                    settings = RecordData.deserialize(recordStore.getRecord(id));
                    settings.setId(id);
                }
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
            // экземпляр не сохраняется: закрытие открытой БД
            try {
                // Construction failed, so the store opened above is closed before the error
                // propagates and no instance is kept. A failure while closing is ignored so that
                // the original error is the one seen.
                if (recordStore != null)
                    recordStore.closeRecordStore();
            } catch( RecordStoreException e ) { }
            throw rethrowUnchecked(thr);
        }
    }

    /**
     * Получение ссылки на настройки приложения.
     *
     * @return ссылка на настройки приложения
     */
    public final synchronized RecordData getSettings() {
        // Returns the shared object itself. Changes made to it reach the store only through
        // saveSettings.
        return this.settings;
    }

    /**
     * Добавление настроек приложения в БД.
     *
     * @param <B>settings</B> настройки приложения
     */
    private synchronized void addSettings( RecordData settings ) {
        try {
            if (settings == null)
                throw new Exception(CommonStrings.getMessage(
                                    "APP_SETTINGS_NOT_SPECIFIED"));

            try {
                byte [] serialized = settings.serialize();
                // The new record id is not kept here. The constructor learns it by enumerating
                // again.
                recordStore.addRecord( serialized, 0, serialized.length );

            } catch( RecordStoreNotOpenException e ){
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_NOT_OPENED"));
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
    /**
     * Сохранение настроек приложения в БД.
     *
     * @param <B>settings</B> настройки приложения
     */
    public final synchronized void saveSettings( RecordData settings ) {
        try {
            if (settings == null)
                throw new Exception(CommonStrings.getMessage(
                                    "APP_SETTINGS_NOT_SPECIFIED"));

            try {
                byte[] serialized = settings.serialize();
                // Overwrites the record whose id is held by settings. An id not present in the
                // store raises InvalidRecordIDException, reported as RECORD_ID_INVALID.
                recordStore.setRecord(settings.getId(), serialized, 0, serialized.length);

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

    /**
     * Закрытие базы данных и сброс единственного экземпляра класса.
     */
    public final synchronized void close() {
        try {
            // instance is cleared in finally, so even when closing fails the next open builds a
            // new instance and reopens the store. Closing an already closed store is reported as
            // DATABASE_ALREADY_CLOSED.
            try {
                recordStore.closeRecordStore();
            } catch( RecordStoreNotOpenException e ){
                throw new Exception(CommonStrings.getMessage(
                                    "DATABASE_ALREADY_CLOSED"));
            } catch( RecordStoreException ie ) {
                throw new Exception(CommonStrings.getMessage(
                                    "GENERAL_DATABASE_ERROR"));
            } finally {
                // соблюдение принципа singleton у реализации класса
                instance = null;

            }
        } catch( Throwable thr ) {
            throw rethrowUnchecked(thr);
        }
    }

	/**
	 * Throws ex as it is, checked or not, because the cast to T is erased. It is declared to
	 * return RuntimeException only so that callers can write throw and the compiler treats the
	 * path as ending.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable ex) throws T {
		throw (T) ex;
	}

}
