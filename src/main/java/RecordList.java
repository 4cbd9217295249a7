import java.util.Vector;

/**
 * items holds Contact objects; sortFrom casts every element to Contact.
 */
public abstract class RecordList {
    /**
    * Список со всеми данными
    */
    protected Vector items;

    public RecordList() {
        this.items = new Vector();
    }


    /**
     * Returns the live Vector itself; callers using it are outside this lock.
     */
    public final synchronized Vector getItems() {
        return items;
    }


    /**
     * Insertion sort that assumes positions before start are already in order; start 0, or start
     * at or past the end, changes nothing.
     */
    public final synchronized void sortFrom(int start) {
        // сортировка вставками, начиная с позиции start
        for (int i = start; i > 0 && i < items.size(); i++) {
            Contact c1 = (Contact) items.elementAt(i - 1);
            Contact c2 = (Contact) items.elementAt(i);

            int j = i;

            // Moves the element left until its predecessor is not greater, so equal contacts keep
            // their relative order.
            while (j > 0 && c2.compareTo(c1) < 0) {
                items.removeElementAt(j);

                j--;

                items.insertElementAt(c2, j);

                if (j <= 0)
                    break;

                c1 = (Contact) items.elementAt(j - 1);
            }
        }

    }

    /**
    * Добавление записи в хранилище данных.
    *
    * @param <b>rd</b> объект данных, который необходимо добавить в хранилище
    */
    public abstract void addRecord( Contact rd );

    /**
    * Удаление отдельного объекта.
    *
    * @param <b>index</b> - индекс удаляемого айтема в хранилище
    */
    public abstract void removeAt( int index );

    public abstract void insertAt( int index, Contact rd );

    public abstract Contact getRecord( int index );

    /**
     * Удаление всех записей из списка.
     */
    public abstract void clear();


    /**
    * Сохранение записей в хранилище данных.
    */
    public abstract void save();


    /**
     * Получение имени хранилища
     *
     * @return имя хранилища
     */
    public abstract String getStoreName();

}
