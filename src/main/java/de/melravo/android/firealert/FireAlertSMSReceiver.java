/*
 * Handles incoming SMS broadcasts by joining the parts of each message and testing it against up
 * to five triggers from shared preferences, in order from 1 to 5. The first trigger that matches
 * decides the outcome: the message is stored through the content provider, the alert activity is
 * started, and, if the block setting is on, the broadcast is aborted. onReceive stores the
 * context, preferences, log flag and optional log writer in fields, and the helper methods read
 * them, so they are only valid during the onReceive call that set them. When logging is enabled,
 * each trigger test writes its inputs to a log file, which is closed at the end of onReceive.
 */
package de.melravo.android.firealert;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.util.CreateManager;
import de.melravo.android.firealert.util.MessageExport;
import de.melravo.android.firealert.util.Trigger;

import java.io.FileWriter;

/*	
 *	--------------------------------------------------------------------------
 *	Static Receiver for broadcasted SMS
 * 	--------------------------------------------------------------------------
 */
public class FireAlertSMSReceiver extends BroadcastReceiver 
{				
	/**
	 * A message body that starts with this prefix never matches any trigger.
	 */
	private static final String 		SPRINT_VOICE_MESSAGE = "//ANDROID:";
	
	/**
	 * Values of a trigger's search preference: look in the message body, in the sender, or in
	 * both.
	 */
	private static final String 		TRIGGER_SEARCH_MESSAGE = "message";
	private static final String 		TRIGGER_SEARCH_SENDER = "sender";
	private static final String 		TRIGGER_SEARCH_SENDER_MESSAGE = "both";
	
	private SharedPreferences mySharedPreference		= null;
	
	private Context mContext;
	
	/**
	 * Opened in onReceive only when logging is enabled; the helpers check it for null before
	 * writing.
	 */
	private FileWriter writer;
	
	private boolean log = false;
	
