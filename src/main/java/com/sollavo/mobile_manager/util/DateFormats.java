package com.sollavo.mobile_manager.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date format constants and helpers
 *
 */
public final class DateFormats {

    /**
     * All three formats use US locale and UTC, so the output does not depend on the device's
     * locale or time zone.
     */
    private static SimpleDateFormat dateTimeFormat;
    private static SimpleDateFormat dateFormat;
    public static SimpleDateFormat timeFormat;

    static {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy H:mm:ss", Locale.US);
        dateTimeFormat.setTimeZone(utc);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        dateFormat.setTimeZone(utc);
        timeFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
        timeFormat.setTimeZone(utc);
    }

    /**
     * Format datetime value
     *
     * @param datetime datetime as a timestamp
     * @return datetime as a UTC string
     */
    public static CharSequence formatDateTime(long datetime) {
        // The long is boxed to a Long, which the formatter reads as milliseconds since the epoch.
        return dateTimeFormat.format(datetime);
    }

    /**
     * Return current UTC offset from GMT
     *
     * @return utc from GMT
     */
    public static String getUtcOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset is taken at the current instant, so it includes any daylight saving then in
        // effect.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Both parts are made positive and the sign is added afterwards. For example, -19,800,000
        // ms gives -5 hours and -330 minutes, so -330 % 60 is -30, and the result is "05:30".
        String offset = String.format(
                Locale.US,
                "%02d:%02d",
                Math.abs(offsetInMillis / DateUtils.HOUR_IN_MILLIS),
                Math.abs((offsetInMillis / DateUtils.MINUTE_IN_MILLIS) % 60));
        // A zero offset gets "+", giving "+00:00".
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
        return offset;
    }

    /**
     * Format date value
     *
     * @param date datetime as a timestamp
     * @return date as a UTC string
     */
    public static CharSequence formatDate(long date) {
        return dateFormat.format(date);
    }

    /**
     * Format a duration value as a human-readable time string
     *
     * @param durationInMillis time duration in milliseconds
     * @return time string in format [dd.]hh:mm:ss[.millis]
     */
    public static String formatDuration(long durationInMillis) {
        // Each unit is what remains after the larger units are removed. For example, 90,061,250 ms
        // is 1 day, 1 hour, 1 minute, 1 second and 250 ms, giving "01.01:01:01.250".
        int millis = (int) (durationInMillis % 1000);
        int seconds = (int) ((durationInMillis / 1000) % 60);
        int minutes = (int) ((durationInMillis / (1000 * 60)) % 60);
        int hours = (int) ((durationInMillis / (1000 * 60 * 60)) % 24);
        // Days are not wrapped, so they can run past two digits.
        int days = (int) ((durationInMillis / (1000 * 60 * 60 * 24)));
        StringBuilder builder = new StringBuilder();
        // The day part appears only for at least one whole day, in either sign.
        if (days >= 1 || days <= -1) {
            builder.append(String.format("%02d.", days));
        }

        builder.append(String.format("%02d:", hours));
        builder.append(String.format("%02d:", minutes));
        builder.append(String.format("%02d", seconds));
        // Zero milliseconds are left off, so whole seconds end at "ss".
        if (millis >= 1) {
            builder.append(String.format(".%03d", millis));
        }

        return builder.toString();
    }

}
