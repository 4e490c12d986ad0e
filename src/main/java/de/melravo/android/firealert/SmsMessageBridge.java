/*
 * Abstract SMS message whose single shared INSTANCE is chosen once at class load by parsing the
 * SDK level string. Levels above CUPCAKE use NewSmsMessage, and the rest use OldSmsMessage.
 */
package de.melravo.android.firealert;

import android.os.Build;

public abstract class SmsMessageBridge {

	public abstract SmsMessageBridge createFromPdu(byte[] pdu);
	
	public abstract long getTimestampMillis();
	
	public abstract String getOriginatingAddress();
	
	public abstract String getMessageBody();
	
	public abstract String getDisplayMessageBody();

	public abstract String getMessageClass();
	
	public static final SmsMessageBridge INSTANCE = getBridge();
	
	private static SmsMessageBridge getBridge(){
		int version = Integer.valueOf(Build.VERSION.SDK).intValue();
		return (version > Build.VERSION_CODES.CUPCAKE) ? new NewSmsMessage() : new OldSmsMessage();
	}
}
