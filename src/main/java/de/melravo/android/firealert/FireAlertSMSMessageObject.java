/*
 * Holds one received message: sender, body, timestamp in milliseconds, the Trigger that matched it
 * and its database key, with a getter and setter for each. Instances compare by timestamp, so
 * sorting a list of them puts older messages first.
 */
package de.melravo.android.firealert;

import de.melravo.android.firealert.util.Trigger;

/*	
 *	--------------------------------------------------------------------------
 *	Class object for every received message
 * 	--------------------------------------------------------------------------
 */
public class FireAlertSMSMessageObject implements Comparable<FireAlertSMSMessageObject>
{		
	private String senderAdress;								//Sender Inhalt
	private String messageBody;									//Message Inhalt
	private long messageTimestamp;								//Zeitstempel 
    private Trigger triggerType;								//Trigger, der die Nachricht ausgelöst hat
    private int dbId;											//Eindeutiger Primärschlüssel 
	  
	public FireAlertSMSMessageObject( String senderAdress, String messageBody, long messageTimestamp, Trigger triggerType, int dbId )
	{
		this.senderAdress = senderAdress;
		this.messageBody = messageBody;
		this.messageTimestamp = messageTimestamp;
		this.triggerType = triggerType;
		this.dbId = dbId;
	}
	  
	public String getSenderAdress() 
	{
		return senderAdress;
	}
	  
	public void setSenderAdress( String senderAdress ) 
	{
		this.senderAdress = senderAdress;
	}

	public String getMessageBody() 
	{
		return messageBody;
	}

	public void setMessageBody( String messageBody ) 
	{
		this.messageBody = messageBody;
	}

	public long getMessageTimestamp() 
	{
		return messageTimestamp;
	}

	public void setMessageTimestamp( long messageTimestamp ) 
	{
		this.messageTimestamp = messageTimestamp;
	}

	public Trigger getTriggerType() 
	{
		return triggerType;
	}

	public void setTriggerType( Trigger triggerType ) 
	{
		this.triggerType = triggerType;
	}

	public int getDbId() 
	{
		return dbId;
	}

	public void setDbId( int dbId ) 
	{
		this.dbId = dbId;
	}

	public int compareTo( FireAlertSMSMessageObject alertSMSMessage ) 
	{
		// Ascending by timestamp: a message at 1000 compared with one at 2000 gives a negative
		// result, so it sorts first; equal timestamps give 0.
		return Long.valueOf(messageTimestamp).compareTo(Long.valueOf(alertSMSMessage.messageTimestamp));
	}
}
