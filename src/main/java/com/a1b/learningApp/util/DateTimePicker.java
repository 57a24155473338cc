/*
 * Stacks a DatePicker above a TimePicker in a vertical layout built in code. Both start at the
 * current date and time, and get reads them back through Calendar field constants.
 */
package com.a1b.learningApp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker, read like a Calendar.
 */
public class DateTimePicker extends LinearLayout {
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		addView(datePicker);
		addView(timePicker);
		reset();
	}

	/**
	 * The picked value of a Calendar field: YEAR, MONTH, DAY_OF_MONTH, HOUR, HOUR_OF_DAY, MINUTE or
	 * AM_PM.
	 */
	public int get(int calendarField) {
		// Read up front because three cases derive from it; the time picker holds it as 0–23
		// whatever the display mode.
		int hour = timePicker.getCurrentHour();
		switch (calendarField) {
		case Calendar.YEAR:
			return datePicker.getYear();
		case Calendar.MONTH:
			// Zero-based as in Calendar: January is 0.
			return datePicker.getMonth();
		case Calendar.DAY_OF_MONTH:
			return datePicker.getDayOfMonth();
		case Calendar.HOUR:
			// Calendar's 12-hour value: 13 gives 1, and both 0 and 12 give 0.
			return hour % 12;
		case Calendar.HOUR_OF_DAY:
			return hour;
		case Calendar.MINUTE:
			return timePicker.getCurrentMinute();
		case Calendar.AM_PM:
			// Hours 0–11 are AM and 12–23 are PM, so noon counts as PM.
			return hour < 12 ? Calendar.AM : Calendar.PM;
		default:
			throw new IllegalArgumentException("Field " + calendarField);
		}
	}

	/**
	 * Back to the current date and time.
	 */
	public void reset() {
		Calendar now = Calendar.getInstance();
		// Both pickers use Calendar's own numbering, so the zero-based month and the 24-hour hour
		// pass straight through.
		datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
	}

	/**
	 * Only changes how the time picker shows hours; get still works from the 24-hour value.
	 */
	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	public boolean is24HourView() {
		return timePicker.is24HourView();
	}
}
