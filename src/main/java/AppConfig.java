import javax.microedition.lcdui.Screen;

/**
 * Класс настроек приложения.
 * Используем паттерн Singleton.
 *
 */

public final class AppConfig {
	private static AppConfig instance;

	private String smsPort;
	private String smsDbName;
	private String contactsDbName;

	private Screen screen;


	/**
	 * создание или получение экземпляра класса
	 */
	public static AppConfig getOrCreate( final String smsPort, final String smsDbName, final String contactsDbName,
			 									final Screen screen) {
		// Arguments are used only on the first call; later calls return the existing instance and
		// ignore them until reset().
		if( instance == null )
			instance = new AppConfig( smsPort, smsDbName, contactsDbName, screen );

		return instance;
	}


	public static AppConfig getInstance() {
		// Null until getOrCreate has run, and again after reset().
		return instance;
	}

	/**
	 * закрытый конструктор; вместо null сохраняются пустые строки
	 * @param smsPort -- порт SMS
	 * @param smsDbName -- имя базы данных сообщений
	 * @param contactsDbName -- имя базы данных контактов
	 * @param theScreen -- экран приложения
	 */
	private AppConfig( final String smsPort, final String smsDbName, final String contactsDbName,
						final Screen theScreen) {
		this.smsPort = (smsPort != null) ? smsPort : "";
		this.smsDbName = (smsDbName != null) ? smsDbName : "";
		this.contactsDbName = (contactsDbName != null) ? contactsDbName : "";
		screen = theScreen;
	}

	public static void reset() {
		// The next getOrCreate builds a new instance; code holding the old one keeps using it.
		instance = null;
	}


	public final String getSmsPort() {
		return smsPort;
	}


	public final String getSmsDbName() {
		return smsDbName;
	}


	public final String getContactsDbName() {
		return contactsDbName;
	}


	public final Screen getScreen() {
		return screen;
	}

}
