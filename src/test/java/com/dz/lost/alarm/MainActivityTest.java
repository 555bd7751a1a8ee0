/*
 * Robolectric tests for setting and clearing the alarm from MainActivity's heure checkbox and
 * disable button. Each check reads the shadow AlarmManager for the next scheduled alarm, and the
 * shadow NotificationManager for notification id 1. assertScheduledAt compares the trigger with
 * the clock and returns how far ahead it is. Other tests start a new MainActivity to check what
 * was saved, reading it through the screen or the static MainActivity.alarm.
 */
package com.dz.lost.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting, keeping and turning off the alarm from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * One day in milliseconds: 86,400,000. DAY / 24 is one hour.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private MainActivity main;
	private CheckBox heure;

	@Before
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
		main = startMain();
		heure = (CheckBox) main.findViewById(R.id.heure);
	}

	/** Starts MainActivity anew, which loads the alarm that was saved. */
	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ScheduledAlarm scheduled() {
		// peekNextScheduledAlarm returns null when nothing is scheduled, which the turn-off tests
		// rely on.
		return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	private Notification notification() {
		// Id 1 must match the id MainActivity posts under; null means the notification was
		// cancelled or never posted.
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
	}

	/** Checks the trigger against the clock: at hour:minute:00, after now and within a day. */
	private long assertScheduledAt(int hour, int minute) {
		long now = Calendar.getInstance().getTimeInMillis();
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(scheduled().getTriggerAtMs());
		assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, trigger.get(Calendar.MINUTE));
		assertEquals(0, trigger.get(Calendar.SECOND));
		assertTrue(trigger.getTimeInMillis() > now && trigger.getTimeInMillis() <= now + DAY);
		// Returns the lead time, so callers can check whether the alarm is set for today or
		// tomorrow.
		return trigger.getTimeInMillis() - now;
	}

	@Test
	public void tickingHeureOpensThePickerAndSchedulesTheAlarm() {
		heure.performClick();

		ShadowTimePickerDialog picker = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
		assertEquals(7, picker.getHourOfDay());
		assertEquals(30, picker.getMinute());
		// With nothing saved, the picker opens at the default 07:30 and uses a 24-hour clock.
		assertTrue(picker.getIs24HourView());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled().getType());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(scheduled().operation)
				.getSavedIntent().getComponent().getClassName());
		assertScheduledAt(7, 30);
		assertEquals("Lost Alarm", shadowOf(notification()).getContentTitle().toString());
		assertEquals("Alarm ON", shadowOf(notification()).getContentText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent)
				.getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm programmed; "));

		// Calls the listener directly with a null picker, so onTimeSet must not use its view
		// argument.
		main.onTimeSet(null, 6, 5);
		assertEquals("06 05", heure.getText().toString());
		assertScheduledAt(6, 5);
	}

	@Test
	public void aTimeAlreadyPastTodayGoesToTomorrow() {
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 2);
		// Worked example: at 10:00:30, soon is 10:02, so the trigger lands about 90 s later, under
		// one hour. past is 09:58, which has already gone by today, so it moves to tomorrow, about
		// 23 h 58 min ahead, which is over 23 h.
		main.onTimeSet(null, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		assertTrue(assertScheduledAt(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE))
				< DAY / 24);

		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -2);
		main.onTimeSet(null, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		assertTrue(assertScheduledAt(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE))
				> DAY - DAY / 24);
	}

	@Test
	public void aPickedTimeIsKeptAfterARestart() {
		heure.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 5);
		// Pressing the dialog's positive button is what reaches onTimeSet and saves the time.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals("06 05",
				((CheckBox) startMain().findViewById(R.id.heure)).getText().toString());
	}

	@Test
	public void untickingHeureTurnsTheAlarmOff() {
		heure.performClick();
		heure.performClick();

		assertEquals("Alarm OFF", ShadowToast.getTextOfLatestToast());
		assertNull(scheduled());
		assertNull(notification());
		startMain();
		// alarm is static, so after startMain it holds whatever the new instance loaded from the
		// saved file.
		assertFalse(MainActivity.alarm.isActive());
	}

	@Test
	public void anUnreadableSavedAlarmGivesTheDefault() throws Exception {
		// One byte is not a valid serialized stream, so reading alarm.serial fails and the new
		// instance falls back to 07 30.
		main.openFileOutput("alarm.serial", Context.MODE_PRIVATE).write(1);

		assertEquals("07 30",
				((CheckBox) startMain().findViewById(R.id.heure)).getText().toString());
	}

	@Test
	public void disableCancelsTheAlarmAndItsNotification() {
		heure.performClick();
		main.findViewById(R.id.btnDis).performClick();

		assertNull(scheduled());
		assertNull(notification());
		// Disable also unticks heure, so the checkbox matches the cancelled alarm.
		assertFalse(heure.isChecked());
		assertEquals("Alarm OFF", ShadowToast.getTextOfLatestToast());
		startMain();
		assertFalse(MainActivity.alarm.isActive());
	}
}
