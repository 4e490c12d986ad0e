package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoAndHelpTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void infoActionShowsTheBundledPageUntilOk() throws Exception {
		FireAlertMainListActivity list = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_info);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

		String page = "html/" + app.getString(R.string.info_website);
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(app.getAssets().open(page).read() > 0);
		assertTrue(info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(info.isFinishing());
		info.findViewById(R.id.info_ok).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void helpActionOpensTheWebsite() {
		FireAlertMainListActivity list = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_help);
		Intent help = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(Uri.parse(app.getString(R.string.app_website)), help.getData());
	}
}
