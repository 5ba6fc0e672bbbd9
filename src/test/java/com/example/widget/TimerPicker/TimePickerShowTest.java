/*
 * Checks that TimePickerShow round-trips a date in "yyyy/MM/dd" form. The string given to
 * timePickerView reads back from getTxtTime when the date separators are "/" and the time
 * separators are empty.
 */
package com.example.widget.TimerPicker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.widget.DatePicker;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimePickerShowTest {

	/** The share period is sent as "yyyy/MM/dd": the stored form reads back as it went in. */
	@Test
	public void pickedDateReadsAsStoredForm() {
		TimePickerShow show = new TimePickerShow(RuntimeEnvironment.getApplication());
		show.timePickerView("2016/01/05");
		assertEquals("2016/01/05", show.getTxtTime("/", "/", "", "", "", ""));
		((DatePicker) show.timePickerView("")).updateDate(2017, 11, 31);
		assertEquals("2017/12/31", show.getTxtTime("/", "/", "", "", "", ""));
	}
}
