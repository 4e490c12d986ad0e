package de.melravo.android.firealert.util.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.melravo.android.firealert.util.MessageExport;

import java.io.FileWriter;

/**
 * Reads received MMS from the platform's MMS store (content://mms).
 */
public class MmsUtils {

    private static final Uri MMS_URI = Uri.parse( "content://mms" );
    private static final Uri MMS_INBOX_URI = Uri.withAppendedPath( MMS_URI, "inbox" );
    private static final Uri MMS_PART_URI = Uri.withAppendedPath( MMS_URI, "part" );
    /**
     * Address type of the "from" field in the MMS encoding.
     */
    private static final String ADDRESS_TYPE_FROM = "137";
    private static final String CONTENT_TYPE_TEXT = "text/plain";

    private MmsUtils() {

    }

    /**
     * Returns the newest unread MMS in the inbox, or null while there is none. When log is set and
     * the writer is open, what was read goes to the log file.
     */
    public static MmsMessage getMmsDetails( Context context, boolean log, FileWriter writer ) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query( MMS_INBOX_URI, new String[] { "_id", "sub", "date" }, "read = ?",
            new String[] { "0" }, "date DESC" );
        if ( cursor == null ) {
            return null;
        }

        MmsMessage message = null;
        try {
            if ( cursor.moveToFirst() ) {
                String id = cursor.getString( 0 );
                // The store keeps the date in seconds.
                message = new MmsMessage( getAddress( resolver, id ), cursor.getString( 1 ),
                    getBody( resolver, id ), cursor.getLong( 2 ) * 1000 );

                if ( log && writer != null ) {
                    MessageExport.writeLogFile( writer, "MmsId", id );
                    MessageExport.writeLogFile( writer, "Sender", message.getAddress() );
                    MessageExport.writeLogFile( writer, "Subject", message.getSubject() );
                    MessageExport.writeLogFile( writer, "Message", message.getMessageBody() );
                }
            }
        } finally {
            cursor.close();
        }
        return message;
    }

    /**
     * Joins the text/plain parts of the message in their stored order.
     */
    private static String getBody( ContentResolver resolver, String id ) {
        StringBuilder body = new StringBuilder();
        Cursor cursor = resolver.query( MMS_PART_URI, new String[] { "text" }, "mid = ? AND ct = ?",
            new String[] { id, CONTENT_TYPE_TEXT }, "_id" );
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                String text = cursor.getString( 0 );
                if ( text != null ) {
                    body.append( text );
                }
            }
            cursor.close();
        }
        return body.toString();
    }

    /**
     * Returns the sender's address, or "" when the message has none.
     */
    private static String getAddress( ContentResolver resolver, String id ) {
        String address = "";
        Cursor cursor = resolver.query( Uri.withAppendedPath( MMS_URI, id + "/addr" ),
            new String[] { "address" }, "type = ?", new String[] { ADDRESS_TYPE_FROM }, null );
        if ( cursor != null ) {
            if ( cursor.moveToFirst() && cursor.getString( 0 ) != null ) {
                address = cursor.getString( 0 );
            }
            cursor.close();
        }
        return address;
    }
}
