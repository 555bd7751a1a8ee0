/*
 * Robolectric tests for the alarm receiver and for the LostPC screen. Each test builds a fresh
 * LostPC in start(), so its startup toast and sound have already happened. The helpers press
 * keypad buttons, read the code display and advance the main looper. They also take a screen's
 * MediaPlayer from the execute button's listener by its field name. Every player gets a 400 ms
 * duration, so idling 500 ms lets any sound run to its end.
 */
package com.dz.lost.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;

/** The alarm firing, and the alarm screen's keypad and sounds. */
@RunWith(RobolectricTestRunner.class)
public class LostPCTest {

	/** Keys 0 to 9 in order. */
	private static final int[] DIGITS = { R.id.ImageButton10, R.id.imageButton1,
			R.id.ImageButton01, R.id.ImageButton02, R.id.ImageButton03, R.id.ImageButton04,
			R.id.ImageButton05, R.id.ImageButton06, R.id.ImageButton07, R.id.ImageButton08 };

	private LostPC screen;

	@Before
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// setup() runs the full create, start and resume sequence, so the startup toast and sound
		// are already running when a test begins.
		screen = Robolectric.buildActivity(LostPC.class).setup().get();
	}

	/** Presses the keys: a digit presses its key, a space the space key. */
	private void type(String keys) {
		for (char key : keys.toCharArray()) {
			// A digit's character minus '0' gives its index in DIGITS, so '0' maps to index 0 and
			// '9' to index 9; any other character except a space would index out of range.
			screen.findViewById(key == ' ' ? R.id.ImageButtonSpace : DIGITS[key - '0'])
					.performClick();
		}
	}

	private void execute() {
		screen.findViewById(R.id.ImageButtonExe).performClick();
	}

	private String code() {
		return ((TextView) screen.findViewById(R.id.codetxt)).getText().toString();
	}

	/** The player that the screen holds under that name, as the execute button sees it. */
	private MediaPlayer player(String name) throws ReflectiveOperationException {
		Object listener =
				shadowOf((View) screen.findViewById(R.id.ImageButtonExe)).getOnClickListener();
		// The field name is "val$" plus the player's name; if that field is renamed in LostPC,
		// getDeclaredField throws NoSuchFieldException.
		Field field = listener.getClass().getDeclaredField("val$" + name);
		field.setAccessible(true);
		return (MediaPlayer) field.get(listener);
	}

	private void afterStartupSound() {
		// 500 ms is longer than the 400 ms every player is given, so the startup sound completes
		// and the work queued on its completion runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void theAlarmStartsLostPCInANewTask() {
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LostPC.class.getName(), started.getComponent().getClassName());
		// The receiver starts the screen from an application context, which has no task of its
		// own, so the intent must carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void startupSoundThenTheLoopingAlarm() throws Exception {
		assertEquals("System Failure!", ShadowToast.getTextOfLatestToast());
		assertTrue(player("mpTerminal").isPlaying());
		assertFalse(player("mpAlarm").isPlaying());

		afterStartupSound();
		assertTrue(player("mpAlarm").isPlaying());
		assertTrue(player("mpAlarm").isLooping());
	}

	@Test
	public void theExitCodeClosesTheScreen() throws Exception {
		// Space presses separate the numbers; the only requirement is that this code finishes the
		// screen and plays the reset sound.
		type("4 8 15 16 23 42");
		execute();

		assertTrue(screen.isFinishing());
		assertTrue(player("mpReset").isPlaying());
	}

	@Test
	public void aWrongCodeSwapsToTheSecondAlarmUntilReset() throws Exception {
		afterStartupSound();
		type("1234567890 ");
		// The single space press shows up as three trailing spaces after the ten digits.
		assertEquals("1234567890   ", code());
		execute();

		assertEquals("Error", code());
		assertFalse(screen.isFinishing());
		assertFalse(player("mpAlarm").isPlaying());
		assertTrue(player("mpAlarm2").isPlaying());
		assertTrue(player("mpAlarm2").isLooping());

		screen.findViewById(R.id.ImageButtonReset).performClick();
		assertEquals("", code());
	}

	@Test
	public void code815TogglesTheMusicAlsoAfterItEnds() throws Exception {
		afterStartupSound();
		// EMULATE makes calls on a stopped or completed player act as they would on a real player,
		// which the repeated toggles below rely on.
		shadowOf(player("mpMusic")).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		shadowOf(player("mpAlarm2")).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		type("815");
		execute();
		assertTrue(player("mpMusic").isPlaying());
		assertFalse(player("mpAlarm").isPlaying());

		// Each further execute while 815 is still displayed turns the music off or back on.
		execute();
		assertFalse(player("mpMusic").isPlaying());
		execute();
		assertTrue(player("mpMusic").isPlaying());
		// Lets the 400 ms track finish; the execute after it must still start the completed player
		// again.
		afterStartupSound();
		execute();
		assertTrue(player("mpMusic").isPlaying());

		screen.findViewById(R.id.ImageButtonReset).performClick();
		// Reset empties the display, and executing an empty code counts as wrong, so the second
		// alarm starts.
		execute();
		assertTrue(player("mpAlarm2").isPlaying());
	}

	@Test
	public void aRecreatedScreenReleasesTheOldAlarm() throws Exception {
		ActivityController<LostPC> controller = Robolectric.buildActivity(LostPC.class).setup();
		screen = controller.get();
		afterStartupSound();
		MediaPlayer alarm = player("mpAlarm");
		// recreate destroys this instance before making a new one; the old alarm player must have
		// been released, which ShadowMediaPlayer reports as END.
		controller.recreate();

		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
	}

	@Test
	public void backOnlyShowsSystemFailure() {
		// Clears the startup toast so the assertion below can only pass if back shows its own
		// toast.
		ShadowToast.reset();
		screen.onBackPressed();

		assertFalse(screen.isFinishing());
		assertEquals("System Failure!", ShadowToast.getTextOfLatestToast());
	}
}
