/*
 * A settings category header tinted with the color of the trigger it belongs to. onBindView sets
 * the background of the header's view and then lets the base class bind the title. getTriggerColor
 * picks the color by comparing the category key against the five trigger category keys in order,
 * and the first match wins.
 */
package de.melravo.android.firealert.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import de.melravo.android.firealert.R;
import de.melravo.android.firealert.util.Trigger;

public class FireAlertTriggerPreferenceCategory extends PreferenceCategory {
	
	private Context mContext;

	public FireAlertTriggerPreferenceCategory(Context context) {
		super(context);
		mContext = context;
	}

	public FireAlertTriggerPreferenceCategory(Context context,
		AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public FireAlertTriggerPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onBindView(View view) {
		// Applied on every bind. A key that matches no trigger gives 0, a fully transparent color,
		// so the header shows no tint.
		view.setBackgroundColor(getTriggerColor());
		super.onBindView(view);
	}
	
	private int getTriggerColor() {
		// Stays 0 when the key belongs to none of the five trigger categories.
		int triggerColor = 0;
		if(getKey().equals(mContext.getString(R.string.preference_trigger1_category_key))) {
			triggerColor = Trigger.TRIGGER_1.getColor(Trigger.TRIGGER_1);
		} else if(getKey().equals(mContext.getString(R.string.preference_trigger2_category_key))) {
			triggerColor = Trigger.TRIGGER_2.getColor(Trigger.TRIGGER_2);
		} else if(getKey().equals(mContext.getString(R.string.preference_trigger3_category_key))) {
			triggerColor = Trigger.TRIGGER_3.getColor(Trigger.TRIGGER_3);
		} else if(getKey().equals(mContext.getString(R.string.preference_trigger4_category_key))) {
			triggerColor = Trigger.TRIGGER_4.getColor(Trigger.TRIGGER_4);
		} else if(getKey().equals(mContext.getString(R.string.preference_trigger5_category_key))) {
			triggerColor = Trigger.TRIGGER_5.getColor(Trigger.TRIGGER_5);
		}
		return triggerColor;
	}
}
