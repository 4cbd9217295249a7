/**
 * Задача обновления отображения данных.
 *
 */
final class RefreshTask implements Runnable {
    private final SelectableListScreen store;

    /**
     * Создание задачи обновления отображения данных.
     *
     * @param store ссылка на экран списка, отображение которого необходимо обновить
     */
    RefreshTask( final SelectableListScreen store ) {
        this.store = store;
    }

    /**
     * Перезагрузка и вывод графическое оболочки сообщений.
     */
    public final void run() {
        try {
            // очистка хранилища данных
            store.contacts.clear();
            // загрузка данных в экземпляр класса, представляющего
            // "хранилище" загруженных данных
            store.reloadContacts();
            // вывод загруженных данных на графическую форму
            store.showList();

        } catch( Exception e ){
            // вывод окна с информационным сообщением о том,
            // что не удалось обновить список записей
            Alerts.show(
                    store.midlet,
                                e.getMessage(),
                                true, false, true, store);
        }
    }

}
