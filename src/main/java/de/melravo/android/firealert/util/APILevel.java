/*
 * Reports the device's API level as an int.
 */
package de.melravo.android.firealert.util;

import android.annotation.SuppressLint;
import android.os.Build;

public class APILevel {

    private APILevel() {

    }

    @SuppressLint("NewApi")
    public static int DeviceLevel() {
        int result = 0;
        // Build.VERSION.SDK_INT exists only from API 4 on, so levels up to 3 are parsed from the
        // SDK string instead.
        if (Integer.decode(Build.VERSION.SDK) <= Build.VERSION_CODES.CUPCAKE) {
            result = Integer.decode(Build.VERSION.SDK);
        } else {
            result = GetIntLevel.DeviceLevel();
        }
        return result;
    }
}
