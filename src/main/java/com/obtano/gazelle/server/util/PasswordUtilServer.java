package com.obtano.gazelle.server.util;

public class PasswordUtilServer {

	/**
	 * Lower-case hex SHA-256, the form stored for staff and customers.
	 */
	public static String hashPassword(String password) {
		return ServerUtil.hashPassword(password);
	}

	/**
	 * At least 8 characters with both letters and digits.
	 */
	public static boolean checkStrongPassword(String password) {
		return password != null && password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}
}
