/*
 * Static helpers for video-on-demand movies: they build the playback intent, store and read
 * per-movie deals (price options) through the content provider, call the rating web service, and
 * test a movie's offers against the user's subscription. Deals arrive as a JSON array in
 * insertDealsToDB, which writes rows that getDealForMovie later reads back together with the
 * rentals table to choose a deal name. The network methods return at once and report through
 * AQuery callbacks. No state is kept between calls; each method opens and closes its own cursors
 * or requests.
 */
package tv.norvator.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.AQueryOnCompleteListener;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.models.VodMovie;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.playback.Player;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.transactions.NorvatorAjaxCallback;
import tv.norvator.app.views.ThemedAlertDialog;

public final class VodUtils {

    private static final String TAG = "VodUtils";

    /**
     * Returns the 2-char language code (eg. a subtitle of "tr" becomes "tr").
     * If subtitle string has more than two characters, it selects from it "tr" or first language.
     * Returns an empty string if there are no usable subtitles.
     */
    public static String getBestSubtitles(Context c, VodMovie m) {
        // Traced: "en,tr" is longer than two chars and contains "tr", so it gives "tr"; "de,en"
        // gives "de"; "fr" is returned as is; a one-char string gives "". The contains test
        // matches "tr" anywhere in the string, not only at a code boundary.
        return (m.getSubtitles() != null && m.getSubtitlesString().length() >= 2) ?
                (m.getSubtitlesString().length() > 2 ?
                        (m.getSubtitlesString().contains("tr") ?
                                "tr" :
                                m.getSubtitlesString().substring(0, 2))
                        :
                        m.getSubtitlesString())
                : "";
    }

    /**
     * The trailer flag only changes which extra carries getMovieUrl() and adds the mode extra set
     * to 2; every other piece of metadata is sent in both cases, and the intent is delivered
     * inside the app's own package.
     */
    public static void playVodMovie(Context c, VodMovie vod, boolean isTrailer)
    {
        Intent playIntent = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");

        if (isTrailer) {
            playIntent.putExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", 2);
            playIntent.putExtra("tr.ixvoza.app.playback.vod.EXTRA_TRAILER_URL", vod.getMovieUrl());
        }
        else {
            playIntent.putExtra("tr.ixvoza.app.playback.vod.EXTRA_URL", vod.getMovieUrl());
        }

        playIntent.putExtra("tr.ixvoza.app.playback.VOD_ID", vod.getId());
        playIntent.putExtra("tr.ixvoza.app.playback.vod.EXTRA_COVER", vod.getIconUrl());
        playIntent.putExtra("tr.ixvoza.app.playback.vod.EXTRA_TITLE", vod.getTitle());
        playIntent.putExtra("tr.ixvoza.app.playback.vod.DESCRIPTION", vod.getDescription());
        playIntent.putExtra("tr.ixvoza.app.playback.vod.EXTRA_ACTORS", vod.getActorsString());
        playIntent.putExtra("tr.ixvoza.app.playback.vod.IS_FAV", vod.isFav());
        // Cast to long so a receiver reading a long extra gets the value; Bundle returns the
        // default when the stored type differs.
        playIntent.putExtra("tr.ixvoza.app.playback.vod.DURATION", (long) vod.getDuration());
        // May be an empty string when the movie has no usable subtitles.
        playIntent.putExtra("tr.ixvoza.app.playback.vod.SUBTITLES", getBestSubtitles(c, vod));
        // A user video (AVOD) plays in its own mode and is counted under its playlist.
        if (vod.isAvod()) {
            playIntent.putExtra(Player.VodItem.EXTRA_AVOD, true);
            playIntent.putExtra("tr.ixvoza.app.playback.vod.PLAYLIST", vod.getPlaylistId());
        }
        IntentHelper.sendIntentInApplicationPackage(playIntent, c);
    }