	@Override
	public void onReceive( Context mContext, Intent intent ) 
	{   
		this.mContext = mContext;
						
		String mOriginatingAddress = "";
		String mMessageBody = "";
		String mMessageClass = "";
		long   mTimestamp = 0;
		
		Bundle extras = intent.getExtras();
		
		if ( extras != null ) 
		{
			mySharedPreference = CreateManager.createSharedPreferences( mContext, mySharedPreference );
		
			log = mySharedPreference.getBoolean( mContext.getString( R.string.preference_log_key ), Boolean.parseBoolean( mContext.getString( R.string.preference_log_default ) ) );
			
			boolean blockSMS = mySharedPreference.getBoolean( mContext.getString( R.string.preference_block_sms_key ), Boolean.parseBoolean( mContext.getString( R.string.preference_block_sms_default ) ) );
			
			Object[] pdus = (Object[]) extras.get( "pdus" );
			
			if( log )
				writer = MessageExport.openLogFile( "SMS" );
			
			SmsMessageBridge[] message = new SmsMessageBridge[ pdus.length ];
			
			for ( int i = 0; i < pdus.length; i++ ) 
			{     
					// Each pdus entry is one raw part of a possibly multi-part SMS, decoded
					// through SmsMessageBridge.
					message[i] = SmsMessageBridge.INSTANCE.createFromPdu( (byte[]) pdus[i] );
										
					mOriginatingAddress = message[i].getOriginatingAddress();
					// Bodies are joined in part order, while sender, timestamp and message class
					// are overwritten each pass and so end up with the values from the last part.
					mMessageBody		= mMessageBody + message[i].getMessageBody();
					mTimestamp			= message[i].getTimestampMillis();
					mMessageClass		= message[i].getMessageClass();
			}
			
			// Carriage returns are removed before matching and storing, so "A\r\nB" becomes
			// "A\nB".
			mMessageBody	= mMessageBody.replace("\r", "");           

			// Each trigger passes its text, which defaults to empty and so never matches, and its
			// search mode; the else-if chain lets at most one trigger fire per message.
			if (isMatch( mOriginatingAddress, mMessageBody, mySharedPreference.getString( mContext.getString( R.string.preference_trigger1_text_key ), "" ), mySharedPreference.getString( mContext.getString( R.string.preference_trigger1_search_key ), mContext.getString( R.string.preference_trigger_search_default ) ), mMessageClass ))
			{
				storeMessageToDb( mOriginatingAddress, mMessageBody, mTimestamp, Trigger.TRIGGER_1 );
				
				startAlertActivity( mMessageBody, Trigger.TRIGGER_1 );
				
				blockSMS( blockSMS );				
			}
			else if (isMatch( mOriginatingAddress, mMessageBody, mySharedPreference.getString( mContext.getString( R.string.preference_trigger2_text_key ), "" ), mySharedPreference.getString( mContext.getString( R.string.preference_trigger2_search_key ), mContext.getString( R.string.preference_trigger_search_default ) ), mMessageClass ))
			{					
				storeMessageToDb( mOriginatingAddress, mMessageBody, mTimestamp, Trigger.TRIGGER_2 );
				
				startAlertActivity( mMessageBody, Trigger.TRIGGER_2 );
				
				blockSMS( blockSMS );					
			}
			else if (isMatch( mOriginatingAddress, mMessageBody, mySharedPreference.getString( mContext.getString( R.string.preference_trigger3_text_key ), "" ), mySharedPreference.getString( mContext.getString( R.string.preference_trigger3_search_key ), mContext.getString( R.string.preference_trigger_search_default ) ), mMessageClass ))
			{					
				storeMessageToDb( mOriginatingAddress, mMessageBody, mTimestamp, Trigger.TRIGGER_3 );
				
				startAlertActivity( mMessageBody, Trigger.TRIGGER_3 );
				
				blockSMS( blockSMS );	
			}
			else if (isMatch( mOriginatingAddress, mMessageBody, mySharedPreference.getString( mContext.getString( R.string.preference_trigger4_text_key ), "" ), mySharedPreference.getString( mContext.getString( R.string.preference_trigger4_search_key ), mContext.getString( R.string.preference_trigger_search_default ) ), mMessageClass ))
			{					
				storeMessageToDb( mOriginatingAddress, mMessageBody, mTimestamp, Trigger.TRIGGER_4 );
				
				startAlertActivity( mMessageBody, Trigger.TRIGGER_4 );
				
				blockSMS( blockSMS );	
			}
			else if (isMatch( mOriginatingAddress, mMessageBody, mySharedPreference.getString( mContext.getString( R.string.preference_trigger5_text_key ), "" ), mySharedPreference.getString( mContext.getString( R.string.preference_trigger5_search_key ), mContext.getString( R.string.preference_trigger_search_default ) ), mMessageClass ))
			{					
				storeMessageToDb( mOriginatingAddress, mMessageBody, mTimestamp, Trigger.TRIGGER_5 );
				
				startAlertActivity( mMessageBody, Trigger.TRIGGER_5 );
				
				blockSMS( blockSMS );	
			}
			
			// The log file is closed whether or not a trigger matched.
			if( log && writer != null )
				MessageExport.closeLogFile( writer );
		}
	}
	
