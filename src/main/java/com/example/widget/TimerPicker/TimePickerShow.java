package com.example.widget.TimerPicker;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * Builds the date picker for a dialog and reads its date back. One instance serves several
 * dialogs: each timePickerView call makes a new picker, which getTxtTime then reads.
 */
public class TimePickerShow {

	private Context context;
	private DatePicker datePicker;

	public TimePickerShow(Context context) {
		this.context = context;
	}

	/** date: "yyyy/MM/dd", as getTxtTime("/", "/", ...) gives it; "" leaves today. */
	public View timePickerView(String date) {
		// Replaces the previous picker, so getTxtTime reads the newest one.
		datePicker = new DatePicker(context);
		// Any other shape, "" included, keeps today's date.
		String[] ymd = date.split("/");
		if (ymd.length == 3) {
			// DatePicker counts months from 0, so month "03" is passed as 2.
			datePicker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
					Integer.parseInt(ymd[2]));
		}
		return datePicker;
	}

	/**
	 * The picked date, each part followed by its separator: year, month and day, two digits for
	 * month and day. The last three separators follow hour, minute and second, which this date
	 * picker does not hold, so they are not used.
	 */
	public String getTxtTime(String yearSep, String monthSep, String daySep, String hourSep,
			String minuteSep, String secondSep) {
		// ends typing in a field, so that the typed value counts
		datePicker.clearFocus();
		// The month goes back to 1 to 12; year 5 prints "0005" and month 3 prints "03".
		return String.format(Locale.US, "%04d%s%02d%s%02d%s", datePicker.getYear(), yearSep,
				datePicker.getMonth() + 1, monthSep, datePicker.getDayOfMonth(), daySep);
	}
}
