/*
 * A settings row that opens the alert screen with a fixed test message for one of five triggers.
 * The trigger is chosen by comparing the preference key against each trigger's test key. The
 * checks are separate ifs, so a key that matches none starts nothing, and a key equal to two test
 * keys would start two alerts. The base click runs afterwards, so attached listeners still fire.
 */
package de.melravo.android.firealert.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import de.melravo.android.firealert.FireAlertAlertActivity;
import de.melravo.android.firealert.R;
import de.melravo.android.firealert.util.Trigger;

public class FireAlertTestAlertPreference extends Preference {
	
	private Context mContext;

	public FireAlertTestAlertPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public FireAlertTestAlertPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FireAlertTestAlertPreference(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onClick() {
		// For example, the trigger-3 test key starts the alert with Trigger.TRIGGER_3 and the
		// shared test message text.
		if(getKey().equals(mContext.getString(R.string.preference_trigger1_test_key))) {
			FireAlertAlertActivity.startActivity(mContext, mContext.getString(R.string.preference_trigger_test_message), Trigger.TRIGGER_1);
		}
		if(getKey().equals(mContext.getString(R.string.preference_trigger2_test_key))) {
			FireAlertAlertActivity.startActivity(mContext, mContext.getString(R.string.preference_trigger_test_message), Trigger.TRIGGER_2);
		}
		if(getKey().equals(mContext.getString(R.string.preference_trigger3_test_key))) {
			FireAlertAlertActivity.startActivity(mContext, mContext.getString(R.string.preference_trigger_test_message), Trigger.TRIGGER_3);
		}
		if(getKey().equals(mContext.getString(R.string.preference_trigger4_test_key))) {
			FireAlertAlertActivity.startActivity(mContext, mContext.getString(R.string.preference_trigger_test_message), Trigger.TRIGGER_4);
		}
		if(getKey().equals(mContext.getString(R.string.preference_trigger5_test_key))) {
			FireAlertAlertActivity.startActivity(mContext, mContext.getString(R.string.preference_trigger_test_message), Trigger.TRIGGER_5);
		}
		super.onClick();
	}
}
