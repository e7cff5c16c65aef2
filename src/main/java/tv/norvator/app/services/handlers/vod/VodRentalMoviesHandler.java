/*
 * Downloads the device's rented movies from the web service and replaces the local rentals table
 * with them. execute calls loadRentals, which builds a "list" request carrying the device id, the
 * cs value and an optional owner, then passes the raw response text to insertVodMovies. That
 * method deletes every existing rental row, parses the array of arrays, skips movies whose flags
 * have bit 0x2 set, and bulk-inserts one row for each remaining movie. Each movie's deals string
 * is written separately through VodUtils. Login and network failures are only printed, so on those
 * failures the previous rows stay in place.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodRentalMoviesHandler extends DataDownloaderHandler {

    public VodRentalMoviesHandler(Context ctx, String owner) {
        super(ctx);
        mOwner = owner;
    }

    /**
     * Owner filter sent as the "os" parameter; when it is null the parameter is left out of the
     * request.
     */
    private String mOwner;
    private long mCsToken = 2281800923L;

    @Override
    public void execute() {
        loadRentals();
    }

    private void loadRentals() {
        WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
        request.addParameter("z", "rentmovie");
        request.addParameter("a", "vft");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("operation", "list");
        request.addParameter("v", "4");
        request.addParameter("cs", "" + mCsToken);

        if (mOwner != null)
            request.addParameter("os", mOwner);

        try {
            // The request runs synchronously on the caller's thread, so execute blocks until the
            // response arrives or an exception is printed.
            String response = request.execute();
            insertVodMovies(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    private void insertVodMovies(String resp) {

        // the response is an array of arrays; each inner array holds the vod movie JSONObject at 0, the validity at 1 and the deal at 2 (as strings)

        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_RENTALS_URI, "_id != ? ", new String[]{"-1"});

        // Parsing starts only after the delete above, so if the response is not valid JSON the old
        // rows are already gone and nothing is inserted.
        try {
            JSONArray rentalsArray = new JSONArray(resp);
            ArrayList<ContentValues> values = new ArrayList<>();
            for (int i = 0; i < rentalsArray.length(); i++) {

                JSONArray movieInfoArray = rentalsArray.getJSONArray(i);
                JSONObject vodObj = movieInfoArray.getJSONObject(0);

                int flag = vodObj.getInt("flags");
                // Bit 0x2 of flags excludes a movie: flags 3 (binary 11) is skipped, while flags 1
                // or 4 is kept.
                if ((flag & 0x2) != 0x2) {
                    ContentValues contentValues = new ContentValues();
                    //fetch data
                    contentValues.put("vodId", vodObj.getString("id"));
                    contentValues.put("vodTitle", vodObj.getString("title"));
                    // Only the poster is optional and defaults to ""; a missing id, title,
                    // duration or categories throws JSONException, which abandons the whole batch
                    // before the bulk insert.
                    contentValues.put("vodIconUrl", vodObj.optString("poster", ""));
                    contentValues.put("vodDuration", vodObj.getLong("duration"));

                    JSONArray genreArray = vodObj.getJSONArray("categories");
                    StringBuffer genres = new StringBuffer();
                    // Joins the categories with ", ", so ["Drama","Comedy"] becomes "Drama,
                    // Comedy" and an empty array gives "".
                    for (int j = 0; j < genreArray.length(); j++) {
                        genres.append(genreArray.getString(j));

                        if (j < genreArray.length() - 1) {
                            genres.append(", ");
                        }
                    }
                    contentValues.put("vodGenre", genres.toString());

                    // Validity and deal come from positions 1 and 2 of the inner array and are
                    // stored as strings.
                    contentValues.put("vodValid", movieInfoArray.getString(1));
                    contentValues.put("vodDeal", movieInfoArray.getString(2));

                    values.add(contentValues);

                    // optString returns "" when the key is absent, so deals are written only when
                    // present. They are inserted movie by movie, so they persist even if a later
                    // movie makes parsing fail.
                    String deals = vodObj.optString("deals");
                    if (deals != null && !deals.contentEquals(""))
                        VodUtils.insertDealsToDB(mCtx, deals, vodObj.getString("id"));
                }

            }

            // With no movies kept, this bulk-inserts an empty array.
            ContentValues[] valuesArray = new ContentValues[values.size()];
            values.toArray(valuesArray);
            mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_RENTALS_URI, valuesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
