package de.melravo.android.firealert.preferences;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import de.melravo.android.firealert.R;

/**
 * Settings screen built from res/xml/preferences.xml.
 */
public class FireAlertMainPreferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// The volume mode's summary is set on opening; FireAlertVolumeModePreference keeps it up
		// to date after that.
		ListPreference volumeMode = (ListPreference) findPreference(getString(R.string.preference_volume_mode_key));
		volumeMode.setSummary(FireAlertVolumeModePreference.getCustomSummary(this,
				String.valueOf(volumeMode.getEntry()), volumeMode.getValue().charAt(0)));
	}
}
