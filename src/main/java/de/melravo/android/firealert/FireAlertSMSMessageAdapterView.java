/*
 * Builds one message row by inflating listview01_row into a vertical LinearLayout and filling its
 * sender, message and timestamp text. Colours come from the given BackgroundColor, and the
 * trigger-colour text takes the colour of the message's Trigger. The message object is kept as the
 * view's tag.
 */
package de.melravo.android.firealert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melravo.android.firealert.util.BackgroundColor;

import java.sql.Date;

/*	
 *	--------------------------------------------------------------------------
 *	Message list entry (custom view)
 * 	--------------------------------------------------------------------------
 */
@SuppressLint("ViewConstructor")
public class FireAlertSMSMessageAdapterView extends LinearLayout 
{
	public FireAlertSMSMessageAdapterView(Context mContext, FireAlertSMSMessageObject listElement, BackgroundColor bgColor)
	{
		super(mContext);
		
		this.setOrientation( VERTICAL );
		this.setTag( listElement );			
						
		// The inflated row is added as this layout's only child at the end; its colours are all
		// set before that.
		View v = inflate( mContext, R.layout.listview01_row, null );
		v.setBackgroundColor( bgColor.getBackgroundColor( bgColor ) );
		
		TextView tvSender = (TextView)v.findViewById(R.id.tvSender);
		tvSender.setText( listElement.getSenderAdress() );
		tvSender.setTextColor( bgColor.getTextColor( bgColor ) );
		
		TextView tvMessage = (TextView)v.findViewById(R.id.tvMessage);
		tvMessage.setText( listElement.getMessageBody() );
		tvMessage.setTextColor( bgColor.getTextColor( bgColor ) );
		
		TextView tvSent = (TextView)v.findViewById(R.id.tvSent);
		tvSent.setTextColor( bgColor.getTextColor( bgColor ) );
		
		TextView tvTimestamp = (TextView)v.findViewById(R.id.tvTimestamp);
		
		// The timestamp is shown as the device's locale date format, a space, then the locale time
		// format, both taken from the same millisecond value.
		tvTimestamp.setText( DateFormat.getDateFormat(mContext).format(new Date(listElement.getMessageTimestamp())) + " " + DateFormat.getTimeFormat(mContext).format(new Date(listElement.getMessageTimestamp())) );
		tvTimestamp.setTextColor( bgColor.getTextColor( bgColor ) );
		
		TextView tvColor = (TextView)v.findViewById(R.id.triggerColor);
		// Only the text colour of the trigger field is set here, using the colour its Trigger
		// reports.
		tvColor.setTextColor( listElement.getTriggerType().getColor( listElement.getTriggerType() ) );	
		
		addView(v);			
	}
}
