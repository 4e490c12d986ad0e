package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherForwardsToListAndShowsInfoOnceOnFirstStart() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FireAlertMainActivity.class.getName(), launch.getComponent().getClassName());

		FireAlertMainActivity main = Robolectric.buildActivity(FireAlertMainActivity.class, launch).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FireAlertMainListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("OnStartupVersionCode", 0));

		FireAlertMainListActivity list = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.list_fragment) instanceof FireAlertMainListFragment);
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
