/*
 * Reads programmes and channels from the EPG content provider and asks DataDownloaderService to
 * fetch programmes. getPrograms builds one selection matching any of the given channel ids and any
 * programme overlapping a time window; the default window is one day from the start time Utils
 * picks. forceDownloadPrograms sends that same one-day window to the service as intent extras. The
 * lookups return a column from the first matching row, or a sentinel when none matches.
 */
package tv.norvator.app.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Date;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.services.DataDownloaderService;

public class EpgProviderHelper {

    public static Cursor getPrograms(Context ctx, String[] channelsId) {

        long startTime = Utils.getStartTimeForProgramList(new Date().getTime());
        // 86,400,000 ms is 24 hours.
        long endTime = startTime + 86400000;
        return getPrograms(ctx, channelsId, startTime, endTime);
    }

    public static Cursor getPrograms(Context ctx, String[] channelsId, long startTime, long endTime) {
        // Channel ids fill the front of args and the two time bounds take the last two slots,
        // matching the placeholder order of the selection.
        String[] args = new String[channelsId.length + 2];
        for (int i = 0; i < channelsId.length; i++) {
            args[i] = channelsId[i];
        }

        String selection = " (";
        // Two ids give " (channelId =? OR channelId =? ) "; the closing parenthesis is only added
        // by the last pass, so at least one channel id is expected.
        for (int i = 0; i < args.length - 2; i++) {
            selection += "channelId =?";
            if (i < args.length - 3) {
                selection += " OR ";
            } else {
                selection += " ) ";
            }
        }
        // The two time arguments bind in order to "endTime >?" and "startTime <?".
        selection += " AND ( endTime >? AND startTime <?)";

        // Overlap test: a programme from 20:00 to 21:00 matches a window from 20:30 to 21:30,
        // since its end is after the window start and its start is before the window end.
        args[channelsId.length] = "" + startTime;
        args[channelsId.length + 1] = "" + endTime;
        Cursor c = ctx.getContentResolver().query(EpgDataAccess.CONTENT_PROGRAMS_URI, null, selection, args,
                null);
        return c;
    }

    public static void forceDownloadPrograms(Context ctx, String[] channelsId) {

        forceDownloadPrograms(ctx, channelsId, System.currentTimeMillis());
    }

    public static void forceDownloadPrograms(Context ctx, String[] channelsId, long startTime) {

        long start = Utils.getStartTimeForProgramList(startTime);
        long end = start + 86400000;

        Intent intent = new Intent(ctx, DataDownloaderService.class);
        intent.putExtra("getPrograms", true);
        intent.putExtra("channelId", channelsId);
        intent.putExtra("startTime", start);
        intent.putExtra("endTime", end);
        ctx.startService(intent);
    }

    public static void getTonightPrograms(SherlockFragmentActivity sherlockActivity, String[] channelsId) {
        long startTime = Utils.getStartTimeForTonightPrograms(System.currentTimeMillis());
        // A 30-minute window: 1000 * 60 * 30 is 1,800,000 ms.
        long endTime = startTime + 1000 * 60 * 30;

        Cursor c = getPrograms(sherlockActivity, channelsId, startTime, endTime);
        c.close();
    }

    public static long getChannelId(Context ctx, String channelName) {
        Cursor c = ctx.getContentResolver()
                .query(EpgDataAccess.CONTENT_CHANNELS_URI, null, "channelName = ? ",
                        new String[]{channelName}, null);
        long id;
        // Returns the stationId of the first row with that name, or -1 when no channel matches.
        if (c.getCount() > 0) {
            c.moveToFirst();
            id = (c.getLong(c.getColumnIndex("stationId")));
            c.close();
        } else {
            id = -1;
            c.close();
        }

        return id;
    }

    public static String getProgramLocId(Context ctx, long channelId, long startTime, long endTime) {
        // Takes the locId of the first programme overlapping the window; null when none overlaps.
        Cursor c = getPrograms(ctx, new String[]{channelId + ""}, startTime, endTime);
        String locId;
        if (c.getCount() > 0) {
            c.moveToFirst();
            locId = (c.getString(c.getColumnIndex("locId")));
            c.close();
        } else {
            locId = null;
            c.close();
        }
        return locId;
    }

}
