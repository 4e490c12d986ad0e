/*
 * Backs a list with an in-memory List of FireAlertSMSMessageObject. Each row is built as a
 * FireAlertSMSMessageAdapterView coloured by the BackgroundColor passed to the constructor.
 */
package de.melravo.android.firealert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.melravo.android.firealert.util.BackgroundColor;

import java.util.List;

/*
*	--------------------------------------------------------------------------
*	Adapter for the message list
*	--------------------------------------------------------------------------
*/
public class FireAlertSMSMessageAdapter extends BaseAdapter 
{
	private Context mContext;
	private List<FireAlertSMSMessageObject> listSMSMessage;
	private BackgroundColor bgColor;		

	public FireAlertSMSMessageAdapter(Context mContext, List<FireAlertSMSMessageObject> listSMSMessage, BackgroundColor bgColor) 
	{
		this.mContext = mContext;
		this.listSMSMessage = listSMSMessage;	
		this.bgColor = bgColor;
	}

	public int getCount() 
	{
		return listSMSMessage.size();
	}

	public Object getItem(int position) 
	{
		return listSMSMessage.get(position);
	}

	public long getItemId(int position) 
	{
		// The row position itself serves as the id, not the message's dbId.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		FireAlertSMSMessageObject listElement = listSMSMessage.get(position);
			
		// A new row view is built on every call from the element at this position and the shared
		// background colour.
		return new FireAlertSMSMessageAdapterView(mContext, listElement, bgColor);
	}
}
