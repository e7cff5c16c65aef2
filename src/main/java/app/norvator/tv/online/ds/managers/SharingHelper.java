/*
 * Builds share links and send intents for channel programs, VOD titles and the app itself. Link
 * builders start from the base URL known to BaseUrlHelper, trimmed by getBaseShareUrl, or from a
 * fixed fallback host when none is set. They then append a page name and query. shareApp and
 * getVodShareIntent wrap text in ACTION_SEND intents of type text/plain.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;

import java.util.List;

public final class SharingHelper {
    private SharingHelper() {

    }

    /**
     * Get url string for sharing.
     *
     * @return url for sharing
     */
    public static String getShareStringForChannel(Context ctx, String programData_locId, String programId, long langStationId, long startTime, String programName) {
        String s = "";

        // The base URL is read here and again inside getBaseShareUrl; a null result selects the
        // fallback host.
        if (BaseUrlHelper.getBaseUrl(ctx) != null) {
            s += getBaseShareUrl(ctx);
        } else {
            s += "http://tv.example/";
        }

        // For example, lid L1, station 7 and start 1000 give
        // program.aspx?lid=L1&ci=7&lang=<preferred languages>&s=1000 after the base.
        s += "program.aspx?lid=" + programData_locId + "&ci=" + langStationId + "&lang=" + EpgAqDataAccess.getProfferedLangs(ctx) + "&s=" + startTime;

        return s;
    }

    public static String getShareStringForVod(Context ctx, String title, String id) {
        String s = "";

        if (BaseUrlHelper.getBaseUrl(ctx) != null) {
            s += getBaseShareUrl(ctx);
        } else {
            s += "http://tv.example/";
        }

        // Only the id goes into the VOD link; getVodShareIntent uses the title for the subject.
        s += "movie.aspx?id=" + id;

        return s;
    }

    private static String getBaseShareUrl(Context ctx) {
        String res = BaseUrlHelper.getBaseUrl(ctx);
        // Each tr/ followed by letters or digits collapses to tr, so host/tr/mobile/ becomes
        // host/tr/; URLs containing iphone also have tv/ plus lowercase letters collapsed to tv.
        res = res.replaceAll("tr/[a-zA-Z0-9]*", "tr");
        if (res.contains("iphone")) {
            res = res.replaceAll("tv/[a-z]*", "tv");
        }

        return res;
    }

    private static String prepUrlString(String str) {
        if (str != null) {
            // Spaces become hyphens and the text is lower-cased, so My Show becomes my-show; null
            // passes through.
            str = str.replace(" ", "-").toLowerCase();
        }

        return str;
    }

    /**
     * Share app in every network type supported by the os
     */
    public static void shareApp(Context ctx) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));

        // The share text combines the brand name with a Play Store link built from this app's
        // package name.
        String s = ctx.getString(R.string.share_app, ctx.getString(R.string.brand_name), "https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        // NEW_TASK is set on both the send intent and the chooser so either can be started from a
        // non-activity context.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Show a chooser only when more than one app can handle the share
        PackageManager pkManager = ctx.getPackageManager();

        List<ResolveInfo> activities = pkManager.queryIntentActivities(sendIntent, 0);

        if (activities.size() > 1) {
            Intent i = Intent.createChooser(sendIntent, ctx.getString(R.string.shareactionprovider_share_with));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else {
            ctx.startActivity(sendIntent);
        }
    }

    public static Intent getVodShareIntent(String title, String id, Context ctx) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        String url = SharingHelper.getShareStringForVod(ctx, title, id);
        // The subject reads brand name, a dash, then the title, as in Brand - Title.
        String sendTitle = String.format("%1$s - %2$s", ctx.getString(R.string.brand_name), title);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sendTitle);

        // The intent is returned unstarted and without flags; the caller starts it.
        return shareIntent;
    }
}
