/*
 * Builds share links and share intents for programs, movies and the app itself. modifyIntent
 * rewrites an intent already aimed at a chosen component, filling a subject and a formatted
 * message from the caller's extras ("title", "channelName", "startTime", or "vodTitle"). shareApp
 * sends a plain-text message through a chooser when more than one activity can take it.
 */
package tv.norvator.app.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.webkit.URLUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import tr.ixvoza.app.R;

public final class SharingHelper {

	private SharingHelper() {}

	/**
	 * Parameters are concatenated without URL encoding, so locId and lang appear in the link
	 * exactly as given.
	 */
	public static String getShareStringForChannel(String programData_locId, long programStart, long langStationId, String lang) {
        return "http://tv.operator.example/program.aspx?lid=" + programData_locId + "&s=" + programStart + "&ci=" + langStationId + "&lang=" + lang;
	}
    public static String getShareStringForVod(String id) {
        return "http://tv.operator.example/movie.aspx?id=" +id+ "&lang=tr";
    }

    /*
     * Add text to intent.
     */
	public static void modifyIntent(Context ctx, Intent i) {
        // The intent must already carry an explicit component; its flattened name is matched by
        // substring to pick per-target handling, and targets matching the first check are left
        // unchanged.
        String packageName = i.getComponent().flattenToString();
        if (!packageName.contains("facebook")) {
            String textToSend = null;
            String url = i.getStringExtra(Intent.EXTRA_TEXT);
            // A missing or invalid EXTRA_TEXT is replaced by the default share URL resource, which
            // is then embedded in the message.
            if(!URLUtil.isValidUrl(url)) {
                url = ctx.getString(R.string.share_default_url);
            }
            i.setType("text/html");
            if (i.hasExtra("title")) {
                String title = i.getStringExtra("title");
                String channelName = i.getStringExtra("channelName");
                // Without a "startTime" extra the time defaults to -1 ms, one millisecond before
                // the epoch, formatted in the default locale.
                String startTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(i.getLongExtra("startTime", -1)));
                textToSend = ctx.getString(R.string.share_program, title, startTime, channelName, url);
                i.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + " - " + title);
            }
            else if (i.hasExtra("vodTitle"))  {
                String movieTitle = i.getStringExtra("vodTitle");
                i.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + " - " + movieTitle);
                textToSend = ctx.getString(R.string.share_movie, movieTitle, url);
            }

            if(textToSend != null) {
                Spannable spannable = new SpannableString(textToSend);
                // Linkify only marks spans; the text put on the intent is the plain string, so
                // every target receives the same characters.
                Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                if(packageName.contains("com.android.mms")) {
                    i.putExtra(Intent.EXTRA_TEXT,textToSend);
                } else if (Build.VERSION.SDK_INT <= 10 || !packageName.contains("bluetooth")) {
                    // bluetooth targets on newer versions keep the original text
                    i.putExtra(Intent.EXTRA_TEXT, spannable.toString());
                }
            }
        }
    }

    public static void shareApp(Context ctx) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        String s = ctx.getString(R.string.share_app_norvator, "https://play.google.com/store/apps/details?id=com.example.tvguide");
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pkManager = ctx.getPackageManager();
        List<ResolveInfo> activities = pkManager.queryIntentActivities(sendIntent, 0);
        if (activities.size() > 1) {
            Intent i = Intent.createChooser(sendIntent, ctx.getString(R.string.abs__share_action_provider_share_with));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else {
            ctx.startActivity(sendIntent);
        }
    }
}
