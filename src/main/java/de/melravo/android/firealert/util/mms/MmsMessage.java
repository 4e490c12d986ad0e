package de.melravo.android.firealert.util.mms;

/**
 * Sender, subject, text and time of one MMS, as FireAlertMMSReceiverService tests and stores it.
 */
public class MmsMessage {

    private final String address;
    private final String subject;
    private final String messageBody;
    private final long timestamp;

    /**
     * A missing subject becomes "", because the service lower-cases it.
     */
    public MmsMessage( String address, String subject, String messageBody, long timestamp ) {
        this.address = address;
        this.subject = subject == null ? "" : subject;
        this.messageBody = messageBody;
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return address;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessageBody() {
        return messageBody;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
