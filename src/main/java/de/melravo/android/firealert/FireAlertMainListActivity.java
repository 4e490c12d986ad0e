package de.melravo.android.firealert;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.preferences.FireAlertMainPreferences;
import de.melravo.android.firealert.util.CopyRingtones;
import de.melravo.android.firealert.util.CreateManager;
import de.melravo.android.firealert.util.ListViewUtils;

/**
 * Main screen for API 7 and above, with actions in the action bar. Delete confirmations come back
 * through doPositiveClick.
 */
public class FireAlertMainListActivity extends ActionBarActivity {

	private SharedPreferences mySharedPreference = null;

	// Key for checking which version of the program is started
	private static final String PREF_ON_STARTUP_VERSION_CODE = "OnStartupVersionCode";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);

		// show info on startup
		showInfoOnStartUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		Intent myWebIntent;

		switch (item.getItemId()) {
		case R.id.action_settings:
			myIntent = new Intent(this, FireAlertMainPreferences.class);
			startActivity(myIntent);
			return true;
		case R.id.action_delete_all:
			// dialog 1: delete all messages
			FireAlertMainListFragment.showDialogFragment(this, FireAlertMainListFragment.DIALOLG_SHOW_DELETE_ALL, 0L);
			return true;
		case R.id.action_export_all:
			ListViewUtils.exportAllMessages(this);
			return true;
		case R.id.action_help:
			myWebIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.app_website)));
			startActivity(myWebIntent);
			return true;
		case R.id.action_info:
			InfoActivity.startActivity(this);
			return true;
		case R.id.action_exit:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, and the key is still passed to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * type must match the code given to FireAlertMainListFragment.showDialogFragment:
	 * DIALOLG_SHOW_DELETE_ITEM deletes the row with this id, DIALOLG_SHOW_DELETE_ALL deletes all,
	 * and any other value does nothing.
	 */
	public void doPositiveClick(int type, long id) {
		switch (type) {
		case FireAlertMainListFragment.DIALOLG_SHOW_DELETE_ITEM:
			// delete a single message
			getContentResolver().delete(
					Uri.parse(MessageContract.CONTENT_URI + "/" + id), null,
					null);
			break;
		case FireAlertMainListFragment.DIALOLG_SHOW_DELETE_ALL:
			// delete all messages
			getContentResolver()
					.delete(MessageContract.CONTENT_URI, null, null);
			break;
		default:
			// Do nothing.
		}
	}

	public void doNegativeClick(int type, long id) {
	}

	/**
	 * Check that version of the program is started and show the Info activity on
	 * startup. If there is a new version
	 */
	private void showInfoOnStartUp() {
		try {
			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			mySharedPreference = CreateManager.createSharedPreferences(this,
					mySharedPreference);
			int viewedVersionCode = mySharedPreference.getInt(
					PREF_ON_STARTUP_VERSION_CODE, 0);
			// This uses the same preference key as FireAlertMainActivity, so across both screens
			// the info is shown once per version.
			if (viewedVersionCode < versionCode) {
				// show Info Activity for new version
				mySharedPreference.edit()
						.putInt(PREF_ON_STARTUP_VERSION_CODE, versionCode)
						.commit();
				InfoActivity.startActivity(this);
				// store new sounds if needed for switch between
				// master/slave
				new CopyRingtones().storeRingtones(this);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
