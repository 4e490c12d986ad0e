/*
 * Shows the stored alert state on a home-screen widget and steps that state forward when the
 * widget is tapped. A tap sends a WIDGET_CLICKED broadcast to onReceive. updateAppWidget then
 * advances the stored enabled flag and volume mode according to the widget mode preference, and
 * setWidgetState picks which state to draw. refreshWidget rebuilds the views and attaches the
 * click broadcast again. The public static update methods let other code redraw the widget after
 * one preference changes, pairing the new value with the other one read from storage.
 */
package de.melravo.android.firealert;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import de.melravo.android.firealert.preferences.FireAlertAppEnablePreference;
import de.melravo.android.firealert.util.CreateManager;

public class FireAlertWidget extends AppWidgetProvider {

	/**
	 * Action of the broadcast that every redraw attaches to the widget; onReceive treats it as a
	 * tap.
	 */
	public static final String WIDGET_CLICKED = "de.melravo.android.firealert.WIDGET_CLICKED";
	
	/**
	 * Values of the widget mode preference: mode 1 cycles only through the volume modes, while
	 * mode 2 also includes a disabled step.
	 */
	private static final int WIDGET_MODE_SILENT_QUIET_ACTIVE = 1;
	private static final int WIDGET_MODE_DISABLED_SILENT_QUIET_ACTIVE = 2;
	
	/**
	 * Volume-mode characters as stored in preferences; this class draws STATE_DISABLED but never
	 * stores it as a volume mode.
	 */
	private static final char STATE_DISABLED = '0';
	private static final char STATE_SILENT = '1';
	private static final char STATE_QUIET = '2';
	private static final char STATE_NORMAL = '3';

