/*
 * Holds one video-on-demand item's metadata and pricing, filled either through setters or from a
 * server JSON object. The JSON constructor copies the plain fields. It then hands the raw deals
 * string to setDeals(String), which builds the Deal list, and to parseDeals, which derives price,
 * regular price, the offer bitmask and the watch flag. canWatch() returns whatever parseDeals or
 * setCanWatch last stored.
 */
package app.norvator.tv.online.ds.models;

import android.content.Context;

import app.norvator.tv.online.ds.misc.VODMovieUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODMovieBase {
    protected String mId;
    protected String mTitle;
    protected String mPoster;
    protected long mDuration;
    protected String mDescription;
    protected String mCategories;
    protected List<Deal> mDeals;
    protected int mRegularPrice;
    /**
     * Bit flags of the offers attached to the deals; parseDeals ANDs them with the user's own
     * offer bits.
     */
    protected int mOffers;
    protected int mPrice;
    protected String mOwnerId;
    private String mSeasonNumber;
    private String mEpisode;

    /**
     * Derived in parseDeals rather than read from JSON, and false until parseDeals or setCanWatch
     * sets it.
     */
    protected boolean mCanWatch;

    public static final String REQ_ID = "id";
    public static final String REQ_TITLE = "title";
    public static final String REQ_POSTER = "poster";
    public static final String REQ_DURATION = "duration";
    public static final String REQ_DESCRIPTON = "description";
    public static final String REQ_FLAG = "flag";
    public static final String REQ_MIN_AGE = "minimumage";
    public static final String REQ_AIRDATE = "airdate";
    public static final String REQ_CATEGORIES = "categories";
    public static final String REQ_DEALS = "deals";
    public static final String REQ_OWNER = "owner";

    /**
     * Reachable only from subclasses and the package; leaves every field at its Java default.
     */
    protected VODMovieBase() {

    }

    public VODMovieBase(JSONObject object, Context ctx) {
        mId = object.optString(REQ_ID);
        mTitle = object.optString(REQ_TITLE);
        mPoster = object.optString(REQ_POSTER);
        // The duration is read as an int and widened to long; a missing or non-numeric value gives
        // 0.
        mDuration = object.optInt(REQ_DURATION);
        mOwnerId = object.optString(REQ_OWNER);
        mCategories = VODMovie.parseCategories(object.optJSONArray(REQ_CATEGORIES));
        // optString returns a string rather than null for a missing key, so the null checks in
        // setDeals and parseDeals pass even when the key is absent.
        String deals = object.optString(REQ_DEALS);
        setDeals(deals);
        parseDeals(this, deals, ctx);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPoster() {
        return mPoster;
    }

    public void setPoster(String poster) {
        mPoster = poster;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCategories() {
        return mCategories;
    }


    public void setCategories(String categories) {
        mCategories = categories;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    public String getSeasonNumber() {
        return mSeasonNumber;
    }

    public void setSeasonNumber(String mSeasonName) {
        this.mSeasonNumber = mSeasonName;
    }

    public String getEpisode() {
        return mEpisode;
    }

    public void setEpisode(String mEpisode) {
        this.mEpisode = mEpisode;
    }

    public List<Deal> getDeals() {
        return mDeals;
    }

    public void setDeals(List<Deal> mDeals) {
        this.mDeals = mDeals;
    }

    public boolean canWatch() {
        return mCanWatch;
    }

    public void setCanWatch(boolean canWatch) {
        mCanWatch = canWatch;
    }

    public int getRegularPrice() {
        return mRegularPrice;
    }

    public void setRegularPrice(int regularPrice) {
        mRegularPrice = regularPrice;
    }

    public int getOffers() {
        return mOffers;
    }

    public void setOffers(int offers) {
        mOffers = offers;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    /**
     * A null string leaves the movie untouched. price and regularPrice come from the same helper
     * with the flag false and true, offers is a bitmask, and the user's offer bits are read from
     * stored data under the key shown.
     */
    public static void parseDeals(VODMovieBase movie, String deals, Context ctx) {
        if (deals != null) {
            int price = VODMovieUtils.getPriceFromDeals(deals, false);
            int regularPrice = VODMovieUtils.getPriceFromDeals(deals, true);
            int offers = VODMovieUtils.getDealOffer(deals);
            long userOffers = VODMovieUtils.getDataChangeValue(ctx, "uo");

            // Any shared bit grants access: offers 0b0100 with user bits 0b0110 gives 0b0100,
            // which is non-zero.
            boolean isOfferActive = (userOffers & offers) != 0;
            // && binds tighter than ||, so this reads as free with no offers, or an active offer;
            // price 0 with offers 2 and user bits 1 is not watchable.
            boolean watch = price == 0 && offers == 0 || isOfferActive;

            movie.setPrice(price);
            movie.setRegularPrice(regularPrice);
            movie.setOffers(offers);
            movie.setCanWatch(watch);

        }
    }

    /**
     * Parses the JSON array text into Deal objects and stores them through the List overload. If
     * the text or any element fails to parse, the exception is logged before setDeals(List) is
     * reached, so no partial list is stored and mDeals keeps its previous value.
     */
    public void setDeals(String deals) {
        if (deals != null) {
            try {
                JSONArray dealsArray = new JSONArray(deals);
                List<Deal> dealList = new ArrayList<>();
                for (int i = 0; i < dealsArray.length(); i++) {
                    Deal d = new Deal(dealsArray.getJSONObject(i));
                    dealList.add(d);
                }
                setDeals(dealList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
