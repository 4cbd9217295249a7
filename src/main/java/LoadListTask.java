/**
 * Задача загрузки данных из хранилища в графическое окружение и их отображение.
 *
 */
final class LoadListTask implements Runnable {
	private final InboxScreen list;

	/**
	 * Создание задачи загрузки данных из хранилища в графическое окружение и их отображение.
	 * @param list ссылка на графическое окружение
	 */
	LoadListTask( final InboxScreen list ) {
		this.list = list;
	}

	/**
	 * Перезагрузка и вывод графическое оболочки сообщений.
	 */
	public final void run() {
		// The inbox is cleared first so refresh() reloads it without keeping old entries; any
		// failure is reported in an alert over the list.
		try {
			// закрытие хранилища данных
			list.messageStore.clearInbox();
			// загрузка данных в экземпляр класса, представляющего
			// "хранилище" загруженных данных
			list.refresh();
			if (list.size() <= 0) {
				// вывод заставки в том случае, если список пуст
				list.showEmpty();
			} else {
				// вывод загруженных данных на графическую форму
				list.show();

			}

		} catch( Exception e ){
			// вывод окна с информационным сообщением о том,
			// что не удалось обновить список записей
			Alerts.show(list.midlet, e.getMessage(), true, false, true, list);
		}
	}
}
