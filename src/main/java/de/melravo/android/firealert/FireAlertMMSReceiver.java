package de.melravo.android.firealert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.melravo.android.firealert.util.APILevel;

/**
 * Forwards MMS broadcasts to FireAlertMMSReceiverService, but only on API level 18 or lower.
 */
public class FireAlertMMSReceiver extends BroadcastReceiver {

    // Android Compatibility

    private final boolean isAndroidGreater43 = APILevel.DeviceLevel() > Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Handle intent and invoke service only on devices up to Android 4.3
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        /** start FireAlertMMSReceiverService on devices up to Android 4.3 only **/
        if (!isAndroidGreater43) {
            // Reuses the incoming intent, retargeted at the service, and adds the broadcast result
            // code as "result".
            intent.setClass(context, FireAlertMMSReceiverService.class);
            intent.putExtra("result", this.getResultCode());
            FireAlertMMSReceiverService.beginStartingService(context, intent);
        }

    }

}
