/*
 * Returns Build.VERSION.SDK_INT; APILevel calls it only when the string level is above 3.
 */
package de.melravo.android.firealert.util;

import android.annotation.SuppressLint;
import android.os.Build;

public class GetIntLevel {
    private GetIntLevel() {

    }

    @SuppressLint("NewApi")
    public static int DeviceLevel() {
        return Build.VERSION.SDK_INT;
    }
}
