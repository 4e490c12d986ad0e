/*
 * Older main screen that lists stored alert messages, with options and context menus for export,
 * delete, settings, help and info. From API level 7 on it launches FireAlertMainListActivity and
 * finishes. Otherwise onResume rebuilds the list from the database each time, using the background
 * colour and sort order from preferences. Deletes go through confirmation dialogs that remove rows
 * through the content provider and then rebuild the list. On the first start after a new version
 * code is installed, it also opens the info screen and copies ringtones.
 */
package de.melravo.android.firealert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.preferences.FireAlertMainPreferences;
import de.melravo.android.firealert.util.BackgroundColor;
import de.melravo.android.firealert.util.CopyRingtones;
import de.melravo.android.firealert.util.CreateManager;
import de.melravo.android.firealert.util.ListViewUtils;

import java.util.List;

public class FireAlertMainActivity extends Activity {

	private static final int CONTEXT_MENU_EXPORT_ITEM = 0;
	private static final int CONTEXT_MENU_DELETE_ITEM = 1;
	private static final int CONTEXT_MENU_DELETE_ALL = 2;
	private static final int DIALOLG_SHOW_DELETE_ITEM = 0;
	private static final int DIALOLG_SHOW_DELETE_ALL = 1;
	private static final int MENU_DELETE_ALL = 0;
	private static final int MENU_EXPORT_ALL = 1;
	private static final int MENU_SETTINGS = 2;
	private static final int MENU_HELP = 3;
	private static final int MENU_INFO = 4;
	private static final int MENU_QUIT = 5;
	/**
	 * Database id of the row chosen for single delete; the delete dialog reads it when Yes is
	 * clicked.
	 */
	private int selectedId;
	private SharedPreferences mySharedPreference = null;

