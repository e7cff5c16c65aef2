/*
 * Date helpers built on Calendar and SimpleDateFormat, using the device's default time zone and,
 * except in formatDateWithLocale, its default locale.
 */
package tr.ixvoza.app.c;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * A new formatter is made on each call, and a ParseException goes to the caller.
     */
    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date);
    }

    public static String reformatDate(String date, String oldFormat, String newFormat) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(oldFormat);
        Date d = simpleDateFormat.parse(date);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(newFormat);
        return simpleDateFormat2.format(d);
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    public static String formatDateWithLocale(Date date, String format, String language) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, new Locale(language));
        return simpleDateFormat.format(date);
    }

    /**
     * Truncates toward zero, so 90 seconds apart gives 1.
     */
    public static int minutesBetween(Date then, Date now) {
        return (int) ((now.getTime() - then.getTime()) / 60000);
    }

    /**
     * A null start gives 0 instead of failing.
     */
    public static int secondsSince(Date from) {
        if (from == null) {
            return 0;
        }

        return secondsBetween(from, new Date());
    }

    /**
     * Rounds up, so 1.2 seconds gives 2 and -1.2 seconds gives -1.
     */
    public static int secondsBetween(Date from, Date until) {
        return (int) Math.ceil((until.getTime() - from.getTime()) / 1000.0);
    }
}