	/**
	 * Shared by all the accessors below, each of which first passes it through
	 * CreateManager.createSharedPreferences and keeps the result.
	 */
	private static SharedPreferences mySharedPreference = null;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Plain updates only redraw from the stored settings and change nothing.
		updateAppWidget (context, false);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action goes to the base class, which dispatches it to onUpdate and the other
		// callbacks.
		if(intent.getAction().equals(WIDGET_CLICKED)) {
			updateAppWidget(context, true);
	      } else {
	         super.onReceive(context, intent);
	      }
	}

	
	/**
	 * Updates the widget after the enabled setting has changed
	 */
	public static void updateAppWidgetEnableDisable(Context context, boolean settingValue){
		setWidgetState(context, settingValue, getVolumeModeSetting(context) );
	}
	
	/**
	 * Pairs the new volume mode with the stored enabled flag before redrawing.
	 */
	public static void updateAppWidgetVolumeMode(Context context, char settingValue){
		setWidgetState(context, getEnabledSetting(context), settingValue);
	}
	

	/**
	 * For mode 2, one tap does this: if enabled with volume '3', the app is disabled; the next tap
	 * re-enables it and sets volume '1'; later taps move '1' to '2' to '3'. An unknown widget mode
	 * or volume character changes nothing, and the widget is only redrawn.
	 */
	public static void updateAppWidget (Context context, boolean onWidgetClicked) {
		boolean fireAlertEnabledDisabled = getEnabledSetting(context);
		char fireAlertVolumeMode = getVolumeModeSetting(context);

		if (onWidgetClicked){
		
			switch (getWidgetModeSetting(context)) {
				case WIDGET_MODE_DISABLED_SILENT_QUIET_ACTIVE :
					// Defaults to enabled so that the silent and quiet steps are never drawn as
					// disabled.
					fireAlertEnabledDisabled = true;
					if(!getEnabledSetting(context)){
						fireAlertEnabledDisabled = setEnabledSetting(context, true);
						fireAlertVolumeMode = setVolumeModeSetting(context, STATE_SILENT);
					}
					else {
						switch (getVolumeModeSetting(context)) {
							case STATE_SILENT : fireAlertVolumeMode = setVolumeModeSetting(context, STATE_QUIET);
								break;
							case STATE_QUIET : fireAlertVolumeMode = setVolumeModeSetting(context, STATE_NORMAL);
								break;
							// The volume mode stays normal here, and re-enabling later resets it
							// to silent through the branch above.
							case STATE_NORMAL : fireAlertEnabledDisabled = setEnabledSetting(context, false);
								break;
						}
					}
					break;
					
				// Forced true only locally and not persisted; in this mode setWidgetState ignores
				// the flag anyway.
				case WIDGET_MODE_SILENT_QUIET_ACTIVE : fireAlertEnabledDisabled = true;
					switch (getVolumeModeSetting(context)) {
						case STATE_SILENT : fireAlertVolumeMode = setVolumeModeSetting(context, STATE_QUIET);
							break;
						case STATE_QUIET : fireAlertVolumeMode = setVolumeModeSetting(context, STATE_NORMAL);
							break;
						case STATE_NORMAL : fireAlertVolumeMode = setVolumeModeSetting(context, STATE_SILENT);
							break;
					}
					break;
					
			}
		}
		
		setWidgetState(context, fireAlertEnabledDisabled, fireAlertVolumeMode);

	}
	
	
	private static void setWidgetState (Context context, boolean fireAlertEnabledDisabled, char fireAlertVolumeMode) {

		// The disabled look appears only in mode 2; in mode 1 a disabled app still shows its
		// volume mode.
		if (!fireAlertEnabledDisabled && getWidgetModeSetting(context) == WIDGET_MODE_DISABLED_SILENT_QUIET_ACTIVE) refreshWidget (context, STATE_DISABLED);
		
		else refreshWidget (context, fireAlertVolumeMode);
		
	}
	
	
	private static void refreshWidget (Context context, char state) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
		
		// A state character that matches no case leaves the layout's default image and text.
		switch (state) {
		  
			case STATE_DISABLED : updateViews.setImageViewResource(R.id.WidgetImage, R.drawable.ic_luncher_firealert_grey);
								  updateViews.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_disabled));
								  break;
	  
			case STATE_SILENT : updateViews.setImageViewResource(R.id.WidgetImage, R.drawable.ic_luncher_firealert_blue);
							    updateViews.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_silent));
							    break;
		
			case STATE_QUIET : updateViews.setImageViewResource(R.id.WidgetImage, R.drawable.ic_luncher_firealert_orange);
						       updateViews.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_quiet));
						       break;
	  
			case STATE_NORMAL : updateViews.setImageViewResource(R.id.WidgetImage, R.drawable.ic_luncher_firealert);
						        updateViews.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_active));
						        break;
		}

		ComponentName thisWidget = new ComponentName(context, FireAlertWidget.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		Intent clickIntent = new Intent(WIDGET_CLICKED);

		// Every widget instance shares this one broadcast, which has only an action and request
		// code 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);

		updateViews.setOnClickPendingIntent(R.id.WidgetLayout, pendingIntent);

		// Updating by ComponentName pushes these same views to every instance of this provider.
		manager.updateAppWidget(thisWidget, updateViews);
	}
	
	

	private static boolean getEnabledSetting (Context context) {
		mySharedPreference = CreateManager.createSharedPreferences (context, mySharedPreference);
		return mySharedPreference.getBoolean(context.getString(R.string.preference_app_enable_key), false);
	}
	
	
	public static boolean setEnabledSetting (Context context, boolean value) {
		mySharedPreference = CreateManager.createSharedPreferences (context, mySharedPreference);
		// The app is switched on or off before the preference is written.
		if (value) FireAlertAppEnablePreference.enableApp(context);
		else FireAlertAppEnablePreference.disableApp(context);
		// commit writes synchronously, so reads that follow see the new value.
		mySharedPreference.edit().putBoolean(context.getString(R.string.preference_app_enable_key), value).commit();
		return value;
	}
	
	
	private static char getVolumeModeSetting (Context context) {
		mySharedPreference = CreateManager.createSharedPreferences (context, mySharedPreference);
		// An unset volume mode reads as STATE_NORMAL, and only the first character of the stored
		// string is used.
		return mySharedPreference.getString(context.getString(R.string.preference_volume_mode_key), String.valueOf(STATE_NORMAL)).charAt(0);
	}
	
	
	public static char setVolumeModeSetting (Context context, char value) {
		mySharedPreference = CreateManager.createSharedPreferences (context, mySharedPreference);
		mySharedPreference.edit().putString(context.getString(R.string.preference_volume_mode_key), String.valueOf(value)).commit();
		return value;
	}

	
	private static int getWidgetModeSetting (Context context) {
		mySharedPreference = CreateManager.createSharedPreferences (context, mySharedPreference);
		// The stored string must be a decimal integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(mySharedPreference.getString(context.getString(R.string.preference_widget_mode_key), context.getString(R.string.preference_widget_mode_default)));
	}
	
}
