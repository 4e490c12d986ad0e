/*
 * Hands back the given preferences, or the app's default SharedPreferences when null was passed,
 * so callers can create them lazily by passing their cached field.
 */
package de.melravo.android.firealert.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CreateManager {

    public static SharedPreferences createSharedPreferences( Context mContext,
        SharedPreferences myPrefs ) {

        if ( myPrefs == null ) {
            myPrefs = PreferenceManager.getDefaultSharedPreferences( mContext );
        }
        return myPrefs;
    }
}
