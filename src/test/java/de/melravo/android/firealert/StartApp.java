/*
 * Walks the app's screens starting from the launcher intent. Each activity is built and brought to
 * resumed, the looper is idled, its window is drawn to a PNG and its visible texts are printed.
 * Every activity that screen started is queued next. printTexts walks the view tree to produce the
 * text listing.
 */
package de.melravo.android.firealert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command, not a test (it asserts nothing, and surefire's default run leaves it out):
 * taps the launcher icon in Robolectric, then runs each activity that is started from there,
 * saves each screen to target/screens/NAME.png and prints its visible texts.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Deque<Intent> pending = new ArrayDeque<Intent>();
		// The launcher intent names an explicit component, which the loop needs, since
		// getComponent() on an implicit intent gives null.
		pending.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		File screens = new File("target/screens");
		screens.mkdirs();

		while (!pending.isEmpty()) {
			Intent intent = pending.poll();
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// One second of looper time lets delayed posts from the activity's start run before
			// the screen is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			View decor = activity.getWindow().getDecorView();
			// Bitmap.createBitmap rejects a width or height of 0, so the decor view must have been
			// laid out by now.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// Files are named by simple class name, so a screen reached twice overwrites its
			// earlier picture.
			File png = new File(screens, type.getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ": " + png);
			printTexts(decor);

			// Started intents go on the front of the queue, which makes the walk depth first; of
			// several started by one screen, the last one drained runs first.
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
				pending.addFirst(next);
			}
		}
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and text fields are TextViews too, so their texts print as well; empty texts are
		// left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
