package com.alsavo.utils;

/**
 * String checks.
 */
public class DDStringUtils {

	/** True for null or blank. */
	public static boolean isEmpty(String s) {
		// Whitespace-only input counts as empty, e.g. "  ".
		return s == null || s.trim().isEmpty();
	}

	/** True for null, "" or "null". */
	public static boolean isNull(String s) {
		// There is no trimming: " " is not matched. The match is case-sensitive, so "NULL" is not
		// matched either.
		return s == null || s.isEmpty() || "null".equals(s);
	}
}
