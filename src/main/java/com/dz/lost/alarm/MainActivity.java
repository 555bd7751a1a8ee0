/*
 * Main screen of the alarm app: shows the saved alarm time on a checkbox, lets the user pick a new
 * time, and schedules a wake-up broadcast to AlarmReceiver through AlarmManager. The alarm lives
 * in a static field that load fills from a private serialized file on each creation, and save
 * writes the file back after each change. Ticking the checkbox opens a time picker and schedules
 * the alarm; unticking it or pressing the disable button cancels the pending broadcast and the
 * status notification. Three more buttons open the LostPC, Dharma and Lost screens.
 */
package com.dz.lost.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class MainActivity extends Activity implements OnTimeSetListener {

	/**
	 * Request code for every PendingIntent aimed at AlarmReceiver; reusing it with an equal intent
	 * is what lets the cancels here match the alarm set in planifierAlarm.
	 */
	static final int ALARM_ID = 1234567;
	/**
	 * Static, so it outlives this activity instance; load replaces it each time onCreate runs.
	 */
	static Alarm alarm;
	/** Button click sound, released when the screen is destroyed. */
	private MediaPlayer mpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before affichage, which dereferences alarm. A missing or unreadable file gives the
		// default alarm.
		load();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		affichage();

		Button btnDis = (Button) findViewById(R.id.btnDis);

		Button btnTerm = (Button) findViewById(R.id.terminal);
		Button btnDharma = (Button) findViewById(R.id.dharma);
		Button btnLost = (Button) findViewById(R.id.lost);

		// Intent Launching AlarmReceiver
		Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
		// Built once and captured by the disable button; it matches the one planifierAlarm
		// schedules because both use ALARM_ID and an AlarmReceiver intent.
		final PendingIntent pendingintent = PendingIntent.getBroadcast(
				MainActivity.this, ALARM_ID, intent, 0);

		// Button click sound
		mpButton = MediaPlayer.create(this, R.raw.button);

		// If Disable Alarm Button Clicked
		btnDis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpButton.start();

				// Cancel Pending Alarm
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.cancel(pendingintent);

				// The file is updated before the checkbox is synced from the alarm, so the tick
				// shows the state that was just written.
				alarm.setActive(false);
				save();
				CheckBox ck_alarm = (CheckBox) findViewById(R.id.heure);
				ck_alarm.setChecked(alarm.isActive());
				Toast.makeText(MainActivity.this, "Alarm OFF",
						Toast.LENGTH_SHORT).show();

				// Cancel Notification
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
				// Id 1 is the id planifierAlarm posts its notification with.
				notificationManager.cancel(1);
			}
		});

		btnTerm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mpButton.start();
				Intent newIntent = new Intent(MainActivity.this, LostPC.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
			}
		});
		
		btnDharma.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mpButton.start();
				Intent newIntent = new Intent(MainActivity.this, Dharma.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
			}
		});
		
		btnLost.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mpButton.start();
				Intent newIntent = new Intent(MainActivity.this, Lost.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mpButton.release();
	}

	/**
	 * Zero-pads hour and minute to two digits: hour 7 and minute 5 give "07" and "05". It then
	 * shows them as HTML on the checkbox, with the hour in white and the minute in black.
	 */
	private void affichage() {

		String heureReveil = "";
		String minReveil = "";

		// Set Time

		heureReveil += (alarm.getHeure().hour >= 10) ? alarm.getHeure().hour
				: "0" + alarm.getHeure().hour;
		minReveil += (alarm.getHeure().minute >= 10) ? alarm.getHeure().minute
				: "0" + alarm.getHeure().minute;

		String text = "<font color=#ffffff >" + heureReveil
				+ "</font> <font color=#000000>   " + minReveil + "</font>";

		// Show the time on the CheckBox

		CheckBox ck_alarm = (CheckBox) findViewById(R.id.heure);
		ck_alarm.setText(Html.fromHtml(text));

	}

	public void changeHeure(View target) {
		// Click event
		CheckBox ck_alarm = (CheckBox) findViewById(R.id.heure);

		// show returns at once, so planifierAlarm first schedules the stored time. Picking a time
		// then runs onTimeSet, which schedules again and cancels the earlier alarm; dismissing the
		// picker leaves the stored time scheduled.
		if (ck_alarm.isChecked()) {
			// TimePickerDialog
			TimePickerDialog dialog = new TimePickerDialog(this, this,
					alarm.getHeure().hour, alarm.getHeure().minute, true);
			dialog.show();

			planifierAlarm();
		} else {
			alarm.setActive(false);
			save();
			// Cancels the alarm and notification 1 that planifierAlarm set, as btnDis does.
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(PendingIntent.getBroadcast(MainActivity.this, ALARM_ID,
					new Intent(MainActivity.this, AlarmReceiver.class), 0));
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
			Toast.makeText(MainActivity.this, "Alarm OFF", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void load() {
		alarm = null;
		ObjectInputStream alarmOIS;
		try {
			alarmOIS = new ObjectInputStream(
					this.openFileInput("alarm.serial"));

			alarm = (Alarm) alarmOIS.readObject();
			alarmOIS.close();

		} catch (IOException | ClassNotFoundException e) {
			// No saved file means a first run, so it defaults to an active alarm at 07:30. A file
			// that can't be read is printed and gets the same default.
			if (!(e instanceof FileNotFoundException)) {
				e.printStackTrace();
			}
			alarm = new Alarm();
			alarm.setActive(true);
			Time t = new Time();
			t.hour = 7;
			t.minute = 30;
			alarm.setHeure(t);
		}
	}

	/**
	 * Overwrites alarm.serial with the whole current alarm. A write failure is only printed, so
	 * the alarm in memory and the file can then differ.
	 */
	public void save() {
		ObjectOutputStream alarmOOS;
		try {
			alarmOOS = new ObjectOutputStream(this.openFileOutput(
					"alarm.serial", Context.MODE_PRIVATE));
			alarmOOS.writeObject(alarm);
			alarmOOS.flush();
			alarmOOS.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only hour and minute are set on the new Time, and those are the only fields that
		// affichage and planifierAlarm read.
		Time t = new Time();
		t.hour = hourOfDay;
		t.minute = minute;
		alarm.setHeure(t);
		save();
		affichage();

		planifierAlarm();
	}

	private void planifierAlarm() {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);

		// Same request code and intent as in onCreate, so the cancel below removes any earlier
		// alarm and at most one stays pending.
		PendingIntent pendingintent = PendingIntent.getBroadcast(
				MainActivity.this, ALARM_ID, intent, 0);

		// Cancel older pending Alarms
		am.cancel(pendingintent);

		// Notification Manager
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "Alarm ON";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		Context context = getApplicationContext();
		CharSequence contentTitle = "Lost Alarm";
		CharSequence contentText = "Alarm ON";

		Intent notificationIntent = new Intent(MainActivity.this,
				MainActivity.class);

		// Tapping the notification reopens this screen.
		PendingIntent contentIntent = PendingIntent.getActivity(
				MainActivity.this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// Starts from the current moment and swaps in the alarm hour and minute; seconds and
		// milliseconds still hold the current values during the comparison below.
		Calendar reveil = Calendar.getInstance();
		reveil.set(Calendar.HOUR_OF_DAY, alarm.getHeure().hour);
		reveil.set(Calendar.MINUTE, alarm.getHeure().minute);

		// A time already passed today moves to tomorrow. At 22:15 with an alarm of 07:30, today's
		// 07:30 is earlier, so the trigger becomes 07:30 on the next day.
		if (reveil.compareTo(Calendar.getInstance()) == -1) {
			reveil.add(Calendar.DAY_OF_YEAR, +1);
		}

		// Seconds are zeroed, so the trigger falls at the start of the chosen minute.
		reveil.set(Calendar.SECOND, 0);

		// RTC_WAKEUP fires at that wall-clock time even while the device sleeps, and set gives a
		// single trigger, not a repeating one.
		am.set(AlarmManager.RTC_WAKEUP, reveil.getTimeInMillis(),
				pendingintent);

		// Shows the day of the month and the hour and minute the alarm will fire at.
		Toast.makeText(
				MainActivity.this,
				"Alarm programmed; " + reveil.get(Calendar.DATE) + " at "
						+ reveil.get(Calendar.HOUR_OF_DAY) + ":"
						+ reveil.get(Calendar.MINUTE), Toast.LENGTH_SHORT)
				.show();

		// Notify Notification Manager
		mNotificationManager.notify(1, notification);
	}

}
