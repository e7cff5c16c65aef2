/*
 * Static helpers for programmes. They place a time window relative to a moment, check whether a
 * locId's end time has passed, build plain-text share intents through SharingHelper, format a
 * programme's date and times, build a live image URL with the device id, and read a channel's
 * playable flag from the EPG provider.
 */
package tv.norvator.app.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.Program;
import tv.norvator.app.networking.WebServiceRequest;

public final class ProgramUtils {

    public static final int PAST = -1;

    public static final int PRESENT = 0;

    public static final int FUTURE = 1;

    /**
     * Both formatters use the default locale and time zone.
     */
    private static DateFormat sDateFormat = new SimpleDateFormat("dd-MM");

    private static DateFormat sTimeFormat = new SimpleDateFormat("HH:mm");

    private ProgramUtils() {
    }


    public static int isPlayingAt(long startTime, long endTime, long when) {
        // Both bounds count as present: a programme from 20:00 to 21:00 checked at exactly 21:00
        // gives PRESENT, and only after 21:00 gives PAST.
        return startTime > when ? FUTURE : (endTime < when ? PAST : PRESENT);
    }

    /**
     * True for a programme that is over, by the end its locId holds: its details are the replay ones.
     */
    public static boolean hasEnded(String locId) {
        // A null or empty locId returns false without being parsed.
        return locId != null && locId.length() > 0 && Program.crackLocIdForEndTime(locId) < System.currentTimeMillis();
    }

    public static Intent createShareProgramIntent(Context context, long startTime,
            String programData_locId,
            long langStationId) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String send;
        send = SharingHelper.getShareStringForChannel(programData_locId, startTime, langStationId, "tr");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, send);
        return shareIntent;
    }


    public static Intent createShareProgramIntent(Context context, long startTime,
            String locId,
            long stationId, final String title, final String channelName) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String send;

        send = SharingHelper.getShareStringForChannel(locId, startTime, stationId, "tr");
        // Unlike the shorter variant, this one also carries channel name, title and start time as
        // extras for a receiver that reads them.
        shareIntent.putExtra("channelName", channelName);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("startTime", startTime);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, send);
        return shareIntent;

    }


    public static CharSequence getTimeString(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        // Gives for example "05-03 20:00 - 21:00"; only the start date is shown, so a programme
        // crossing midnight shows just its end time.
        return sDateFormat.format(startDate) + " " + sTimeFormat.format(startDate) + " - " +
                sTimeFormat.format(endDate);

    }


    public static String getLiveImageUrl(Context context, long stationId) {
        String url =
                WebServiceRequest.baseUrl + "dynurl.aspx?sid=%1$s&u=%2$s&a=%3$s";
        // Fills sid with the station id, u with the device id and a with a fixed value.
        String liveImageUrl = String.format(url, stationId,
                SystemHelper.getDeviceId(context), "vft");
        return liveImageUrl;
    }


    public static boolean areOffersMatching(Context ctx, Long stationId) {
        boolean result;
        Cursor cursor = ctx.getContentResolver()
                .query(EpgDataAccess.CONTENT_CHANNELS_URI, new String[]{"playable"},
                        "stationId = ?", new String[]{stationId + ""}, null);
        // A station with no channel row counts as matching.
        if (!cursor.moveToFirst()) {
            cursor.close();
            result = true;
        } else {
            int playable = cursor.getInt(cursor.getColumnIndex("playable"));
            cursor.close();
            // Only the lowest bit of playable is tested: 3 gives true, 2 gives false.
            result = (playable & 1) != 0;
        }
        return result;

    }

}
