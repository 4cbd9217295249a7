/**
 * Задача удаления отдельного элемента из хранилища данных и с экрана списка.
 *
 */
final class DeleteItemTask2 implements Runnable {
    /**
     * позиция удаляемого элемента
     */
    private final int index;

    /**
     * ссылка на экран списка, из которого удаляется элемент
     */
    private final SelectableListScreen store;


    /**
     * Создание задачи удаления отдельного элемента.
     * @param index -- позиция удаляемого элемента
     * @param store -- ссылка на экран списка, из которого производится удаление
     */
    DeleteItemTask2( final SelectableListScreen store, final int index) {
        this.store = store;

        this.index = index;
    }


    /**
     * Выполнение задачи по удалению элемента из хранилища (а также на форме --
     * в списке отображения).
     */
    public final void run() {
        try {
            // удаление записи из хранилища данных
            store.contacts.removeAt(index);
            store.delete(index);
            store.showList();

        } catch( Exception e ){
            Alerts.show( store.midlet, e.getMessage(),
                                true, false, true, store );
        }
    }

}
