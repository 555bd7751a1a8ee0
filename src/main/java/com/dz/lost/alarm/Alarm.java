/*
 * Keeps an alarm's on/off flag and its time as two ints, so it can be serialized, and builds a
 * Time from them on each get.
 */
package com.dz.lost.alarm;

import android.text.format.Time;

import java.io.Serializable;

/**
 * The stored alarm: whether it is active and its hour and minute. Time is not Serializable, so
 * only its hour and minute are kept.
 */
public class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int hour;
	private int minute;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns a new Time on each call with only hour and minute copied in, so changing the result
	 * does not change the alarm.
	 */
	public Time getHeure() {
		Time t = new Time();
		t.hour = hour;
		t.minute = minute;
		return t;
	}

	public void setHeure(Time t) {
		hour = t.hour;
		minute = t.minute;
	}
}
