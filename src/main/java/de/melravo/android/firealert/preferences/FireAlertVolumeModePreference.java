/*
 * A list setting for the alert volume mode whose summary joins the chosen entry with a localized
 * explanation. The mode is the first character of the stored value: '1' silent, '2' quiet, '3'
 * normal. getCustomSummary builds that text and also sends the mode to the widget, and being
 * static it can run without an instance.
 */
package de.melravo.android.firealert.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import de.melravo.android.firealert.FireAlertWidget;
import de.melravo.android.firealert.R;

public class FireAlertVolumeModePreference extends ListPreference {

	public static final char NORMAL = '3';
	public static final char QUIET = '2';
	public static final char SILENT = '1';
	private final Context mContext;

	public FireAlertVolumeModePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FireAlertVolumeModePreference(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// The base class has already stored the choice, so getValue returns it. Only its first
			// character counts, so "3" and "30" both read as normal.
			setSummary(getCustomSummary(mContext, getEntry().toString(),
					getValue().charAt(0)));
		}
	}

	public static String getCustomSummary(Context mContext, String entry,
			char value) {
		StringBuilder sb = new StringBuilder();

		sb.append(entry + " - ");
		// Add the localized long text to the output
		switch (value) {
		case SILENT:
			sb.append(mContext
					.getString(R.string.preference_volume_mode_silent_summary));
			FireAlertWidget.updateAppWidgetVolumeMode(mContext, SILENT);
			break;
		case QUIET:
			sb.append(mContext
					.getString(R.string.preference_volume_mode_quiet_summary));
			FireAlertWidget.updateAppWidgetVolumeMode(mContext, QUIET);
			break;
		case NORMAL:
			sb.append(mContext
					.getString(R.string.preference_volume_mode_normal_summary));
			FireAlertWidget.updateAppWidgetVolumeMode(mContext, NORMAL);
			break;
		// Any other character adds no explanation and leaves the widget unchanged, so the result
		// is just the entry followed by " - ".
		default:
			break;
		}
		return sb.toString();
	}
}
