/*
 * A settings row that, when tapped, calls CopyRingtones.storeRingtones with the preference's
 * context.
 */
package de.melravo.android.firealert.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import de.melravo.android.firealert.util.CopyRingtones;

public class FireAlertCopyRingtonePreference extends Preference {

	public FireAlertCopyRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FireAlertCopyRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FireAlertCopyRingtonePreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onClick() {
		// The base click, which runs any click listener or intent, happens only after
		// storeRingtones returns.
		new CopyRingtones().storeRingtones(getContext());
		super.onClick();
	}

}
