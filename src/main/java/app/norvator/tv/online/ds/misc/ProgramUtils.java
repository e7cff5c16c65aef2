/*
 * Static helpers for programme timing and display: they classify a time span as past, present or
 * future, format start and end times with shared formatters, build a share Intent whose text comes
 * from SharingHelper, build a live image URL from the base URL and the generated device id, find
 * the end of a day, and check a channel's live subscription value. The class cannot be
 * instantiated and keeps no state beyond its three formatters.
 */
package app.norvator.tv.online.ds.misc;

import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.network.BaseUrlHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provide some static methods useful on working with channels, programs and offers.
 */
public final class ProgramUtils {

    public final static int PAST = -1;
    public final static int FUTURE = 1;
    public final static int PRESENT = 0;

    /**
     * The formatters are built once with the default locale and time zone at class load and are
     * shared by every call below.
     */
    private static DateFormat sDateFormat = new SimpleDateFormat("dd-MM");
    private static DateFormat sDateFullFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static DateFormat sTimeFormat = new SimpleDateFormat("HH:mm");

    private ProgramUtils() {
        // prevent instantiation
    }

    /**
     * Check if a program is in the past, future or present relative to the given time
     */
    public static int isPlayingAt(long start, long end, long currentDate) {
        // Boundaries count as present: with start 100 and end 200, a time of 100 or 200 gives
        // PRESENT, 99 gives FUTURE and 201 gives PAST.
        return start > currentDate ? FUTURE : end < currentDate ? PAST : PRESENT;
    }

    public static Intent createShareProgramIntent(Context context, long startTime, String stationName, String movieTitle, String locId, long stationId, String program) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The subject reads "<brand name> - <movie title>", while the body text comes from
        // SharingHelper.
        String title = String.format("%1$s - %2$s", context.getString(R.string.brand_name), movieTitle);

        sendIntent.putExtra(Intent.EXTRA_TEXT,
                SharingHelper.getShareStringForChannel(context, locId, program, stationId, startTime, movieTitle));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        return sendIntent;
    }

        /**
         * Gives "dd-MM HH:mm - HH:mm", for example 05-03 20:40 - 21:05; the end date is not
         * printed, so a span past midnight shows only its end time.
         */
        public static CharSequence getDateAndTimeString(long start, long end) {
        Date startDate = new Date(start);
        Date endDate = new Date(end);

        return sDateFormat.format(startDate) + " " + sTimeFormat.format(startDate)
                + " - " + sTimeFormat.format(endDate);
    }

    public static CharSequence getTimeString(long start, long end) {
        Date startDate = new Date(start);
        Date endDate = new Date(end);

        return sTimeFormat.format(startDate)
                + " - " + sTimeFormat.format(endDate);
    }

    /**
     * The id goes in as sid and getDeviceId(context) supplies u, which is the stored generated id
     * rather than the MAC-based one.
     */
    public static String getLiveImageUrl(Context context, long id) {
        // u is the device id, a is the activity type
        return String.format(BaseUrlHelper.getBaseUrl(context)
                + "dynurl.aspx?sid=%1$s" + "&u=" + "%2$s" + "&a=vft", id, RequestsHelper.getDeviceId(context));
    }

    /**
     * Given a date, it returns a long with the representation of this date at the end of day
     */
    public static long getEndOfDayTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        Calendar end = Calendar.getInstance();
        // Copies year, month and day from the given time into a fresh Calendar set to 23:59:59
        // local time.
        end.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return end.getTimeInMillis();
    }

    public static boolean areOffersMatching(Channel channel) {
        // True only for a non-null channel whose getSubscribeLive value is positive; null or zero
        // gives false.
        return (channel != null && channel.getSubscribeLive() > 0L);
    }

}
