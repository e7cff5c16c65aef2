/*
 * Fetches the server's data generation record, a JSON object of integer counters, and compares it
 * with the copy saved from the previous fetch to decide which cached data is stale. A changed
 * video, EPG, user offer or recording counter empties the matching provider tables. A changed
 * offer, user offer, video or EPG counter notifies observers of OFFER_CHANGED_URI, and the new
 * response then replaces the saved copy. execute is the entry point, and getDataChangeValue reads
 * a single counter from the saved copy.
 */
package tv.norvator.app.services.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

public class DataChangeHandler extends DataDownloaderHandler {

    //SharedPreferences
    public static final String PREFS_NAME = "DataGen";
    /**
     * Holds the raw JSON response string, which is overwritten whenever a request returns.
     */
    public static final String PREFS_VAR_NAME = "dataGen";

    //Tags
    public static final String CHANNEL_GEN = "cg";
    /**
     * These are the JSON keys of the counters. cg and ug can be read through getDataChangeValue
     * but are not compared in checkChanges.
     */
    public static final String EPG_VERSION = "ev";
    public static final String OFFER_VERSION = "ov";
    public static final String VIDEO_VERSION = "vv";
    public static final String USER_OFFERS = "uo";
    public static final String USER_GEN = "ug";
    public static final String NPVR_GEN = "ng";

    public static final String BASE_PATH = "datachange";
    /**
     * Observers of this URI are notified when the offer, user offer, video or EPG counter changes.
     */
    public static final Uri OFFER_CHANGED_URI = Uri.parse("content://tr.ixvoza.app.data/datachange/Offer");
    private Context mCtx;

    public DataChangeHandler(Context ctx) {
        super(ctx);
        mCtx = ctx;
    }

    @Override
    public void execute() {
        loadDataGen();
    }

    private void loadDataGen(){
        WebServiceRequest r = new WebServiceRequest(CAPI_SERVICE_NAME, mCtx);
        r.addParameter("z", "datagen");

        // If the user is not logged in or the network is down, the exception is printed and
        // nothing is compared or saved, so the old copy stays the baseline for the next attempt.
        try{
            String response = r.execute();
            checkChanges(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    private void checkChanges(String response){
        SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String prefDataGen = settings.getString(PREFS_VAR_NAME, null);
        // On the first run there is no saved copy, so nothing is compared or deleted and the
        // response only becomes the baseline.
        if(prefDataGen!=null) {
            //Parsing response
            JSONObject oldDataG = null;
            JSONObject newDataG = null;
            try {
                oldDataG = new JSONObject(prefDataGen);
                newDataG = new JSONObject(response);

                // Example: saved {"ev":4,"vv":7,"ov":2,"uo":1,"ng":3} against a response that
                // differs only in "ev":5 empties the EPG tables and notifies OFFER_CHANGED_URI,
                // but keeps the VOD and recording data.
                if (oldDataG.getInt(VIDEO_VERSION) != newDataG.getInt(VIDEO_VERSION)
                        ||oldDataG.getInt(USER_OFFERS) != newDataG.getInt(USER_OFFERS)
                        )
                    deleteAllVodContent();

                if (oldDataG.getInt(EPG_VERSION) != newDataG.getInt(EPG_VERSION)
                        ||oldDataG.getInt(USER_OFFERS) != newDataG.getInt(USER_OFFERS)
                        )
                    deleteAllEpg();


                if (oldDataG.getInt(NPVR_GEN) != newDataG.getInt(NPVR_GEN))
                    deleteRecordings();

                if(oldDataG.getInt(OFFER_VERSION) != newDataG.getInt(OFFER_VERSION)
                        ||oldDataG.getInt(USER_OFFERS) != newDataG.getInt(USER_OFFERS)
                        ||oldDataG.getInt(VIDEO_VERSION) != newDataG.getInt(VIDEO_VERSION)
                        ||oldDataG.getInt(EPG_VERSION) != newDataG.getInt(EPG_VERSION)
                        ){
                    mCtx.getContentResolver().notifyChange(DataChangeHandler.OFFER_CHANGED_URI, null, false);
                }

            } catch (JSONException e) {
                // A missing key or unparsable JSON ends the checks here. Deletions already made
                // stay done, later checks are skipped, and the response is still saved below.
                e.printStackTrace();
            }
        }

        // Every path that gets a response reaches this step, parse failures included, so the next
        // fetch compares against this response.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_VAR_NAME, response);
        editor.commit();
    }

    /**
     * Returns the saved counter for key, or -1 when nothing is saved, when key is not one of the
     * tags, or when the JSON lacks that key or cannot be parsed.
     */
    public static int getDataChangeValue(Context ctx, String key){
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String prefDataGen = settings.getString(PREFS_VAR_NAME, null);
        JSONObject oldDataG = null;
        if(prefDataGen == null)
            return -1;

        try{
            oldDataG = new JSONObject(prefDataGen);
            if(key == CHANNEL_GEN){
                return oldDataG.getInt(CHANNEL_GEN);
            } else if(key == EPG_VERSION){
                return oldDataG.getInt(EPG_VERSION);
            } else if(key == OFFER_VERSION){
                return oldDataG.getInt(OFFER_VERSION);
            } else if(key == VIDEO_VERSION){
                return oldDataG.getInt(VIDEO_VERSION);
            } else if(key == USER_OFFERS){
                return oldDataG.getInt(USER_OFFERS);
            } else if(key == USER_GEN){
                return oldDataG.getInt(USER_GEN);
            } else if(key == NPVR_GEN){
                return oldDataG.getInt(NPVR_GEN);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return -1;
    }

    private void deleteRecordings(){
        mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_RECORDINGS_URI, null, null);
    }

    private void deleteAllEpg(){
        // Clearing this flag makes code that reads it treat the channels as not loaded once the
        // channel and program tables are emptied.
        DataDownloaderService.mIsChannelsLoaded = false;
        mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_CHANNELS_URI, null, null);
        mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_PROGRAMS_URI, null, null);
    }

    private void deleteAllVodContent(){
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_URI, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_NEWEST, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_CATEGORIES_URI, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_FEEDS_URI, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, null, null);
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_RENTALS_URI, null, null);
    }
}
