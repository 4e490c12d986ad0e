/*
 * Binds message rows from a database cursor and then restyles each row. Background and text
 * colours come from the current BackgroundColor, the sent time is shown with the device's date and
 * time formats, and the trigger column colours a marker view.
 */
package de.melravo.android.firealert.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import de.melravo.android.firealert.R;
import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.util.BackgroundColor;
import de.melravo.android.firealert.util.Trigger;

import java.sql.Date;

public class ItemListCursorAdapter extends SimpleCursorAdapter{
	
	
	private BackgroundColor bgColor;
	
	public ItemListCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags,
			BackgroundColor bgColor) {
		super(context, layout, c, from, to, flags);
		
		this.bgColor = bgColor;
	}
	
	/**
	 * Applies only when rows are bound again; rows already on screen keep their colours until
	 * then.
	 */
	public void changeBackgroundColor(BackgroundColor bgColor){
		this.bgColor = bgColor;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base class fills the mapped columns first, and the styling below then overrides
		// colours and the timestamp text.
		super.bindView(view, context, cursor);
		
		view.setBackgroundColor(bgColor.getBackgroundColor(bgColor));
		TextView tvSender = (TextView) view.findViewById(R.id.tvSender);
		tvSender.setTextColor(bgColor.getTextColor(bgColor));
		
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setTextColor(bgColor.getTextColor(bgColor));
		
		// Milliseconds since the epoch, formatted below as the date, a space, and the time, each
		// in the user's locale format.
		long sentTime = cursor.getLong(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME));
		
		TextView tvSent = (TextView) view.findViewById(R.id.tvSent);
		tvSent.setTextColor(bgColor.getTextColor(bgColor));
		
		TextView tvTimestamp = (TextView) view.findViewById(R.id.tvTimestamp);
		tvTimestamp.setText(DateFormat.getDateFormat(context).format(new Date(sentTime))
				   + " "
				   + DateFormat.getTimeFormat(context).format(new Date(sentTime)));
		tvTimestamp.setTextColor(bgColor.getTextColor(bgColor));
		
		// The stored trigger text must be a name that Trigger.valueOf accepts, otherwise binding
		// this row fails.
		Trigger trigger = Trigger.valueOf(cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_TRIGGER)));
		
		TextView tvColor = (TextView) view.findViewById(R.id.triggerColor);
		tvColor.setTextColor(trigger.getColor(trigger));
	}

}
