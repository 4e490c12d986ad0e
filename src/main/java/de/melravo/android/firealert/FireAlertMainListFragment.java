/*
 * Shows the stored alert messages in a list whose rows come from a cursor loader over
 * MessageContract.CONTENT_URI. The background colour and sort order are read from shared
 * preferences, and both are re-read on every resume so settings changes show up. A long press
 * opens a context menu to export one message, delete one, or delete all. The two delete choices
 * first open a confirmation dialog, and its Yes and No buttons pass the dialog id and row id back
 * to the host activity.
 */
package de.melravo.android.firealert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.melravo.android.firealert.adapter.ItemListCursorAdapter;
import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.util.BackgroundColor;
import de.melravo.android.firealert.util.CreateManager;
import de.melravo.android.firealert.util.ListViewUtils;

public class FireAlertMainListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	/**
	 * Dialog ids travel through the dialog's arguments and come back to the host activity's
	 * doPositiveClick and doNegativeClick, which tell the two delete actions apart by them.
	 */
	public static final int DIALOLG_SHOW_DELETE_ITEM = 0;
	public static final int DIALOLG_SHOW_DELETE_ALL = 1;
	
	/**
	 * Menu item ids added in onCreateContextMenu; onContextItemSelected switches on the same
	 * values.
	 */
	private static final int CONTEXT_MENU_EXPORT_ITEM 				= 0;
	private static final int CONTEXT_MENU_DELETE_ITEM 				= 1;
	private static final int CONTEXT_MENU_DELETE_ALL 				= 2;

	private ItemListCursorAdapter adapter;
	
	/**
	 * Set in onCreate and read by onResume and onCreateLoader, so onCreate must run before either
	 * of them.
	 */
	private SharedPreferences mySharedPreference			= null;	

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);    
        
        mySharedPreference = CreateManager.createSharedPreferences( getActivity(), mySharedPreference );
        // The stored colour name is turned into a BackgroundColor through valueOf; if nothing is
        // stored, the default string resource is used.
        BackgroundColor bgColor = BackgroundColor.valueOf(mySharedPreference.getString( getString(R.string.preference_background_color_key), getString( R.string.preference_background_color_default )));              
        String[] from = new String[] { MessageContract.MessageEntry.COLUMN_NAME_SENDER, MessageContract.MessageEntry.COLUMN_NAME_MESSAGE };
        // The adapter starts with a null cursor, which the loader fills in later; the two from
        // columns map by position to tvSender and tvMessage.
        adapter = new ItemListCursorAdapter( getActivity(), R.layout.listview01_row, null, from, new int[] { R.id.tvSender, R.id.tvMessage }, 0, bgColor );
        setListAdapter( adapter );
        // Loader id 0 with this fragment as callbacks; onCreateLoader builds the query and
        // onLoadFinished hands the result to the adapter.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        // Inflated with a null parent, so the layout's own root becomes the fragment view.
        return inflater.inflate( R.layout.main, null );
    }
	
	@Override  
    public void onViewCreated(View view, Bundle savedInstanceState)  
    {  
        super.onViewCreated(view, savedInstanceState);  
        // The list view is registered only once it exists, so a long press on a row opens the menu
        // built in onCreateContextMenu.
        registerForContextMenu( getListView() ); 
    } 
	
	@Override
	public void onResume() 
	{	
		super.onResume();	
		BackgroundColor bgColor = BackgroundColor.valueOf(mySharedPreference.getString( getString(R.string.preference_background_color_key), getString( R.string.preference_background_color_default )));        	
		adapter.changeBackgroundColor(bgColor);						
		// Restarting the loader makes onCreateLoader run again, so a sort order changed in
		// settings applies without recreating the fragment.
		getActivity().getSupportLoaderManager().restartLoader(0, null, this);
	}
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
    	String sortOrder 	= MessageContract.ASC_SORT_ORDER;
    	// A stored value equal to the default string gives descending order, and any other value
    	// gives ascending; with nothing stored, the default is used and the list is descending.
    	if (mySharedPreference.getString( getString(R.string.preference_order_key), getString( R.string.preference_order_default ) ).equals(getString(R.string.preference_order_default)))
    		sortOrder 		= MessageContract.DESC_SORT_ORDER;
    	
    	// Null projection, selection and arguments load every column of every row.
    	return new CursorLoader(getActivity(), MessageContract.CONTENT_URI, null, null, null, sortOrder );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
    {
          // swapCursor returns the old cursor without closing it; the loader still owns it.
          adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the cursor reference before the loader closes it, so the list never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle( R.string.contextMenuHeader );
        menu.add(0, CONTEXT_MENU_EXPORT_ITEM, 0, R.string.contextMenuExportItem );
        menu.add(0, CONTEXT_MENU_DELETE_ITEM, 0, R.string.contextMenuDeleteItem );
        menu.add(0, CONTEXT_MENU_DELETE_ALL, 0, R.string.contextMenuDeleteAll );
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        boolean returnValue = true;
        // For a cursor-backed list, info.id is the row id of the long-pressed entry, and it is
        // what the export and single-delete actions receive.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) 
        {
        case CONTEXT_MENU_EXPORT_ITEM:
        	ListViewUtils.exportSingleMessage( getActivity(), info.id );
            break;
        case CONTEXT_MENU_DELETE_ITEM:
        	showDialogFragment( getActivity(), DIALOLG_SHOW_DELETE_ITEM, info.id );
            break;
        case CONTEXT_MENU_DELETE_ALL:
        	// Delete-all names no row, so 0L is passed as the item id.
        	showDialogFragment( getActivity(), DIALOLG_SHOW_DELETE_ALL, 0L );
            break;
        default:
            // Ids not added here go to the superclass, whose result is returned.
            returnValue = super.onContextItemSelected(item);
            break;
        }
        
        return returnValue;
    }
	
	/**
	 * Maps the dialog id to a title and message string resource; any other id leaves both at 0
	 * before the dialog is built.
	 */
	protected static void showDialogFragment( FragmentActivity activity, int dialogId, long id ) 
	{
		int title = 0;
		int message = 0;
		
        // Create the fragment and show it as a dialog.
		switch( dialogId )
		{
			case DIALOLG_SHOW_DELETE_ITEM:
				title = R.string.contextMenuDeleteItem;
				message = R.string.alertDialogDeleteItemQuestion;
				break;
				
			case DIALOLG_SHOW_DELETE_ALL:
				title = R.string.contextMenuDeleteAll;
				message = R.string.alertDialogDeleteAllQuestion;
				break;
		}
		
        DialogFragment newFragment = AlertDialogFragment.newInstance( dialogId, id, title, message );
        // Shown through the activity's support fragment manager under the tag "dialog".
        newFragment.show( activity.getSupportFragmentManager(), "dialog" );
	}
	
	/**
	 * Keeps its inputs in the arguments bundle rather than in fields, so the framework restores
	 * them when it re-creates the dialog; onCreateDialog reads them back under the same keys used
	 * in newInstance.
	 */
	public static class AlertDialogFragment extends DialogFragment {

	    public static AlertDialogFragment newInstance( int dialogId, long id, int title, int message ) 
	    {
	    	AlertDialogFragment frag = new AlertDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt( "dialog_id", dialogId);
	        args.putLong( "item_id", id);
	        args.putInt( "title", title);
	        args.putInt( "message", message);
	        frag.setArguments(args);
	        return frag;
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	        final int dialogId = getArguments().getInt( "dialog_id" );
	        final long itemId = getArguments().getLong( "item_id" );
	        final int title = getArguments().getInt( "title" );
	        final int message = getArguments().getInt( "message" );
	        return new AlertDialog.Builder(getActivity())
	                .setIcon( android.R.drawable.ic_dialog_alert )
	                .setTitle( title )
	                .setMessage( message )
	                .setPositiveButton( R.string.alertDialogYes,
	                    new DialogInterface.OnClickListener() {
	                        // The host activity must be a FireAlertMainListActivity, because both
	                        // button handlers cast getActivity() to that type.
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            ((FireAlertMainListActivity)getActivity()).doPositiveClick(dialogId, itemId);
	                        }
	                    }
	                )
	                .setNegativeButton( R.string.alertDialogNo,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            ((FireAlertMainListActivity)getActivity()).doNegativeClick(dialogId, itemId);
	                        }
	                    }
	                )
	                .create();
	    	}
		}

	}
