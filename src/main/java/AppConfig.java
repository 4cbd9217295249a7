import javax.microedition.lcdui.Screen;

/**
 * Класс настроек приложения.
 * Используем паттерн Singleton.
 *
 */

public final class AppConfig {
	private static AppConfig instance;

	private String serverAddress;
	private String userLogin;
	private String authKey;

	private Screen screen;


	/**
	 * создание или получение экземпляра класса
	 */
	public static AppConfig getOrCreate( final String serverAddress, final String userLogin, final String authKey,
			 									final Screen screen) {
		if( instance == null )
			instance = new AppConfig( serverAddress, userLogin, authKey, screen );

		return instance;
	}


	public static AppConfig getInstance() {
		return instance;
	}

	/**
	 * закрытый конструктор; вместо null сохраняются пустые строки
	 * @param serverAddress -- адрес сервера
	 * @param user -- логин пользователя
	 * @param authKey -- ключ авторизации
	 * @param theScreen -- экран приложения
	 */
	private AppConfig( final String serverAddress, final String user, final String authKey,
						final Screen theScreen) {
		this.serverAddress = (serverAddress != null) ? serverAddress : "";
		this.userLogin = (user != null) ? user : "";
		this.authKey = (authKey != null) ? authKey : "";
		screen = theScreen;
	}

	public static void reset() {
		instance = null;
	}


	public final String getServerAddress() {
		return serverAddress;
	}


	public final String getUserLogin() {
		return userLogin;
	}


	public final String getAuthKey() {
		return authKey;
	}


	public final Screen getScreen() {
		return screen;
	}

}
