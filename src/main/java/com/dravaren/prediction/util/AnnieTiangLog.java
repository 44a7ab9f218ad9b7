package com.dravaren.prediction.util;

/**
 * Switches for the app's debug and error log lines.
 */
public class AnnieTiangLog {

	/**
	 * Compile-time constants are inlined into the classes that read them, so after changing one,
	 * rebuild every reader.
	 */
	public static final boolean IS_DEBUG_ENABLED = true;
	public static final boolean IS_ERROR_ENABLED = true;
}
