package com.alsavo.commons.constants;

/**
 * App-wide constants; API_HOST is set from the settings at start.
 */
public class DDConstants {
	/**
	 * Null until DDConfig.load runs in the Application's onCreate.
	 */
	public static String API_HOST;
	public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";
}
