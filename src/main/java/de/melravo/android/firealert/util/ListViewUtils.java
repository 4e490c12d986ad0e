/*
 * Reads stored alert messages from the app's content provider into FireAlertSMSMessageObject
 * values and exports them as text files through MessageExport. Both readers map the same sender,
 * message, sent-time, trigger and _id columns. The two export methods call them, write each
 * message and end with a success or failure toast. Because of the toast, the export methods need a
 * thread with a Looper, such as the main thread.
 */
package de.melravo.android.firealert.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import de.melravo.android.firealert.FireAlertSMSMessageObject;
import de.melravo.android.firealert.R;
import de.melravo.android.firealert.db.contract.MessageContract;

import java.util.ArrayList;
import java.util.List;

public class ListViewUtils {

    /**
     * Queries the single row at CONTENT_URI/id and returns null when that row does not exist.
     */
    public static FireAlertSMSMessageObject getFireAlertSMSMessageObject( Context context,
        long id ) {

        FireAlertSMSMessageObject entry = null;

        Cursor cursor = context.getContentResolver().query(
            Uri.parse( MessageContract.CONTENT_URI + "/" + id ), null, null, null, null );

        if ( cursor.moveToFirst() ) {
            // The stored trigger text must match a Trigger constant name such as TRIGGER_2
            // exactly, or valueOf throws IllegalArgumentException.
            entry =
                new FireAlertSMSMessageObject(
                    cursor.getString( cursor
                        .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_SENDER ) ),
                    cursor.getString( cursor
                        .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_MESSAGE ) ),
                    cursor.getLong( cursor
                        .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME ) ),
                    Trigger.valueOf( cursor.getString( cursor
                        .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_TRIGGER ) ) ),
                    cursor.getInt( cursor.getColumnIndex( "_id" ) ) );
        }

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return entry;
    }

    /**
     * Returns every row in the given sort order, which is passed straight to the provider. With no
     * rows the list is empty, not null.
     */
    public static List<FireAlertSMSMessageObject> getFireAlertSMSMessageObjectList( Context context,
        String sortOrder ) {

        List<FireAlertSMSMessageObject> list = new ArrayList<FireAlertSMSMessageObject>();

        Cursor cursor = context.getContentResolver().query( MessageContract.CONTENT_URI, null, null,
            null, sortOrder );

        // moveToFirst fails on an empty cursor, so the do-while body runs only when at least one
        // row exists.
        if ( cursor.moveToFirst() ) {
            do {
                FireAlertSMSMessageObject messageObject =
                    new FireAlertSMSMessageObject(
                        cursor.getString( cursor
                            .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_SENDER ) ),
                        cursor.getString( cursor
                            .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_MESSAGE ) ),
                        cursor.getLong( cursor
                            .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME ) ),
                        Trigger.valueOf( cursor.getString( cursor
                            .getColumnIndex( MessageContract.MessageEntry.COLUMN_NAME_TRIGGER ) ) ),
                        cursor.getInt( cursor.getColumnIndex( "_id" ) ) );

                list.add( messageObject );
            } while ( cursor.moveToNext() );
        }

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return list;
    }

    public static void exportSingleMessage( Context context, long itemId ) {
        boolean exportSuccessful = false;

        // An itemId of 0 skips the lookup, so the failure toast is shown.
        if ( itemId != 0 && MessageExport.isExternalStorageWriteable() ) {
            // A row that no longer exists is reported as a failed export too.
            FireAlertSMSMessageObject message = getFireAlertSMSMessageObject( context, itemId );
            if ( message != null && MessageExport.writeMessagesToExternalStorrage( message, context ) ) {
                exportSuccessful = true;
            } else {
                exportSuccessful = false;
            }

        }

        showExportMessage( context, exportSuccessful );
    }

    public static void exportAllMessages( Context context ) {
        boolean exportSuccessful = false;

        if ( MessageExport.isExternalStorageWriteable() ) {
            // Writes the messages in ASC_SORT_ORDER and stops at the first failed write, so the
            // flag ends true only when every write succeeded. With no messages the loop never runs
            // and the failure toast shows.
            for ( FireAlertSMSMessageObject message : ListViewUtils
                .getFireAlertSMSMessageObjectList( context, MessageContract.ASC_SORT_ORDER ) ) {

                if ( MessageExport.writeMessagesToExternalStorrage( message, context ) ) {
                    exportSuccessful = true;
                } else {
                    exportSuccessful = false;
                    break;
                }
            }
        }
        showExportMessage( context, exportSuccessful );
    }

    /**
     * Chooses the succeeded or failed export string by state and shows it as a short toast.
     */
    private static void showExportMessage( Context context, boolean state ) {
        if ( state ) {
            Toast.makeText( context, context.getString( R.string.export_succeeded ),
                Toast.LENGTH_SHORT ).show();
        } else {
            Toast.makeText( context, context.getString( R.string.export_failed ),
                Toast.LENGTH_SHORT ).show();
        }
    }
}
