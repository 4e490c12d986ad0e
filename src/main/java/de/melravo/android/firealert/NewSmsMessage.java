/*
 * Implements the SMS bridge with android.telephony.SmsMessage. createFromPdu parses a PDU into the
 * wrapped message and returns this same object, so every getter reads the most recently parsed PDU
 * and must be called only after it.
 */
package de.melravo.android.firealert;

import android.annotation.SuppressLint;
import android.telephony.SmsMessage;

@SuppressLint("NewApi")
public class NewSmsMessage extends SmsMessageBridge {

	private SmsMessage myMSG;

	@Override
	public SmsMessageBridge createFromPdu(byte[] pdu) {
		this.myMSG = SmsMessage.createFromPdu(pdu);
		return this;
	}

	@Override
	public String getMessageBody() {
		return myMSG.getMessageBody();
	}

	@Override
	public String getOriginatingAddress() {
		return myMSG.getOriginatingAddress();
	}

	@Override
	public long getTimestampMillis() {
		return myMSG.getTimestampMillis();
	}

	@Override
	public String getDisplayMessageBody() {
		 return myMSG.getDisplayMessageBody();
	}

	@Override
	public String getMessageClass() {
		// Returns the enum constant's name as text.
		return myMSG.getMessageClass().toString();
	}

}
