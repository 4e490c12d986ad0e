/*
 * Handles writes to external storage. It reports whether storage is mounted, saves one alert
 * message as a text file under firealert/messages, and manages timestamped log files under
 * firealert/logs. The two static flags are state shared by the class; checkExternalStorage
 * refreshes them, and each public getter refreshes them before reading one. Log files are used in
 * order: openLogFile, then any number of writeLogFile calls, then closeLogFile.
 */
package de.melravo.android.firealert.util;

import android.content.Context;
import android.os.Environment;

import de.melravo.android.firealert.FireAlertSMSMessageObject;
import de.melravo.android.firealert.Log;
import de.melravo.android.firealert.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;

public class MessageExport {

    /**
     * Cached mount results that go stale until checkExternalStorage runs again.
     */
    private static boolean mExternalStorageAvailable = false;
    private static boolean mExternalStorageWriteable = false;

    private static void checkExternalStorage() {
        String state = Environment.getExternalStorageState();

        if ( Environment.MEDIA_MOUNTED.equals( state ) ) {
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;
            // We can read and write the media
        } else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
            // We can only read the media
        } else {
            mExternalStorageWriteable = false;
            mExternalStorageAvailable = false;
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
        }
    }

    public static boolean isExternalStorageAvailable() {
        checkExternalStorage();
        return mExternalStorageAvailable;
    }

    public static boolean isExternalStorageWriteable() {
        checkExternalStorage();
        return mExternalStorageWriteable;
    }

    /**
     * The file name is the message timestamp as yyyyMMdd_HHmmss plus the trigger name, giving a
     * name like <stamp>_TRIGGER_2.txt. FileWriter opens without append, so an existing file with
     * that name is overwritten.
     */
    public static boolean writeMessagesToExternalStorrage( FireAlertSMSMessageObject exportMessage,
        Context mContext ) {

        boolean writeState = false;
        String fileName =
            new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( exportMessage.getMessageTimestamp() )
                + "_" + exportMessage.getTriggerType().toString() + ".txt";

        try {
            File root = Environment.getExternalStorageDirectory();

            // When the storage root cannot be written, nothing is written and false is returned
            // without an exception.
            if ( root.canWrite() ) {
                File directory = new File( root + "/firealert/messages/" );
                directory.mkdirs();
                File message = new File( directory, fileName );
                // The writer is closed when a write fails too.
                try ( FileWriter out = new FileWriter( message ) ) {
                    // The body is framed by *** lines and holds a dd.MM.yyyy - HH:mm time, the
                    // sender line, a message heading and the message text.
                    out.write( "***\n" );
                    out.write( new SimpleDateFormat( "dd.MM.yyyy - HH:mm" )
                        .format( exportMessage.getMessageTimestamp() ) + "\n" );
                    out.write( mContext.getString( R.string.export_sender ) + " "
                        + exportMessage.getSenderAdress() + "\n" );
                    out.write( mContext.getString( R.string.export_message ) + "\n" );
                    out.write( exportMessage.getMessageBody() + "\n" );
                    out.write( "***" );
                }

                writeState = true;
            }
        } catch ( IOException e ) {
            Log.e( e.getMessage() );
            writeState = false;
        }
        return writeState;
    }

    /**
     * Returns null when the root is not writable or opening fails. writeLogFile and closeLogFile
     * use the writer directly, so a null from here must not be passed to them.
     */
    public static FileWriter openLogFile( String tag ) {
        FileWriter out = null;
        String fileName =
            new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( System.currentTimeMillis() ) + "_"
                + tag + ".log";

        try {
            File root = Environment.getExternalStorageDirectory();

            if ( root.canWrite() ) {
                File directory = new File( root + "/firealert/logs/" );
                directory.mkdirs();
                File log = new File( directory, fileName );
                out = new FileWriter( log );
            }
        } catch ( IOException e ) {
            Log.e( e.getMessage() );
        }
        return out;
    }

    public static void writeLogFile( FileWriter writer, String tag, String content ) {
        try {
            // Every entry starts with a millisecond time and the tag. Null content writes only
            // this line, and empty content writes two empty marker pairs.
            writer.write( System.currentTimeMillis() + " - " + tag + "\n" );
            if ( content != null ) {
                writer.write( "*#*" + content + "*#*\n" );
                if ( content.equals( "" ) ) {
                    writer.write( "*#**#*\n\n" );
                } else {
                    // The bytes are read as one unsigned big-endian number, two digits a byte:
                    // "AB" gives 4142.
                    byte[] bytes = content.getBytes();
                    // A width of two digits per byte keeps the leading zero bytes that BigInteger
                    // drops: bytes 00 41 give the number 65, printed as 0041. getBytes uses the
                    // platform's default charset.
                    writer.write( "*#*" + String.format( "%0" + bytes.length * 2 + "x", new BigInteger( 1, bytes ) )
                        + "*#*\n\n" );
                }
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public static void closeLogFile( FileWriter writer ) {
        try {
            writer.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }
}
