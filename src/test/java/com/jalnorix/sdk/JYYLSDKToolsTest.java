/*
 * Checks the codes JYYLSDKTools.judgeIsInvalid returns, using "yyyy/MM/dd" dates built around
 * today. The cases expect 3 for all-zero flags and dates, 0 for a range covering today, and 2 for
 * a range that ended yesterday. They expect 1 for a range starting tomorrow, for a first flag of
 * "1", and for dates that cannot be parsed.
 */
package com.jalnorix.sdk;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class JYYLSDKToolsTest {

    @Test
    public void judgeIsInvalidCodes() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        // 86400000 ms is one day, so these strings are the calendar days before and after today.
        String yesterday = f.format(new Date(System.currentTimeMillis() - 86400000L));
        String tomorrow = f.format(new Date(System.currentTimeMillis() + 86400000L));
        String today = f.format(new Date());
        assertEquals(3, JYYLSDKTools.judgeIsInvalid("0", "0", "0000/00/00", "0000/00/00"));
        assertEquals(0, JYYLSDKTools.judgeIsInvalid("0", "1", yesterday, today));
        assertEquals(2, JYYLSDKTools.judgeIsInvalid("0", "1", "2016/01/01", yesterday));
        assertEquals(1, JYYLSDKTools.judgeIsInvalid("0", "1", tomorrow, tomorrow));
        assertEquals(1, JYYLSDKTools.judgeIsInvalid("1", "0", "0000/00/00", "0000/00/00"));
        assertEquals(1, JYYLSDKTools.judgeIsInvalid("0", "1", "错误", "错误"));
    }
}