	// Key for checking which version of the program is started
	private static final String PREF_ON_STARTUP_VERSION_CODE = "OnStartupVersionCode";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Use the ActionBar version from API level 7 on
		try {
			// Build.VERSION.SDK is a string and is parsed here; if the check throws
			// NoSuchMethodError the newer screen is started as well. finish does not leave
			// onCreate, so setContentView and showInfoOnStartUp still run after a redirect.
			if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1) {
				startNewActivity();
			}
		} catch (NoSuchMethodError ex) {
			startNewActivity();
		}
		
		setContentView(R.layout.main);

		// show info on startup
		showInfoOnStartUp();

	}
	
	/**
	 * Start the NEW Version of the mainactivity
	 * if Android version is 2.1 or higher
	 */
	private void startNewActivity() {
		Intent intent = new Intent(this, FireAlertMainListActivity.class);
		startActivity(intent);
		// finish removes this activity, so Back from the new screen does not return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so rows stored meanwhile and changed settings appear.
		createListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids are the MENU_ constants that onOptionsItemSelected switches on.
		menu.add(Menu.NONE, MENU_DELETE_ALL, 0, getString(R.string.menuDeleteAll))
				.setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, MENU_EXPORT_ALL, 0, getString(R.string.menuExportAll))
				.setIcon(android.R.drawable.ic_menu_save);
		menu.add(Menu.NONE, MENU_SETTINGS, 0, getString(R.string.menuSettings))
				.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, MENU_HELP, 0, getString(R.string.menuHelp))
				.setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, MENU_INFO, 0, getString(R.string.menuInfo))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, MENU_QUIT, 0, getString(R.string.menuQuit))
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		Intent myWebIntent;

		switch (item.getItemId()) {
		case MENU_HELP:
			myWebIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.app_website)));
			startActivity(myWebIntent);
			return true;
		case MENU_DELETE_ALL:
			// The options menu and the context menu share this one delete-all dialog.
			showDialog(DIALOLG_SHOW_DELETE_ALL);
			return true;
		case MENU_EXPORT_ALL:
			ListViewUtils.exportAllMessages(this);
			return true;
		case MENU_SETTINGS:
			myIntent = new Intent(this, FireAlertMainPreferences.class);
			startActivity(myIntent);
			return true;
		case MENU_INFO:
			InfoActivity.startActivity(this);
			return true;
		case MENU_QUIT:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.contextMenuHeader);
		menu.add(0, CONTEXT_MENU_EXPORT_ITEM, 0, R.string.contextMenuExportItem);
		menu.add(0, CONTEXT_MENU_DELETE_ITEM, 0, R.string.contextMenuDeleteItem);
		menu.add(0, CONTEXT_MENU_DELETE_ALL, 0, R.string.contextMenuDeleteAll);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// targetView is the long-pressed row, whose tag holds its message object with the database
		// id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case CONTEXT_MENU_EXPORT_ITEM:
			// The adapter's row id is the position, so export, like delete, takes the database id
			// from the row's tag.
			ListViewUtils.exportSingleMessage(this, ((FireAlertSMSMessageObject) info.targetView.getTag()).getDbId());
			return true;
		case CONTEXT_MENU_DELETE_ITEM:
			FireAlertSMSMessageObject mMessageCard = (FireAlertSMSMessageObject) info.targetView.getTag();
			// Kept in a field because the confirmation dialog's click handler runs later and reads
			// it from there.
			selectedId = mMessageCard.getDbId();
			showDialog(DIALOLG_SHOW_DELETE_ITEM);
			return true;
		case CONTEXT_MENU_DELETE_ALL:
			showDialog(DIALOLG_SHOW_DELETE_ALL);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * create the listiview for main activity
	 */
	private void createListView() {
		ListView list = (ListView) findViewById(android.R.id.list);
		mySharedPreference = CreateManager.createSharedPreferences(this,
				mySharedPreference);
		// The preference stores a BackgroundColor name, which valueOf turns back into the value
		// passed to the adapter.
		BackgroundColor bgColor = BackgroundColor.valueOf(mySharedPreference
				.getString(
						getString(R.string.preference_background_color_key),
						getString(R.string.preference_background_color_default)));
		FireAlertSMSMessageAdapter adapter = new FireAlertSMSMessageAdapter(this,
				getMessageList(), bgColor);
		list.setAdapter(adapter);
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
	}

	/**
	 * Get sorted list of messages from database
	 * 
	 * @return {@link List} of {@link FireAlertSMSMessageObject}
	 */
	private List<FireAlertSMSMessageObject> getMessageList() {

		// If the order preference holds its default value, DESC_SORT_ORDER is used; any other
		// stored value keeps ASC_SORT_ORDER.
		String sortOrder = MessageContract.ASC_SORT_ORDER;

		mySharedPreference = CreateManager.createSharedPreferences(this,
				mySharedPreference);

		// Reverse Order
		if (mySharedPreference.getString(
				getString(R.string.preference_order_key),
				getString(R.string.preference_order_default)).equals(
				getString(R.string.preference_order_default))) {
			sortOrder = MessageContract.DESC_SORT_ORDER;
		}

		return ListViewUtils.getFireAlertSMSMessageObjectList(this, sortOrder);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOLG_SHOW_DELETE_ITEM:
			// showDialog builds each dialog once and reuses it, so the Yes handler reads
			// selectedId at click time and deletes the row chosen last.
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contextMenuDeleteItem)
					.setMessage(R.string.alertDialogDeleteItemQuestion)
					.setCancelable(false)
					.setPositiveButton(R.string.alertDialogYes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									// An id of 0 deletes nothing, but the list is still rebuilt.
									if (selectedId != 0) {
										// The row is addressed by appending its id to the content
										// URI, for example CONTENT_URI/42.
										getApplicationContext().getContentResolver().delete(Uri.parse(MessageContract.CONTENT_URI +"/"+ selectedId),
												null, null);
									}
									createListView();
								}
							})
					.setNegativeButton(R.string.alertDialogNo,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();

		case DIALOLG_SHOW_DELETE_ALL:
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contextMenuDeleteAll)
					.setMessage(R.string.alertDialogDeleteAllQuestion)
					.setCancelable(false)
					.setPositiveButton(R.string.alertDialogYes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									// Without a selection, every message row is deleted.
									getApplicationContext().getContentResolver().delete(MessageContract.CONTENT_URI,
											null, null);
									createListView();
								}
							})
					.setNegativeButton(R.string.alertDialogNo,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();

		default:
			return null;
		}
	}

	/**
	 * Check that version of the program is started and show the Info
	 * activity on startup. If there is a new version
	 */
	private void showInfoOnStartUp() {
		try {
			// versionCode of the installed package; the stored value defaults to 0, so the first
			// run counts as a new version whenever the installed code is above 0.
			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			mySharedPreference = CreateManager.createSharedPreferences(this,
					mySharedPreference);
			int viewedVersionCode = mySharedPreference.getInt(
					PREF_ON_STARTUP_VERSION_CODE, 0);
			// Example: stored 0 and installed 12 shows the info screen and stores 12; the next
			// start compares 12 with 12 and skips it.
			if (viewedVersionCode < versionCode) {
				// show Info Activity for new version
				mySharedPreference
						.edit()
						.putInt(
								PREF_ON_STARTUP_VERSION_CODE,
								versionCode)
						.commit();
				InfoActivity.startActivity(this);
				// store new sounds if needed for switch between
				// master/slave
				new CopyRingtones().storeRingtones(this);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, nothing is stored or shown.
			e.printStackTrace();
		}
	}

}
