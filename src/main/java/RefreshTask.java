/**
 * Задача обновления отображения данных.
 *
 */
final class RefreshTask implements Runnable {
    private final SelectableListScreen list;

    /**
     * Создание задачи обновления отображения данных.
     *
     * @param list ссылка на экран списка, отображение которого необходимо обновить
     */
    RefreshTask( final SelectableListScreen list ) {
        this.list = list;
    }

    /**
     * Перезагрузка и вывод графическое оболочки сообщений.
     */
    public final void run() {
        // Clearing first stops reloadContacts from adding to old entries; any failure is shown in
        // an alert over the list.
        try {
            // очистка хранилища данных
            list.contacts.clear();
            // загрузка данных в экземпляр класса, представляющего
            // "хранилище" загруженных данных
            list.reloadContacts();
            // вывод загруженных данных на графическую форму
            list.showList();

        } catch( Exception e ){
            // вывод окна с информационным сообщением о том,
            // что не удалось обновить список записей
            Alerts.show(
                    list.midlet,
                                e.getMessage(),
                                true, false, true, list);
        }
    }

}
