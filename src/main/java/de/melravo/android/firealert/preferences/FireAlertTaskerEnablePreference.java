/*
 * A checkbox setting that turns the FireAlertTaskerReceiver component on or off to match its
 * checked state. The state is applied each time the preference is attached to its activity as well
 * as after each click, so the component follows the box whenever the settings screen opens. The
 * static enable and disable methods first refresh the shared package-manager and component fields
 * from the given context.
 */
package de.melravo.android.firealert.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import de.melravo.android.firealert.FireAlertTaskerReceiver;

public class FireAlertTaskerEnablePreference extends CheckBoxPreference {
	
	private static PackageManager myPackageManager;
	private static ComponentName myComponentNameTasker;
	
	public FireAlertTaskerEnablePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FireAlertTaskerEnablePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FireAlertTaskerEnablePreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		checkStatus();
	}
	
	@Override
	protected void onClick() {
		// The base click toggles and stores the value first, so checkStatus sees the new state.
		super.onClick();
		checkStatus();
	}
	
	private void checkStatus() {
		if(isChecked()) {
			enableTasker(getContext());
		} else {
			disableTasker(getContext());
		}
	}
	
	private static void getReceiverComponents(Context myContext) {
		myPackageManager = myContext.getPackageManager();
		myComponentNameTasker = new ComponentName(myContext, FireAlertTaskerReceiver.class);
	}
	
	public static void enableTasker(Context myContext) {
		getReceiverComponents(myContext);
		// DEFAULT defers to the enabled state declared in the manifest. DONT_KILL_APP keeps the
		// process running.
		myPackageManager.setComponentEnabledSetting(myComponentNameTasker, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}
	
	public static void disableTasker(Context myContext) {
		getReceiverComponents(myContext);
		myPackageManager.setComponentEnabledSetting(myComponentNameTasker, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
