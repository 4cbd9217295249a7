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
    private final SelectableListScreen list;


    /**
     * Создание задачи удаления отдельного элемента.
     * @param index -- позиция удаляемого элемента
     * @param list -- ссылка на экран списка, из которого производится удаление
     */
    DeleteItemTask2( final SelectableListScreen list, final int index) {
        this.list = list;

        this.index = index;
    }


    /**
     * Выполнение задачи по удалению элемента из хранилища (а также на форме --
     * в списке отображения).
     */
    public final void run() {
        // If removeAt fails, the screen is not touched and the exception message is shown in an
        // alert over the list.
        try {
            // удаление записи из хранилища данных
            list.contacts.removeAt(index);
            // The same index is used for the store and the screen, so rows must be in the same
            // order as the stored contacts.
            list.delete(index);
            list.showList();

        } catch( Exception e ){
            Alerts.show( list.midlet, e.getMessage(),
                                true, false, true, list );
        }
    }

}
