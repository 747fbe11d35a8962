/*
 * Static helpers that convert between days, minutes and milliseconds, split a minute-of-day into
 * hour and minute, and format days, clock times and relative times.
 */
package com.quadero.greeting.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtil {
    /**
     * day is added as milliseconds, so pass a dayToMs value: makeTime(dayToMs(1), 90) = 86,400,000
     * + 5,400,000 = 91,800,000.
     */
    public static long makeTime(long day, long minuteOfDay) {
        return day + minuteToMs(minuteOfDay);
    }

    public static long minuteToMs(long minutes){
        return minutes * 60 * 1000;
    }

    public static long dayToMs(long day){
        return day * 24 * 60 * 60 * 1000;
    }

    public static int makeMinuteOfDay(int hour, int minute) {
        return hour * 60 + minute;
    }

    /**
     * Calendar months are zero-based, and the result is midnight in the default time zone.
     */
    public static long makeTimeMsDefaultTimeZone(int year, int month, int day) {
        GregorianCalendar cal = new GregorianCalendar(year, month, day);
        return cal.getTimeInMillis();
    }

    public static String formatDay(long dayMs) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(dayMs);
        // MONTH is zero-based, hence the +1, and no field is zero-padded.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatMinuteInDay(int minuteInDay) {
        int hour = getHour(minuteInDay);
        int minute = getMinute(minuteInDay);
        // No zero padding: 545 gives 9 and 5, so "9:5".
        return hour + ":" + minute;
    }

    public static CharSequence prettyTime(Context context, long timeMs) {
        // Uses a minute resolution and switches to an absolute date past one week, with no format
        // flags.
        return DateUtils.getRelativeDateTimeString(context, timeMs, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
    }

    public static int getMinute(int minuteInDay) {
        return minuteInDay % 60;
    }

    public static int getHour(int minuteInDay) {
        return minuteInDay / 60;
    }

    public static long msToDays(long interval) {
        // Integer division truncates, so 1.5 days of milliseconds gives 1.
        return interval / 1000 / 60 / 60 / 24;
    }
}
