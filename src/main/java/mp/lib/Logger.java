/*
 * Writes the library's messages to the Android log under the one tag mp.lib, through the shared
 * instance log, with one method per level; the static helpers log a warning or an error with its
 * stack trace.
 */
package mp.lib;

import android.util.Log;

/** The library's log, over android.util.Log with one tag. */
public class Logger {

	/**
	 * CreditCardProcessorTest finds the library's messages by this tag.
	 */
	private static final String TAG = "mp.lib";
	public static final Logger log = new Logger();

	public void debug(String message) {
		Log.d(TAG, message);
	}

	public void info(String message) {
		Log.i(TAG, message);
	}

	public void warn(String message) {
		Log.w(TAG, message);
	}

	public void debugWithError(String message, Throwable error) {
		Log.d(TAG, message, error);
	}

	public void warnWithError(String message, Throwable error) {
		Log.w(TAG, message, error);
	}

	public static void logWarning(String message) {
		log.warn(message);
	}

	public static void logError(Throwable error) {
		Log.e(TAG, "Error", error);
	}
}
