/*
 * Static helpers used across the app: local-time boundaries and "HH:mm" labels for the program
 * guide, channel-icon and ad HTML, dip scaling, VOD owner ids from a content provider, and a
 * process restart. The time helpers use the deprecated Date setters, so they work in the device's
 * local time zone. The formatter and Date used for labels are static and reused, so each label
 * call overwrites them. The dip scale is taken once from the first Context passed in.
 */
package tv.norvator.app.misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

public class Utils {

    private static final int ELLIPSIZED_TEXT_LEN = 300;

    /**
     * Pixels per dip; stays -1 until the first dip() call sets it, and mIsDipCalc then records
     * that it is set.
     */
    private static float dip = -1;
    private static boolean mIsDipCalc = false;

    private static SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    private static Date tmpDate = new Date();

    private static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("dd MMMM yyyy, HH:mm - ");

    /**
     * Returns 04:00:00 local time that begins the TV day of now: 02:30 gives 04:00 the day before.
     * setSeconds leaves the milliseconds of now in place, and dividing then multiplying by 1000
     * clears them.
     */
    public static long getStartTimeForProgramList(long now) {
        Date d = new Date(now);
        d.setHours(4);
        d.setMinutes(0);
        d.setSeconds(0);
        if (d.getTime() > now) {
            // Date normalizes day 0, so on the first of a month this rolls back to the last day of
            // the previous month.
            d.setDate(d.getDate() - 1);
        }
        return (d.getTime() / 1000) * 1000;
    }

    /**
     * Returns 20:00:00 on the same local day as snow, even if that time has already passed: 09:15
     * gives 20:00 later today, and 22:40 gives 20:00 earlier today.
     */
    public static long getStartTimeForTonightPrograms(long snow) {
        Date d = new Date(snow);
        d.setHours(20);
        d.setMinutes(0);
        d.setSeconds(0);
        return (d.getTime() / 1000) * 1000;
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss from one hour up: 3725 gives "01:02:05" and 125
     * gives "02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    public static String getDuration(int duration) {
        String hours = String.format("%02d", duration / 3600);
        String minutes = String.format("%02d", (duration % 3600) / 60);
        String seconds = String.format("%02d", (duration % 3600) % 60);

        String result = ("00".equals(hours) ? "" : hours + ":") + minutes + ":" + seconds;
        return result;
    }

    /**
     * Joins, in cursor order, the "id" of every owner row whose "flag" has the 4 bit clear into a
     * comma list such as "3,7". Returns null if the table is empty or every row has that bit set.
     */
    public static String getVodOwner(Context context) {
        String owner = null;
        Cursor c = context.getContentResolver().query(VodContentProvider.CONTENT_VOD_OWNERS_URI, null, null, null, null);
        if (c.moveToFirst()) {
            // owners with flag bit 4 set are left out of the list
            long flag = c.getLong(c.getColumnIndex("flag"));
            if ((flag & 4L) == 0) {
                owner = c.getString(c.getColumnIndex("id"));
            }
            while (c.moveToNext()) {
                flag = c.getLong(c.getColumnIndex("flag"));
                if ((flag & 4L) == 0) {
                    String next = c.getString(c.getColumnIndex("id"));
                    owner = owner == null ? next : owner + "," + next;
                }
            }
        }
        c.close();
        return owner;
    }

    /**
     * Moves a wall-clock time onto the SystemClock.uptimeMillis scale by keeping its distance from
     * now: a time 5000 ms ahead, with an uptime of 100000, gives 105000.
     */
    public static long uptime(long time) {
        return time - System.currentTimeMillis() + SystemClock.uptimeMillis();
    }

    public static String getProgramDurationReadableString(Cursor cursor) {
        String durationString;
        long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        // Start times below 100000 ms count as absent and get a fixed placeholder. Otherwise both
        // ends are formatted, for example "20:15 - 21:00".
        if (startTime < 100000) {
            durationString = "00:00 - 00:00";
        } else {
            tmpDate.setTime(startTime);
            durationString = df.format(tmpDate) + " - ";
            tmpDate.setTime(cursor.getLong(cursor.getColumnIndex("endTime")));
            durationString += df.format(tmpDate);
        }
        return durationString;
    }

    public static String removeSpecialCharactersFromUrl(String url) {
        // Removes all special characters from the URL. Used to create a filename for the URL
        String convertedUrl = url.replaceAll("[%\\:\\\\\\/\\+\\<\\>\\|\\\"]", "_");
        return convertedUrl;
    }

