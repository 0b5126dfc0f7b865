/*
 * Formats epoch times given in seconds into date, time and duration strings. Each method that
 * reads the single static calendar first sets its time to the timestamp times 1000, so no result
 * depends on an earlier call.
 */
package app.util;

import dev.bradavio.brewersbook.MyApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtils {

    public static Calendar calendar = Calendar.getInstance();

    /**
     * Zero returns a placeholder; otherwise the app locale's short date pattern is used with any
     * run of y widened to four, so "M/d/yy" becomes "M/d/yyyy".
     */
    public static String getLocalizedDate(long timeStamp) {
        if (timeStamp == 0) { return "__-__-____"; }
        calendar.setTimeInMillis(timeStamp * 1000);
        java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, MyApp.appContext.getResources().getConfiguration().locale);
        // The cast yields the same object, so applying the pattern to sdf changes what df.format
        // prints.
        SimpleDateFormat sdf = (SimpleDateFormat)df;
        String pattern = sdf.toPattern();
        pattern = pattern.replaceAll("y+","yyyy");
        sdf.applyPattern(pattern);
        return df.format(calendar.getTime());
    }

    /**
     * 24-hour, zero-padded hours and minutes; zero is not treated specially here.
     */
    public static String formatHourMinute(long timeStamp) {
        calendar.setTimeInMillis(timeStamp * 1000);
        return String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
               String.format("%02d",calendar.get(Calendar.MINUTE));
    }

    /**
     * Duration in seconds: 90061 gives 1 day, remainder 3661, then 1 hour and 1 minute. Leading
     * zero parts are dropped, and anything under 60 seconds returns "".
     */
    public static String formatDuration(long duration){
        long days = duration / 86400;
        duration -= days * 86400;
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60 % 60;
        if (days != 0) {
            return String.format("%d " + MyApp.dayLabel + " %d " + MyApp.hourLabel + " %d " + MyApp.minuteLabel, days, hours, minutes);
        }
        if (hours != 0) {
            return String.format("%d " + MyApp.hourLabel + " %d " + MyApp.minuteLabel, hours, minutes);
        }
        if (minutes != 0) {
            return String.format("%d " + MyApp.minuteLabel, minutes);
        }
        return "";
    }

    public static String formatDateDotted(long timeStamp) {
        return formatDateWithSeparator(timeStamp, ".", false);
    }


    /**
     * dateFirst false gives day, month, year; true gives year, month, day. MONTH is zero-based,
     * hence the +1.
     */
    public static String formatDateWithSeparator(long timeStamp, String separator, boolean dateFirst) {
        calendar.setTimeInMillis(timeStamp * 1000);
        String date;
        if (!dateFirst) {
            date = String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH)) + separator +
                  String.format("%02d",calendar.get(Calendar.MONTH)+1) + separator +
                  String.format("%04d",calendar.get(Calendar.YEAR));
        } else {
            date = String.format("%04d",calendar.get(Calendar.YEAR)) + separator +
                   String.format("%02d",calendar.get(Calendar.MONTH)+1) + separator +
                   String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
        }
        return date;
    }

    public static String formatLocalDate(long timeStamp) {
        if (timeStamp == 0) { return "__-__-____"; }
        calendar.setTimeInMillis(timeStamp * 1000);
        // Uses the default locale's medium style, unlike getLocalizedDate, which takes its locale
        // from the app resources.
        java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return df.format(calendar.getTime());
    }

    public static String formatLocalTime(long timeStamp) {
        if (timeStamp == 0) { return "--:--"; }
        calendar.setTimeInMillis(timeStamp * 1000);
        java.text.DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        return df.format(calendar.getTime());
    }
}
