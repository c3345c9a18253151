package elnedex;

/**
 * Holds the user and password of the material service for the whole program: connect() sets them
 * from the settings, UsernameHandler and the stock calls read them.
 */
public class UserPasswordInfo {

	private static String username;

	private static String password;

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		UserPasswordInfo.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		UserPasswordInfo.password = password;
	}
}
