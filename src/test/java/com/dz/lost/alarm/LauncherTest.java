/*
 * Robolectric tests that start the app the way the launcher does and check what each screen shows.
 * The first test finds the launcher activity from the package manager and checks that it is
 * MainActivity with the alarm time showing. The second test clicks each main button in turn and
 * catches the intent it starts. It then builds that screen from the intent and checks its layout.
 */
package com.dz.lost.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the launcher does and opens each screen from the main one. Run alone, this is
 * how the app is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void declareMedia() {
		// Gives every media source a 400 ms duration with no prepare delay, so any MediaPlayer a
		// screen creates can be prepared without real media files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	@Test
	public void launcherOpensMainActivityAt0730() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Looks up the launcher entry instead of naming MainActivity, so the test follows whatever
		// activity the manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		assertEquals(MainActivity.class, main.getClass());
		// The heure checkbox shows the time as two-digit hour and minute separated by a space,
		// here 7 and 30.
		assertEquals("07 30", ((CheckBox) main.findViewById(R.id.heure)).getText().toString());
	}

	@Test
	public void mainButtonsOpenTheirScreensWithTheirLayouts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons[i] must start screens[i]; the two arrays are matched by index.
		int[] buttons = { R.id.terminal, R.id.dharma, R.id.lost };
		Class<?>[] screens = { LostPC.class, Dharma.class, Lost.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// The click only records the intent, so the screen is built by hand from it below.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(
					screens[i].asSubclass(Activity.class), started).setup().get();
			// Child 0 of the content frame is the root view the screen set as its content.
			View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			if (screen instanceof LostPC) {
				assertNotNull(content.findViewById(R.id.codetxt));
			} else {
				// Each screen other than LostPC is a single TextView whose text is the class's
				// simple name.
				assertEquals(screens[i].getSimpleName(), ((TextView) content).getText().toString());
			}
		}
	}
}