    /**
     * Parses a JSON array of deals and bulk-inserts one row per element, each tagged with vodId.
     * Keys "n", "p" and "o" are required: a missing one throws JSONException, which is caught, and
     * since bulkInsert runs after the loop nothing is inserted. "s" and "e" fall back to 0 and "t"
     * to "" when absent. Malformed JSON also inserts nothing.
     */
    public static void insertDealsToDB(Context context, String dealsJson, String vodId)
    {
        try {
            JSONArray dealsArray = new JSONArray(dealsJson);
            ContentValues[] initialValues = new ContentValues[dealsArray.length()];

            for (int i = 0; i < dealsArray.length(); i++) {
                JSONObject deal = dealsArray.getJSONObject(i);
                initialValues[i] = new ContentValues();
                initialValues[i].put("vodId", vodId);
                initialValues[i].put("dealName", deal.getString("n"));
                initialValues[i].put("price", deal.getInt("p"));
                initialValues[i].put("start", deal.optInt("s"));
                initialValues[i].put("end", deal.optInt("e"));
                initialValues[i].put("tag", deal.optString("t"));
                initialValues[i].put("offers", deal.getInt("o"));
            }

            System.out.println("Insert Deals To DB");
            context.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_DEALS, initialValues);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the URL unchanged; no resizing parameters are added.
     */
    public static String getResizedIconUrl(String url) {
        return url;
    }

    /**
     * Scans every deal's "p" price and keeps the lowest, or the highest when FindHigh is true,
     * using -1 as the "nothing seen" mark. Example prices 300, 150, 500 give 150 low and 500 high.
     * An empty array, malformed JSON or only negative prices give 0; on a JSON error partway,
     * prices read before it still count. FindHigh must not be null, since comparing it to false
     * unboxes it.
     */
    public static int getPriceFromDeals(String deals, Boolean FindHigh) {
        int returnPrice = -1;

        JSONArray lDeals;
        try {
            lDeals = new JSONArray(deals);
            for (int i = 0; i < lDeals.length(); i++) {
                int thisPrice = lDeals.getJSONObject(i).getInt("p");
                if (FindHigh == false) {
                    if ((returnPrice < 0) || (returnPrice > thisPrice)) {
                        returnPrice = thisPrice;
                    }
                } else {
                    if (returnPrice < thisPrice) {
                        returnPrice = thisPrice;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (returnPrice < 0)
            returnPrice = 0;

        return returnPrice;
    }
    
    /**
     * Returns a deal name for the movie, or null when it has no deal rows. Rentals are read first;
     * if there are none, the cheapest deal wins, with ties keeping the earlier row (deals A 300, B
     * 150, C 150 give B). If rentals exist, a deal is picked only when its name exactly matches a
     * rented deal, and a later row replaces the pick only when its price is below the current
     * minimum. Both queries use LIKE, so "%" or "_" in vodId act as wildcards.
     */
    public static String getDealForMovie(Context context, String vodId) {

        String dealNameCache = null;


        // Get existing rentals for this VOD from the DB.
        Cursor cursorRentalsProjection;
        String whereCondition = "vodId LIKE ?";
        cursorRentalsProjection = context.getContentResolver().query(VodContentProvider.CONTENT_VOD_RENTALS_URI,
                null, whereCondition, new String[]{vodId}, null);
        // Sized from the row count and filled in cursor order, so each slot holds one rental's
        // deal name.
        String[] dealNameOfRentals = new String[cursorRentalsProjection.getCount()];
        if(cursorRentalsProjection.moveToFirst())
        {
            dealNameOfRentals[0] = cursorRentalsProjection.getString(cursorRentalsProjection.getColumnIndex("vodDeal"));
            int i = 1;
            while(cursorRentalsProjection.moveToNext())
            {
                dealNameOfRentals[i] = cursorRentalsProjection.getString(cursorRentalsProjection.getColumnIndex("vodDeal"));
                ++i;
            }
        }

        // Get all the deals for the current VOD.
        Cursor cursorProjection;

        String selection = "vodId LIKE ?";
        cursorProjection = context.getContentResolver().query(VodContentProvider.CONTENT_VOD_DEALS,
                null, selection, new String[]{vodId}, null);
        if (cursorProjection.moveToFirst()) { // Found deals

            // Get the cheapest deal for the current VOD.
            long minimalPriceCheapDeal = -1;

            // Starts from the first deal row; only its price becomes the minimum, and only if its
            // name was rented.
            if (dealNameOfRentals.length > 0) { // User rented the current movie before!

                String dealName = cursorProjection.getString(cursorProjection.getColumnIndex("dealName"));

                for (int i = 0; i < dealNameOfRentals.length; i++ ) {
                    if (dealNameOfRentals[i].contentEquals(dealName)) {
                        minimalPriceCheapDeal = cursorProjection.getLong(cursorProjection.getColumnIndex("price"));
                        dealNameCache = dealName;
                    }
                }

                while (cursorProjection.moveToNext()) {
                    long price = cursorProjection.getLong(cursorProjection.getColumnIndex("price"));
                    // Strict comparison: an equally priced later deal never replaces the current
                    // pick.
                    if (minimalPriceCheapDeal > price) {
                        dealName = cursorProjection.getString(cursorProjection.getColumnIndex("dealName"));

                        for (int i = 0; i < dealNameOfRentals.length; i++ ) {
                            if (dealNameOfRentals[i].contentEquals(dealName)) {
                                minimalPriceCheapDeal = price;
                                dealNameCache = dealName;
                            }
                        }
                    }
                }

            } else { // User didn't rent the current movie

                minimalPriceCheapDeal = cursorProjection.getLong(cursorProjection.getColumnIndex("price"));
                dealNameCache = cursorProjection.getString(cursorProjection.getColumnIndex("dealName"));

                while (cursorProjection.moveToNext()) {
                    long price = cursorProjection.getLong(cursorProjection.getColumnIndex("price"));

                    if (minimalPriceCheapDeal > price) {
                        minimalPriceCheapDeal = price; // This replaces minimal deal, as the name we have.
                        dealNameCache = cursorProjection.getString(cursorProjection.getColumnIndex("dealName"));
                    }
                }
            }
        }

        // Close all the open cursors.
        cursorRentalsProjection.close();
        cursorProjection.close();

        return dealNameCache;
    }
    
    /**
     * Posts {movieId: rating} as the raw request body, which AQuery sends as the entity under the
     * "%entity" key. Success is a response of exactly the quoted JSON string "ok"; anything else,
     * including a failed request, is only logged, and the caller gets no result.
     */
    public static void rateMovie(Context context, String movieId, int rating) {
        HashMap<String, HttpEntity> params;
        params = new HashMap<String, HttpEntity>();
        JSONObject jo = new JSONObject();
        try {
            jo.put(movieId, rating);
            HttpEntity entity = new StringEntity(jo.toString(), "UTF-8");
            params.put("%entity", entity);
            AQuery aq = new AQuery(context);
            aq.ajax(WebServiceRequest.baseUrl + "rate.aspx", params, String.class, new NorvatorAjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    if (!"\"ok\"".equals(object)) {
                        Log.w("Movie rating", "Movie rating error! " + object);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the average rating and, when the body parses as an integer, hands it to the
     * listener as a one-element list. A non-numeric or missing body throws NumberFormatException,
     * which is caught, so the listener is then never called. movieId is put into the query string
     * without encoding.
     */
    public static void getRating(Context context, String movieId, final AQueryOnCompleteListener<Integer> callback) {
        AQuery aq = new AQuery(context);
        aq.ajax(WebServiceRequest.baseUrl + "rate.aspx?m=" + movieId + "&t=avg", String.class, new NorvatorAjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                ArrayList<Integer> data = new ArrayList<>();
                try {
                    data.add(Integer.valueOf(object));
                    callback.onCompleted(data);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * OK runs the caller's listener; Cancel and a touch outside the dialog both just dismiss it.
     */
    public static void showInAppSubscribtionDialog(final Context context, final VodMovie vodMovie, final DialogInterface.OnClickListener onClickListener) {
        ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setMessage(context.getString(R.string.vod_show_subscribtion_dialog_norvator, vodMovie.getTitle()));
        dialog.setPositiveButton(R.string.ok, onClickListener);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Reads "o" from the first deal only. An empty array makes getJSONObject(0) throw, so empty,
     * malformed or key-less input all return 0.
     */
    public static int getDealOffer(String dealJson) {
        int offer = 0;
        try {
            JSONArray arr = new JSONArray(dealJson);
            offer = arr.getJSONObject(0).optInt("o", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return offer;
    }

    /**
     * Check if subscribed offers match movie offers.
     * Returns true if the movie is not in the details table.
     */
    public static boolean areOffersMatching(Context context, String vodId) {
        // Defaults to false; only a missing details row or a shared offer bit makes it true.
        boolean offersMatching = false;

        Cursor cursor = context.getContentResolver().query(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, "vodId = ?", new String[]{""+vodId}, null);
        if (!cursor.moveToFirst()) {
            offersMatching = true;
        } else {
            int vodOffers = cursor.getInt(cursor.getColumnIndex("vodOffers"));
            int subscribedOffers = DataChangeHandler.getDataChangeValue(context, "uo");

            // Check if subscribed offers match movie offers.
            if ((subscribedOffers & vodOffers) != 0) {
                offersMatching = true;
            }
        }
        cursor.close();

        return offersMatching;
    }

    /**
     * Pairs a stream URL with a localized quality label derived from its name. Checks run in
     * order, so "FHD" is tested before "HD" (which it contains) and "LD" before "AAC": "movie_fhd"
     * gets the FHD label, "ld_aac" the low label. Any other name becomes upper case with
     * underscores as spaces, e.g. "extra_high" becomes "EXTRA HIGH". Name must not be null.
     */
    public static class UrlWithName {

        public String name;
        public String url;

        public UrlWithName(Context context, String Name, String Url) {

            if (Name.toUpperCase().contains("FHD")) {
                name = context.getString(R.string.quality_fhd);
            } else if (Name.toUpperCase().contains("HD")) {
                name = context.getString(R.string.quality_hd);
            } else if (Name.toUpperCase().contains("HQ")) {
                name = context.getString(R.string.quality_high);
            } else if (Name.toUpperCase().contains("LD")) {
                name = context.getString(R.string.quality_low);
            } else if (Name.toUpperCase().contains("AAC")) {
                name = context.getString(R.string.quality_normal);
            } else {
                name = Name.replaceAll("_", " ").toUpperCase(); // Default titling
            }

            // The URL
            url = Url;
        }
    }
}
