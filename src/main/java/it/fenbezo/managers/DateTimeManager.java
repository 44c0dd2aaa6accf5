/*
 * Converts between Date objects and UTC timestamp strings with milliseconds, and turns such a
 * timestamp into an hour-first display form. Each method builds its own formatter, so calls share
 * no mutable formatter state. Parse failures print a stack trace and return null instead of
 * throwing.
 */
package it.fenbezo.managers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeManager {

    private static String PATTERN_DATE_FILE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static String PATTERN_DATE_NORMALIZE = "HH:mm:ss dd MMM yyyy";

    private static TimeZone gmtTimezone = TimeZone.getTimeZone("UTC");

    public static String getDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat(PATTERN_DATE_FILE);
        dateFormat.setTimeZone(gmtTimezone);
        return dateFormat.format(date);
    }

    public static Date createDateFromString(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat(PATTERN_DATE_FILE);
        dateFormat.setTimeZone(gmtTimezone);

        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Splitting on "." drops the milliseconds, e.g. "2020-01-02T03:04:05.678Z" becomes
     * "2020-01-02T03:04:05Z". Both formatters use the device's default zone, so the result is that
     * clock time plus one hour, e.g. "04:04:05 02 Jan 2020". The month name follows the default
     * locale.
     */
    public static String getNormalizedDate(String dateString) {
        String strings[] = dateString.split("\\.");
        strings[0] = strings[0] + "Z";

        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        SimpleDateFormat newFormat = new SimpleDateFormat(PATTERN_DATE_NORMALIZE);

        try {
            Date date = oldFormat.parse(strings[0]);

            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            // shift the parsed time forward by one hour
            instance.add(Calendar.HOUR, 1);


            return newFormat.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
