package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateDifferenceUtil {

    /**
     * Calculate the time difference between a specified time and the current time. If the specified time is in the past,
     * the time difference will be negative.
     *
     * @param ingenicoTimeString         the time in String format that you are calculating the difference against.
     * @param ingenicoTimeStringFormat   the format in which the time is specified.
     * @param ingenicoTimeZoneIdentifier the timezone to consider for the time representation.
     *
     * @return a long double value representing the time difference in milliseconds.
     *
     * @throws ParseException if the String time is provided in an invalid format.
     */
    public static long millisSinceNow(String ingenicoTimeString, String ingenicoTimeStringFormat, String ingenicoTimeZoneIdentifier)
            throws ParseException {
        // The current time is formatted and reparsed with the same pattern, so it is cut to the
        // pattern's precision. With "HHmmss", both times share one base date and only time of day
        // counts. The result is the given time minus now.
        SimpleDateFormat sdf = new SimpleDateFormat(ingenicoTimeStringFormat);
        if (!ECLStringUtil.isNullOrEmpty(ingenicoTimeZoneIdentifier, true)) {
            // Without a zone id the default zone is used. TimeZone.getTimeZone falls back to GMT
            // for an unknown id.
            sdf.setTimeZone(TimeZone.getTimeZone(ingenicoTimeZoneIdentifier));
        }
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        return parseDifferenceMillis(ingenicoTimeString, currentTime, sdf);
    }

    /**
     * Calculate the time difference between a current "timeStringBigger" and a previous "timeStringSmaller". Returns the
     * time difference in milliseconds, formatted based on the specified format. If the "previous" time is in the future
     * relative to the "current" time, the output value will be negative.
     *
     * @param timeStringBigger     the current time in String format that you are calculating the difference against.
     * @param timeStringSmaller    the older time in String format that you are calculating the difference against.
     * @param ingenicoTimeStringFormat the format in which both times are specified.
     *
     * @return a long int value representing the time difference in milliseconds.
     */
    public static long differenceMillisWithFormat(String timeStringBigger, String timeStringSmaller,
                                                  String ingenicoTimeStringFormat) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(ingenicoTimeStringFormat);
        return parseDifferenceMillis(timeStringBigger, timeStringSmaller, sdf);
    }

    /**
     * Calculate the time difference between a current "timeStringBigger" and a previous "timeStringSmaller". Returns the
     * time difference in milliseconds, formatted based on the specified format. If the "previous" time is in the future
     * relative to the "current" time, the result will be adjusted by adding 24 hours' worth of milliseconds to the output
     * so that the final return value is between 0 and 24 hours, inclusive."
     *
     * @param timeStringBigger     the current time in String format that you are calculating the difference against.
     * @param timeStringSmaller    the older time in String format that you are calculating the difference against.
     * @param ingenicoTimeStringFormat the format in which both times are specified.
     *
     * @return a long int value representing the time difference in milliseconds.
     */
    public static long wrappedDifferenceMillis(String timeStringBigger, String timeStringSmaller,
                                               String ingenicoTimeStringFormat) throws ParseException {
        long difference = differenceMillisWithFormat(timeStringBigger, timeStringSmaller, ingenicoTimeStringFormat);
        // Only one day is added. For example, "00:10" minus "23:50" with "HH:mm" gives -23h40m and
        // becomes 20 minutes. A difference below minus one day stays negative.
        if (difference < 0) {
            // milliseconds per day
            difference += 86400000L;
        }
        return difference;
    }

    /**
     * Round a given date to the nearest minute going forward or backward in time.  Rounds forward if there are 30 or more
     * seconds remaining, backwards otherwise. Milliseconds are set to 0.
     *
     * @param date the {@link Date} to round
     * @return the rounded {@link Date}
     */
    public static Date roundToNearestMinute(Date date) {
        // Adding 30 seconds before clearing turns truncation into rounding: 12:00:29.999 gives
        // 12:00, and 12:00:30 gives 12:01. Works in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // round forward to the next minute if we're close to it
        cal.add(Calendar.SECOND, 30);

        // set remaining components to 0
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Throws ParseException if either string does not match the pattern. The result is positive
     * when timeStringBigger is the later time.
     */
    private static long parseDifferenceMillis(String timeStringBigger, String timeStringSmaller, SimpleDateFormat sdf)
            throws ParseException {
        Date greaterTime = sdf.parse(timeStringBigger);
        Date smallerTime = sdf.parse(timeStringSmaller);
        return greaterTime.getTime() - smallerTime.getTime();
    }
}
