/**
 * Задача удаления отдельного элемента из хранилища данных и из списка отображения.
 *
 */
final class ListDeleteTask implements Runnable {
	/**
	 * позиция удаляемого элемента
	 */
	private final int position;

	/**
	 * ссылка на графическое окружение, из которого удаляется элемент
	 */
	private final InboxScreen list;


	/**
	 * Создание задачи удаления отдельного элемента из хранилища данных и из списка отображения.
	 * @param position -- позиция удаляемого элемента
	 * @param list -- ссылка на графическое окружение, из которого производится удаление
	 */
	ListDeleteTask( final InboxScreen list, final int position) {
		this.list = list;
		this.position = position;
	}


	/**
	 * Выполнение задачи по удалению элемента из хранилища (а также на форме --
	 * в списке отображения).
	 */
	public final void run() {
		// If removal from the store fails, the screen is not touched and the error is shown in an
		// alert over the list.
		try {
			// удаление записи из хранилища данных
			// и из списка отображения
			list.messageStore.removeFromInbox(this.position);
			list.delete(this.position);

			// Removing the last entry switches to the empty-list view instead of showing an empty
			// list.
			if (list.size() <= 0) {
				// вывод заставки в том случае, если список пуст
				list.showEmpty();
			} else {
				// вывод загруженных данных на графическую форму
				list.show();
			}

		} catch( Exception e ){
			Alerts.show( list.midlet, e.getMessage(),
								true, false, true, list );
		}
	}

}
