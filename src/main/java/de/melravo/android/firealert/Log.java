/*
 * Thin wrappers that send verbose and error messages to Android's log under one fixed tag.
 */
package de.melravo.android.firealert;

public class Log {
	public static final String LOGTAG = "FireAlert";
	public static final boolean DEBUG = false;

	public static void v(String msg) {
		android.util.Log.v(LOGTAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(LOGTAG, msg);
	}
}
