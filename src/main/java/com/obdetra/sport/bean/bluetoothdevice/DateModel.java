/*
 * Splits a millisecond timestamp into calendar fields, using the default time zone, and exposes
 * them as public ints for direct reading.
 */
package com.obdetra.sport.bean.bluetoothdevice;

import java.util.Calendar;

public class DateModel {
    public int year, month, day, hour, minute, second;

    public DateModel(long dateTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimestamp);

        year = calendar.get(Calendar.YEAR);
        // Calendar months start at zero, so one is added: January becomes 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }
}
