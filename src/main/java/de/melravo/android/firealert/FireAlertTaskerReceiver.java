/*
 * Lets another app switch alerting on or off and set the volume mode through a broadcast whose
 * extras hold a string under "MODE". The recognised values "enable", "disable", "silent", "quiet"
 * and "normal" are applied through FireAlertWidget.
 */
package de.melravo.android.firealert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.melravo.android.firealert.preferences.FireAlertVolumeModePreference;

public class FireAlertTaskerReceiver extends BroadcastReceiver
{
	private static final String TASKER_INTENT = "de.melravo.android.firealert.TASKER";
	private static final String TASKER_INTENT_MODE = "MODE";
	private static final String TASKER_INTENT_MODE_DISABLED = "disable";
	private static final String TASKER_INTENT_MODE_ENABLED = "enable";
	private static final String TASKER_INTENT_MODE_SILENT = "silent";
	private static final String TASKER_INTENT_MODE_QUIET = "quiet";
	private static final String TASKER_INTENT_MODE_NORMAL = "normal";
	
	@Override
	public void onReceive( Context context, Intent intent ) 
	{	
		Bundle extras = intent.getExtras();
		
		if( extras != null )
		{
			// Extras without a MODE string are ignored.
			String mode = extras.getString( TASKER_INTENT_MODE );
			
			if( mode != null )
			{
				// The comparison is case-sensitive, so "Enable" matches none of the branches and
				// changes no setting.
				if( mode.equals( TASKER_INTENT_MODE_ENABLED ) )
					FireAlertWidget.setEnabledSetting( context, true );
				else if( mode.equals( TASKER_INTENT_MODE_DISABLED ) )
					FireAlertWidget.setEnabledSetting( context, false );
				else if( mode.equals( TASKER_INTENT_MODE_SILENT ) )
					FireAlertWidget.setVolumeModeSetting( context, FireAlertVolumeModePreference.SILENT );
				else if( mode.equals( TASKER_INTENT_MODE_QUIET ) )
					FireAlertWidget.setVolumeModeSetting( context, FireAlertVolumeModePreference.QUIET );
				else if( mode.equals( TASKER_INTENT_MODE_NORMAL ) )
					FireAlertWidget.setVolumeModeSetting( context, FireAlertVolumeModePreference.NORMAL );
				
				// The widget is refreshed for every non-null mode, including values that matched
				// no branch.
				FireAlertWidget.updateAppWidget( context, false );
			}
		}
	}
}
