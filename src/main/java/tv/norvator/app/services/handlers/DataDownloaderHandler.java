/*
 * Base class for the request handlers that DataDownloaderService runs. Each subclass implements
 * execute, and this class supplies the Context, the names of the server pages and capi methods the
 * handlers call, a channel generation check and a loading broadcast. DataDownloaderService builds
 * one handler per intent and calls its execute once on the service's worker thread.
 */
package tv.norvator.app.services.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import tv.norvator.app.receivers.LoadingReceiver;

public abstract class DataDownloaderHandler
{

    /**
     * The page name of the capi service, which CAPI_METHOD_NAME repeats. The CAPI_METHOD_* values
     * name methods sent to that page, in the same way DataChangeHandler sends datagen.
     */
    protected static final String CAPI_SERVICE_NAME = "capi.aspx";
    protected static final String CAPI_METHOD_NAME = CAPI_SERVICE_NAME;
    protected static final String CAPI_METHOD_BOOKMARKS = "vodfavourites";
    protected static final String CAPI_METHOD_OWNERS = "owners";
    protected static final String CAPI_METHOD_CATCHUP_FEEDS = "catchupfeeds";
    protected static final String CAPI_METHOD_CATCHUP_DETAILS = "catchupdetails";
    protected static final String CAPI_METHOD_CATCHUP_FOR_FEED = "catchupforfeed";
    protected static final String CAPI_METHOD_CATCHUP_FOR_SERIES = "catchupforseries";
    protected static final String CAPI_VERSION_NO = "3";
    /**
     * Each *_METHOD_NAME value names a separate server page for VOD, EPG, recording, reminder or
     * catch-up requests.
     */
    protected static final String VOD_FEEDS_METHOD_NAME = "feeds.aspx";
    protected static final String VOD_MOVIES_4_FEED_METHOD_NAME = "movies4cat.aspx";
    protected static final String VOD_CATEGORIES_METHOD_NAME = "categories.aspx";
    protected static final String VOD_ACCOUNT_METHOD_NAME = "vodrentalsanddownloads.aspx";
    protected static final String VOD_NEWEST_MOVIES_METHOD_NAME = "moviesByFeedName.aspx";
    protected static final String VOD_DETAILS_METHOD_NAME = "moviedetails.aspx";
    protected static final String VOD_FAVOURITES_METHOD_NAME = "vodfavourites.aspx";
    protected static final String VOD_RENTAL_MOVIES_METHOD_NAME = "rentmovie.aspx";
    protected static final String VOD_PDL_METHOD_NAME = "pdl.aspx";
    protected static final String EPG_METHOD_NAME = "epg.aspx";
    protected static final String TV_GUIDE_RECORD_METHOD_NAME = "pvr.aspx";
    protected static final String REMINDERS_METHOD_NAME = "reminders.aspx";
    protected static final String REMIND_METHOD_NAME = "remind.aspx";
    protected static final String SUPERGENRES_METHOD_NAME = "supergenre.aspx";
    protected static final String RECOMMENDATIONS_METHOD_NAME = "progselection.aspx";
    protected static final String CATCHUP_DAYS_METHOD_NAME = "catchupdays.aspx";
    protected static final String CATCHUP_CHANELS_METHOD_NAME = "catchupchannels.aspx";
    protected static final String CATCHUP_GENRES_METHOD_NAME = "catchupcategories.aspx";
    protected static final String CATCHUP_PROGRAMS_FOR_CHANNELS_METHOD_NAME = "catchupforchannel.aspx";
    protected static final String CATCHUP_PROGRAMS_FOR_CATEGORY_METHOD_NAME = "catchupforcategory.aspx";
    protected static final String CATCHUP_PROGRAMS_FOR_SERIES_METHOD_NAME = "catchupforseries.aspx";
    protected static final String CATCHUP_PROGRAMS_FOR_DAY_METHOD_NAME = "catchupforday.aspx";
    protected static final String CATCHUP_PROGRAMS_FOR_FEED_METHOD_NAME = "catchupforfeed.aspx";
    protected static final String CATCHUP_SERIES_METHOD_NAME = "catchupseries.aspx";
    protected static final String CATCHUP_FEEDS_METHOD_NAME = "catchupfeeds.aspx";
    protected static final String CATCHUP_DETAILS_METHOD_NAME = "catchupdetails.aspx";

    protected Context mCtx;

    public DataDownloaderHandler(Context ctx) {
        mCtx = ctx;
    }


    /**
     * Compares chanGen with the long stored under "chanGen" in "kSharedPref". When nothing is
     * stored the default is -1, so any other value counts as changed; for example, 12 against -1
     * returns true. The method only reads the stored value and does not store the new one.
     */
    protected boolean isChanGenChanged(long chanGen)
    {
        SharedPreferences settings = mCtx.getSharedPreferences("kSharedPref",
                Context.MODE_PRIVATE);
        long previousChanGen = settings.getLong("chanGen", -1);
        if (previousChanGen != chanGen)
        {
            Log.d(getClass().getSimpleName(), "ChanGen changed from "
                    + previousChanGen + " to " + chanGen);
            return true;
        } else
            return false;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void onNotLoggedInException() {
    }

    public abstract void execute();


    /**
     * Uses LoadingReceiver.REASON_DEFAULT as the reason.
     */
    protected void sendLoadingBroadcast(boolean show) {
        sendLoadingBroadcast(show, LoadingReceiver.REASON_DEFAULT);
    }

    /**
     * Sends a local broadcast, delivered only inside this app's process, with action
     * tv.norvator.app.networking.loading. Its extras are loadingMode, set to show, and
     * loadingReason, set to reason.
     */
    protected void sendLoadingBroadcast(boolean show, int reason) {
        Intent i = new Intent();
        i.putExtra("loadingMode", show);
        i.putExtra("loadingReason", reason);
        i.setAction("tv.norvator.app.networking.loading");
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(i);
    }

}
