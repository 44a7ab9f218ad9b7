package com.dravaren.prediction.util;

import java.util.Collection;

/**
 * Null and emptiness checks used before reading values.
 */
public class UtilValidate {

	public static boolean isNotNull(Object object) {
		return object != null;
	}

	/**
	 * Null counts as empty, so callers need no separate null check.
	 */
	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	/**
	 * True for a null string as well as for "".
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
}
