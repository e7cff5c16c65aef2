package tv.norvator.app.services.handlers.epg;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.transactions.FavouritesTransaction;

/**
 * EPGService handler for updating the favourite channels <br/>
 *
 */
public class UpdateFavChannelsHandler extends DataDownloaderHandler {

    private String mChannelName;
    private boolean mAdd;

    /**
     * Constructor for the favourite channels handler
     *
     * @param ctx         Context of the application
     * @param channelName name of the channel
     * @param add         true if adding ,false removing
     */
    public UpdateFavChannelsHandler(Context ctx, String channelName, boolean add) {
        super(ctx);
        mChannelName = channelName;
        mAdd = add;
    }

    @Override
    public void execute() {
        updateFavouriteChannels(mChannelName, mAdd);
    }

    /**
     * update dtatabase and server with provided information
     *
     * @param channelName name of the channel
     * @param add         if true - add channel to favourite list, if false - remove
     */
    private void updateFavouriteChannels(String channelName, boolean add) {
        // The transaction returns the user's full favourites list, not just the result for this
        // channel.
        FavouritesTransaction trans = new FavouritesTransaction(channelName, add);
        try {
            String result = trans.execute();
            updateFavChannelsInDB(result);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * updates database with favourite channel data
     *
     * @param resp String with user's favourites received from server
     */
    private void updateFavChannelsInDB(String resp) {
        if (resp != null) {
            JSONObject obj = null;
            try {
                // A response that cannot be parsed returns here without touching the stored
                // favourites.
                obj = new JSONObject(resp);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Iterator<String> keys = obj.keys();
            String finalValue;
            // One slot per key. Only the key names are kept, and their values are ignored.
            String[] args = new String[obj.length()];
            int count = 0;
            while (keys.hasNext()) {
                finalValue = keys.next().toString();
                args[count] = finalValue;
                count++;
            }

            // The collected channel names go in as selection arguments with no content values. The
            // provider decides how they replace the favourites.
            mCtx.getContentResolver().update(EpgDataAccess.CONTENT_CHANNELS_FAV_URI,
                    null, null, args);
        } else
            mCtx.getContentResolver().update(EpgDataAccess.CONTENT_CHANNELS_FAV_URI,
                    null, null, new String[]{});
    }
}