    /**
     * Returns null if the name or WebServiceRequest.baseUrl is null. Unlike
     * removeSpecialCharactersFromUrl, the matched characters are deleted rather than replaced, and
     * '%' is kept. Uri.encode then percent-encodes the rest, so "A/B 1" becomes "AB%201_w84.png"
     * under mmchan/channelicons/. A slash is inserted only if the base URL lacks one.
     */
    public static String getUrlToImageForChannel(String channelName) {
        String result = null;
        if (channelName != null && WebServiceRequest.baseUrl != null) {
            String iconName = channelName.replaceAll("[\\:\\\\\\/\\+\\<\\>\\|\\\"]", "");
            iconName = Uri.encode(iconName);
            result = WebServiceRequest.baseUrl + (WebServiceRequest.baseUrl.endsWith("/") ? "" : "/") + "mmchan/channelicons/" + iconName + "_w84.png";
        }
        return result;
    }

    private static void configureDipScale(Context context) {
        dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Converts dip to pixels and truncates toward zero: at a scale of 1.5, 15 dip gives 22. Later
     * calls ignore their own context's display metrics.
     */
    public static int dip(Context context, float value) {
        if (!mIsDipCalc) {
            configureDipScale(context);
            mIsDipCalc = true;
        }
        return (int) (dip * value);

    }

    /**
     * Returns a complete HTML page. Its script chooses the delivery script by the page's protocol,
     * adds a random cache-buster, and document.writes a script tag whose query carries zoneId, the
     * page location, the referrer and optional extras. The tag name is split as "scr"+"ipt" and
     * its closing tag escaped so the parser does not end the outer script early.
     */
    public static String getAdBody(String zoneId) {
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" />" +
                "<style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: auto;}</style>" +
                "<script type=\"text/javascript\"> /*document.ontouchmove=function(event){   //no bouncing!     event.preventDefault();    }*/ var m3_u = (location.protocol=='https:'?'https://adserver.example/openx/www/delivery/ajs.php':'http://adserver.example/openx/www/delivery/ajs.php'); var m3_r = Math.floor(Math.random()*99999999999); var zoneId = '" + zoneId + "'; " +
                "if (!document.MAX_used) document.MAX_used = ','; " +
                "document.write(\"<center>\"); " +
                "document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u); " +
                "document.write (\"?zoneid=\"+zoneId+\"&amp;charset=UTF-8&amp;withtext=0&amp;block=1\"); " +
                "document.write ('&amp;cb=' + m3_r); " +
                "if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used); " +
                "document.write ('&amp;charset=UTF-8'); " +
                "document.write (\"&amp;loc=\" + escape(window.location)); " +
                "if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer)); " +
                "if (document.context) document.write (\"&context=\" + escape(document.context)); " +
                "if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\"); " +
                "document.write (\"'><\\/scr\"+\"ipt><\\/center>\");</script></head> <body></body></html>";
    }

    /**
     * The "imageUrl" extra is null whenever getUrlToImageForChannel cannot build a URL.
     */
    public static void runServiceToLoadChannelImage(Context context, String channelName) {
        final Intent loadChannelPics = new Intent(context, DataDownloaderService.class);
        loadChannelPics.putExtra("getImage", true);
        loadChannelPics.putExtra("imageUrl", getUrlToImageForChannel(channelName));
        context.startService(loadChannelPics);
    }

    public static String getWebVodUrlFromBaseUrl(String url) {
        return url.replace("iphone", "webvod");
    }

    /**
     * Returns text unchanged if flag is true, text is null, or its length is at most 300 plus the
     * suffix length. The allowance keeps text that is only slightly long from being cut. With a
     * four-letter suffix, 304 characters are kept whole. At 305 the text is cut to 300 characters,
     * followed by "... " and the underlined, coloured suffix.
     */
    public static CharSequence getEllipsizedText(final Context context, String text, boolean flag) {

        String siText = text;
        CharSequence result = siText;

        String suffix = context.getString(R.string.more);
        if (!flag && siText != null && siText.length() > ELLIPSIZED_TEXT_LEN + suffix.length()) {
            String color = Integer.toString(context.getResources().getColor(R.color.base_color), 16);   //color format is for example 0xff557864
            siText = siText.substring(0, ELLIPSIZED_TEXT_LEN);
            result = Html.fromHtml("" + siText + "... <font color='#" + color + "'><u>" + suffix + "</u></font>");
        }

        return result;
    }

    /**
     * Schedules LogonActivity to start 100 ms later through an RTC alarm, then ends the process.
     * The alarm has to be set before System.exit, because nothing runs after it. The random
     * request code together with FLAG_CANCEL_CURRENT gives a new PendingIntent instead of reusing
     * a matching one.
     */
    public static void restartApp(Context context) {

        Log.d("Utils", "Restarting app!");

        Random r = new Random();
        final Intent mStartActivity = new Intent(context, LogonActivity.class);
        final int mPendingIntentId = r.nextInt();
        final PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