	/*
	* 	------------------------------------------------------------------------
	* 	Prüfen auf Trigger
	* 	------------------------------------------------------------------------	
	*/	
	private boolean isMatch( String mOriginatingAddress, String mMessageBody, String triggerText, String triggerSearch, String mMessageClass )
	{
		// Logs the raw inputs, then compares normalised copies: lowercase, with ä, ö, ü and ß
		// spelled as ae, oe, ue and ss, and newlines turned into spaces. Matching is a plain
		// substring search in the sender, the body or either one, depending on triggerSearch. For
		// example, trigger "Übung" becomes "uebung", and the body "Heute ÜBUNG\nAlarm" becomes
		// "heute uebung alarm", which contains it. An empty or blank trigger, or a search mode
		// other than the three constants, returns false.
		boolean returnValue = false;
		
		if( log && writer != null )
		{
			MessageExport.writeLogFile( writer, "Sender", mOriginatingAddress );
			MessageExport.writeLogFile( writer, "Message", mMessageBody );
			MessageExport.writeLogFile( writer, "Class", mMessageClass );
			MessageExport.writeLogFile( writer, "Trigger", triggerText );
			MessageExport.writeLogFile( writer, "Search", triggerSearch );
		}
				
		// A null sender or body, or a body with the excluded prefix, skips matching and returns
		// false.
		if( mOriginatingAddress != null && mMessageBody != null && !mMessageBody.startsWith(SPRINT_VOICE_MESSAGE) )
		{
			CharSequence mTriggerTextCompare = triggerText.trim();
			
			if( !TextUtils.isEmpty( mTriggerTextCompare ) )
			{		
				String wOriginatingAddress = mOriginatingAddress.toLowerCase().replace( "\u00e4", "ae" ).replace( "\u00f6", "oe" ).replace( "\u00fc", "ue" ).replace( "\u00df", "ss" ).replace( "\n", " " );
				String wMessageBody = mMessageBody.toLowerCase().replace( "\u00e4", "ae" ).replace( "\u00f6", "oe" ).replace( "\u00fc", "ue" ).replace( "\u00df", "ss" ).replace( "\n", " " );
				// The trigger is trimmed after normalising, so leading or trailing spaces in the
				// setting do not block a match.
				String wTriggerText = triggerText.toLowerCase().replace( "\u00e4", "ae" ).replace( "\u00f6", "oe" ).replace( "\u00fc", "ue" ).replace( "\u00df", "ss" ).replace( "\n", " " ).trim();
						
				if( log && writer != null )
				{
					MessageExport.writeLogFile( writer, "SenderC", wOriginatingAddress );
					MessageExport.writeLogFile( writer, "MessageC", wMessageBody );
					MessageExport.writeLogFile( writer, "TriggerC", wTriggerText );
				}
				
				if( triggerSearch.equals( TRIGGER_SEARCH_SENDER ) && wOriginatingAddress.indexOf( wTriggerText ) != -1 )
					returnValue = true; 
				else if( triggerSearch.equals( TRIGGER_SEARCH_MESSAGE ) && wMessageBody.indexOf( wTriggerText ) != -1 )
					returnValue = true;
				else if( triggerSearch.equals( TRIGGER_SEARCH_SENDER_MESSAGE ) && ( wOriginatingAddress.indexOf( wTriggerText ) != -1 || wMessageBody.indexOf( wTriggerText ) != -1 ) )
					returnValue = true;
			}
		}
		
		return returnValue;
	}
	
	/*
	* 	------------------------------------------------------------------------
	* 	Store Message to DB
	* 	------------------------------------------------------------------------	
	*/
	private void storeMessageToDb( String mOriginatingAddress, String mMessageBody, long messageTimestamp, Trigger trigger )
	{		
		// When the timestamp preference is on, the receive time replaces the time reported by the
		// SMS.
		if( mySharedPreference.getBoolean( mContext.getString( R.string.preference_timestamp_key ), Boolean.parseBoolean( mContext.getString( R.string.preference_timestamp_default ) ) ) )
			messageTimestamp = System.currentTimeMillis();
		
		ContentValues values = new ContentValues();
		values.put( MessageContract.MessageEntry.COLUMN_NAME_SENDER, mOriginatingAddress );
		values.put( MessageContract.MessageEntry.COLUMN_NAME_MESSAGE, mMessageBody );
		values.put( MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME, messageTimestamp );
		// The trigger is stored by its toString form in its own column.
		values.put( MessageContract.MessageEntry.COLUMN_NAME_TRIGGER, trigger.toString() );
		
		mContext.getContentResolver().insert( MessageContract.CONTENT_URI, values );
	}
	
	/*
	* 	------------------------------------------------------------------------
	* 	Definiere die Alert Activity
	* 	------------------------------------------------------------------------	
	*/	
	private void startAlertActivity( String mDisplayMessageBody, Trigger trigger )
	{			        	   
		FireAlertAlertActivity.startActivity( mContext, mDisplayMessageBody, trigger );
	}
	
	/*
	* 	------------------------------------------------------------------------
	* 	Block Aktion
	* 	------------------------------------------------------------------------	
	*/	
	private void blockSMS( boolean blockSMS )
	{
		if( blockSMS )
		{
			if( log && writer != null )
				MessageExport.writeLogFile( writer, "Block", "Message is blocked!" );
			
			// abortBroadcast stops receivers of lower priority from getting this ordered
			// broadcast, which is how the SMS is kept from other apps.
			abortBroadcast();
		}
	}
}
