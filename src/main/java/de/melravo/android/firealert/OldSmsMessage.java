package de.melravo.android.firealert;

import android.telephony.gsm.SmsMessage;

/**
 * Implements the SMS bridge with the older android.telephony.gsm.SmsMessage. Each createFromPdu
 * call replaces the wrapped message and returns this object, so the getters reflect only the most
 * recent PDU.
 */
public class OldSmsMessage extends SmsMessageBridge {

	private SmsMessage myMSG;

	@Override
	public SmsMessageBridge createFromPdu(byte[] pdu) {
		this.myMSG = SmsMessage.createFromPdu(pdu);
		return this;
	}

	@Override
	public long getTimestampMillis() {
		return myMSG.getTimestampMillis();
	}

	@Override
	public String getOriginatingAddress() {
		return myMSG.getOriginatingAddress();
	}

	@Override
	public String getMessageBody() {
		return myMSG.getMessageBody();
	}

	@Override
	public String getDisplayMessageBody() {
		return myMSG.getDisplayMessageBody();
	}

	@Override
	public String getMessageClass() {
		return myMSG.getMessageClass().toString();
	}

}
