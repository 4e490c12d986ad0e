/*
 * A checkbox setting that turns the app's SMS and MMS receiver components on or off through the
 * package manager and passes the new state to the widget. onClick lets the base class toggle the
 * box first, then acts on the new checked state. enableApp and disableApp are static and can be
 * called without a preference instance. Each of them first refreshes the shared package-manager
 * and component fields from the given context.
 */
package de.melravo.android.firealert.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import de.melravo.android.firealert.FireAlertMMSReceiver;
import de.melravo.android.firealert.FireAlertSMSReceiver;
import de.melravo.android.firealert.FireAlertWidget;

public class FireAlertAppEnablePreference extends CheckBoxPreference {
	
	/**
	 * Static fields that each enable or disable call overwrites, so they hold values from
	 * whichever context was used last.
	 */
	private static PackageManager myPackageManager;
	private static ComponentName myComponentNameSMS, myComponentNameMMS;

	public FireAlertAppEnablePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FireAlertAppEnablePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FireAlertAppEnablePreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onClick() {
		// The base click toggles and stores the checked value, so isChecked below already gives
		// the user's new choice.
		super.onClick();
		if(isChecked()) {
			enableApp(getContext());
			FireAlertWidget.updateAppWidgetEnableDisable(getContext(), true);
		} else {
			disableApp(getContext());
			FireAlertWidget.updateAppWidgetEnableDisable(getContext(), false);
		}
	}
	
	private static void getReceiverComponents(Context myContext) {
		myPackageManager = myContext.getPackageManager();
		myComponentNameSMS = new ComponentName(myContext, FireAlertSMSReceiver.class);
		myComponentNameMMS = new ComponentName(myContext, FireAlertMMSReceiver.class);
	}
	
	public static void enableApp(Context myContext) {
		getReceiverComponents(myContext);
		// DEFAULT puts each receiver back to the state its manifest declares instead of forcing it
		// on. DONT_KILL_APP keeps the running process alive after the change.
		myPackageManager.setComponentEnabledSetting(myComponentNameSMS, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		myPackageManager.setComponentEnabledSetting(myComponentNameMMS, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}
	
	public static void disableApp(Context myContext) {
		getReceiverComponents(myContext);
		myPackageManager.setComponentEnabledSetting(myComponentNameSMS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		myPackageManager.setComponentEnabledSetting(myComponentNameMMS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
