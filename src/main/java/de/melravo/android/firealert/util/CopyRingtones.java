/*
 * Copies the app's bundled alarm sounds from raw resources to external storage and then shows a
 * toast saying whether it worked. storeRingtones checks the storage and creates the alarms folder.
 * For each resource it reads the whole file with getBuffer, writes it with writeFile and asks the
 * media scanner to index it. The context passed to storeRingtones is kept in a field that
 * getBuffer and the toast helper read, so those can run only after it is set.
 */
package de.melravo.android.firealert.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import de.melravo.android.firealert.Log;
import de.melravo.android.firealert.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyRingtones {

    private Context mContext;
    private final int[] mRingtoneArray = { R.raw.firealert_beep_short, R.raw.firealert_beep_long };

    public void storeRingtones( Context mContext ) {

        boolean isWriteSuccessful = false;
        this.mContext = mContext;

        if ( MessageExport.isExternalStorageWriteable() ) {
            try {
                File root = Environment.getExternalStorageDirectory();

                if ( root.canWrite() ) {
                    File directory = new File( root + "/media/audio/alarms/" );

                    if ( !directory.exists() ) {
                        directory.mkdirs();
                    }

                    // Each file is named after its resource entry plus .mp3. The loop stops at the
                    // first failed write, which leaves the flag false so the failure toast shows.
                    for ( int i = 0; i < mRingtoneArray.length; i++ ) {
                        String ringtoneFile = directory + "/" +
                            mContext.getResources().getResourceEntryName( mRingtoneArray[i] ) + ".mp3";
                        isWriteSuccessful = writeFile( ringtoneFile, getBuffer( mRingtoneArray[i] ) );

                        if ( !isWriteSuccessful ) {
                            break;
                        }

                        // Asks the media scanner for the new file, so it shows up as an alarm sound.
                        MediaScannerConnection.scanFile( mContext, new String[] { ringtoneFile }, null, null );
                    }
                }
            } catch ( Exception e ) {
                Log.e( e.getMessage() );
            }
        }
        // The toast also runs when storage is not writable; the flag is then still false.
        showCopyRingtoneMessage( isWriteSuccessful );
    }

    private byte[] getBuffer( int resFile ) {
        InputStream fIn = mContext.getResources().openRawResource( resFile );
        byte[] buffer;

        try {
            // The buffer is sized from available() and filled with a single read; an IOException
            // gives null instead.
            buffer = new byte[fIn.available()];
            fIn.read( buffer );
            fIn.close();
        } catch ( IOException e ) {
            buffer = null;
        }
        return buffer;
    }

    private boolean writeFile( String mFile, byte[] buffer ) {
        boolean success = false;
        try ( FileOutputStream save = new FileOutputStream( mFile ) ) {
            save.write( buffer );
            save.flush();
            success = true;
        } catch ( FileNotFoundException e ) {
            success = false;
        } catch ( IOException e ) {
            success = false;
        }

        return success;
    }

    private void showCopyRingtoneMessage( boolean state ) {
        if ( state ) {
            Toast.makeText( mContext, mContext.getString( R.string.copy_succeeded ),
                Toast.LENGTH_SHORT ).show();
        } else {
            Toast.makeText( mContext, mContext.getString( R.string.copy_failed ),
                Toast.LENGTH_SHORT ).show();
        }
    }
}
