/*
 * Checks the home-screen widget's mode cycle and the automation broadcast against the stored
 * preferences. Each test places one widget, sends a click or automation broadcast, idles the main
 * looper and reads the widget through widget(). widget() also checks that the image matches the
 * text. The readings rely on ShadowWidgetHost, which makes provider-wide updates reach the placed
 * widget.
 */
package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WidgetAndAutomationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private int widgetId;

	@Before
	public void placeWidget() {
		// Clears the widget class's static mySharedPreference field so that nothing held from an
		// earlier test's application carries over.
		ReflectionHelpers.setStaticField(FireAlertWidget.class, "mySharedPreference", null);
		// Instantiates the provider and places one widget with its layout; the returned id is what
		// widget() reads.
		widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FireAlertWidget.class, R.layout.appwidget_provider);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs the receivers and any work they post before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click() {
		broadcast(new Intent(FireAlertWidget.WIDGET_CLICKED));
	}

	private void tasker(String mode) {
		broadcast(new Intent("de.melravo.android.firealert.TASKER").putExtra("MODE", mode));
	}

	/**
	 * The widget's text, checked against the image it shows beside it.
	 */
	private String widget() {
		View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		String text = ((TextView) view.findViewById(R.id.WidgetText)).getText().toString();
		// Disabled maps to the grey icon, silent to blue and quiet to orange, and any other text
		// maps to the default icon.
		int image = text.equals(app.getString(R.string.widget_mode_disabled)) ? R.drawable.ic_luncher_firealert_grey
				: text.equals(app.getString(R.string.widget_mode_silent)) ? R.drawable.ic_luncher_firealert_blue
				: text.equals(app.getString(R.string.widget_mode_quiet)) ? R.drawable.ic_luncher_firealert_orange : R.drawable.ic_luncher_firealert;
		assertEquals(image, shadowOf(((ImageView) view.findViewById(R.id.WidgetImage)).getDrawable()).getCreatedFromResId());
		return text;
	}

	private String volumeMode() {
		// Defaults to "3", the value that the normal mode stores.
		return prefs.getString(app.getString(R.string.preference_volume_mode_key), "3");
	}

	private boolean enabled() {
		// Defaults to false when the key has never been written.
		return prefs.getBoolean(app.getString(R.string.preference_app_enable_key), false);
	}

	@Test
	public void widgetClicksCycleTheVolumeModes() {
		// With the default widget mode the cycle has three steps: active, then silent (stores
		// "1"), then quiet, then active again (stores "3").
		assertEquals(app.getString(R.string.widget_mode_active), widget());
		click();
		assertEquals(app.getString(R.string.widget_mode_silent), widget());
		assertEquals("1", volumeMode());
		click();
		assertEquals(app.getString(R.string.widget_mode_quiet), widget());
		click();
		assertEquals(app.getString(R.string.widget_mode_active), widget());
		assertEquals("3", volumeMode());
	}

	@Test
	public void widgetModeTwoAddsADisabledStepThatSwitchesTheAppOff() {
		prefs.edit().putString(app.getString(R.string.preference_widget_mode_key), "2")
				.putBoolean(app.getString(R.string.preference_app_enable_key), true).commit();
		click();
		// The disabled step clears the enable flag and disables the SMS receiver component;
		// leaving it sets the flag again and restores the component's default state.
		assertEquals(app.getString(R.string.widget_mode_disabled), widget());
		assertFalse(enabled());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FireAlertSMSReceiver.class)));
		click();
		assertEquals(app.getString(R.string.widget_mode_silent), widget());
		assertTrue(enabled());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FireAlertSMSReceiver.class)));
		click();
		click();
		assertEquals(app.getString(R.string.widget_mode_active), widget());
	}

	@Test
	public void automationModesSetTheAppAndRedrawTheWidget() {
		prefs.edit().putString(app.getString(R.string.preference_widget_mode_key), "2").commit();
		tasker("enable");
		assertTrue(enabled());
		tasker("silent");
		assertEquals("1", volumeMode());
		assertEquals(app.getString(R.string.widget_mode_silent), widget());
		tasker("quiet");
		assertEquals(app.getString(R.string.widget_mode_quiet), widget());
		tasker("normal");
		assertEquals("3", volumeMode());
		tasker("disable");
		assertFalse(enabled());
		assertEquals(app.getString(R.string.widget_mode_disabled), widget());
		// "loud" changes none of the three: the app stays disabled, the volume mode stays "3" and
		// the widget still shows disabled.
		tasker("loud");
		assertFalse(enabled());
		assertEquals("3", volumeMode());
		assertEquals(app.getString(R.string.widget_mode_disabled), widget());
	}
}
