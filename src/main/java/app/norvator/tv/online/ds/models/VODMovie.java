/*
 * Holds one video-on-demand title on top of VODMovieBase, adding airdate, channel, favourite,
 * rental, availability, trailer, subtitle, actor, season and marker data. An instance comes from
 * the empty constructor, from id, title and poster, or from a JSON object read key by key. The
 * EXTRA_ strings are key names. Static comparators sort lists by episode number, title or airdate,
 * and helpers turn arrays and timestamps into display text. Price and offer checks combine the
 * inherited mOffers and mPrice with a value read through VODMovieUtils.
 */
package app.norvator.tv.online.ds.models;

import android.content.Context;

import app.norvator.tv.online.ds.misc.VODMovieUtils;

import java.sql.Date;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VODMovie extends VODMovieBase {

    public static String EXTRA_AVOD = "app.norvator.tv.online.playback.vod.AVOD";
    public static String EXTRA_DEALS = "app.norvator.tv.online.playback.vod.DEALS";
    public static final String EXTRA_TITLE = "app.norvator.tv.online.playback.vod.EXTRA_TITLE";
    public static final String EXTRA_COVER = "app.norvator.tv.online.playback.vod.EXTRA_COVER";
    public static final String EXTRA_DESCRIPTION = "app.norvator.tv.online.playback.vod.DESCRIPTION";
    public static final String EXTRA_DURATION = "app.norvator.tv.online.playback.vod.DURATION";
    public static final String EXTRA_GENRE = "app.norvator.tv.online.playback.vod.EXTRA_GENRE";
    public static final String EXTRA_IS_FAV = "app.norvator.tv.online.playback.vod.IS_FAV";
    public static final String EXTRA_IS_CATCHUP = "app.norvator.tv.online.playback.vod.CATCHUP";
    public static final String EXTRA_IS_TRAILER = "app.norvator.tv.online.playback.vod.EXTRA_IS_TRAILER";
    public static final String EXTRA_URL = "app.norvator.tv.online.playback.vod.EXTRA_URL";
    public static final String EXTRA_ACTORS = "app.norvator.tv.online.playback.vod.EXTRA_ACTORS";
    public static final String EXTRA_AVAILABLE = "app.norvator.tv.online.playback.vod.EXTRA_AVAILABLE";
    public static final String EXTRA_PLAYLIST = "app.norvator.tv.online.playback.vod.PLAYLIST";
    public static final String EXTRA_SUBTITLES = "app.norvator.tv.online.playback.vod.SUBTITLES";
    public static final String EXTRA_OWNER = "app.norvator.tv.online.playback.vod.OWNER";
    public static final String EXTRA_OWNER_FLAG = "app.norvator.tv.online.playback.vod.OWNER_FLAG";
    public static String EXTRA_STOPMARKER_POSITION = "app.norvator.tv.online.playback.vod.STOP_MARKER_POSITION";
    protected String mCbUrl = null;
    protected String mChannelName;
    protected boolean mFav;
    protected int mYear;
    /**
     * mAirDate and mAirDateFormated are kept in step only by setAirDate; writing mAirDate directly
     * leaves the Date stale or null.
     */
    protected long mAirDate;
    protected boolean mIsCatchup = false;
    protected String mExternalId;
    protected String mDrmData;
    private boolean isAvod;
    private String mPlaylistId;
    private String[] mSubtitles;
    private String[] mActors;
    private int mFlags;
    private int mRental;
    private long mAvailableTill;
    /**
     * Starts as an empty list, so addTrailerUrl needs no null check. getTrailerUrl hands out this
     * same list, so changes made through it show up here.
     */
    private List<String> mTrailerUrl = new LinkedList<String>();
    private String mSeasonId;
    private String mSeriesName;
    private String mLinecseUrl;
    private int mMarkerPosition;
    private Date mAirDateFormated;
    private int mUrlFlags;
    private int mMinAge;
    /**
     * Boxed, so it stays null until set rather than zero.
     */
    private Long mStopMarkerDate;

    /**
     * Episodes must be decimal integer strings, or Integer.parseInt throws NumberFormatException.
     * The difference orders ascending, so episode "2" against "10" gives -8 and comes first.
     */
    public static Comparator<VODMovie> EpisodeNumComparator = new Comparator<VODMovie>() {
        @Override
        public int compare(VODMovie lhs, VODMovie rhs) {
            int ep1 = Integer.parseInt(lhs.getEpisode());
            int ep2 = Integer.parseInt(rhs.getEpisode());
            return ep1 - ep2;
        }
    };
    /**
     * Case-sensitive String order on titles, so "Zed" sorts before "alpha"; a null title on either
     * side throws NullPointerException.
     */
    public static Comparator<VODMovie> NameComparator = new Comparator<VODMovie>() {
        @Override
        public int compare(VODMovie lhs, VODMovie rhs) {
            return lhs.getTitle().compareTo(rhs.getTitle());
        }
    };
    /**
     * Both items need a formatted airdate, from setAirDate or from the JSON constructor with a
     * non-zero airdate. Otherwise getAirDateFormatted returns null and the comparison throws.
     */
    public static Comparator<VODMovie> DateComparator = new Comparator<VODMovie>() {
        @Override
        public int compare(VODMovie lhs, VODMovie rhs) {
            return lhs.getAirDateFormatted().compareTo(rhs.getAirDateFormatted());
        }
    };

    public VODMovie() {
        super();
    }

    /**
     * Sets only id, title and poster; every other field keeps its default, including a null
     * airdate Date.
     */
    public VODMovie(String id, String title, String controlPoster) {
        this.mId = id;
        this.mTitle = title;
        this.mPoster = controlPoster;

    }

    /**
     * A null object leaves all fields at their defaults. Missing keys give "" for strings and 0
     * for numbers, as the opt methods return. An airdate of 0 counts as absent, so {"id":"7"}
     * leaves the formatted Date null, while "airdate":1500 sets both fields.
     */
    public VODMovie(JSONObject mJsonObject) {
        if (mJsonObject == null) {
            return;
        }
        mId = mJsonObject.optString("id");
        mTitle = mJsonObject.optString("title");
        mPoster = mJsonObject.optString("poster");
        mDuration = mJsonObject.optInt("duration");
        mOwnerId = mJsonObject.optString("owner");
        mFlags = mJsonObject.optInt("flag");
        mAirDate = mJsonObject.optLong("airdate");
        if (mAirDate != 0) {
            setAirDate(mAirDate);
        }
        mCategories = parseCategories(mJsonObject.optJSONArray("categories"));
        mMinAge = mJsonObject.optInt("minimumage");
    }

    /**
     * Returns the value just stored.
     */
    public int setMinAge(int minAge) {
        this.mMinAge = minAge;
        return minAge;
    }

    public int getMinAge() {
        return mMinAge;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public long getAirDate() {
        return mAirDate;
    }

    /**
     * Builds a new java.sql.Date from the millisecond value on every call; this and the JSON
     * constructor's call to it are the only places the Date gets set.
     */
    public void setAirDate(long date) {
        this.mAirDate = date;
        this.mAirDateFormated = new Date(mAirDate);
    }

    public boolean isCatchup() {
        return mIsCatchup;
    }

    public void setIsCatchup(boolean cu) {
        this.mIsCatchup = cu;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public void setExternalId(String extId) {
        this.mExternalId = extId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String title) {
        this.mChannelName = title;
    }

    public boolean isFav() {
        return mFav;
    }

    public void setFav(boolean isFav) {
        this.mFav = isFav;
    }

    public int getRental() {
        return mRental;
    }

    public void setRental(int rental) {
        this.mRental = rental;
    }

    public long getAvailableTill() {
        return mAvailableTill;
    }

    public void setAvailableTill(long till) {
        this.mAvailableTill = till;
    }

    public List<String> getTrailerUrl() {
        return mTrailerUrl;
    }

    public void addTrailerUrl(String url) {
        this.mTrailerUrl.add(url);
    }

    public String[] getActors() {
        return mActors;
    }

    public final int getFlags() {
        return mFlags;
    }

    public final void setFlags(int flags) {
        this.mFlags = flags;
    }

    public void setActors(String[] actors) {
        this.mActors = actors;
    }

    public String getLinecseUrl() {
        return mLinecseUrl;
    }

    public void setLinecseUrl(String url) {
        this.mLinecseUrl = url;
    }

    public int getUrlFlags() {
        return mUrlFlags;
    }

    public void setUrlFlags(int flags) {
        this.mUrlFlags = flags;
    }

    /**
     * Appends ", " after every actor and then cuts the last two characters, so ["A","B"] gives "A,
     * B". A null or empty array gives "".
     */
    public String getActorsString() {
        if (mActors == null || mActors.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String actor : mActors) {
            sb.append(actor).append(", ");
        }
        return sb.delete(sb.length() - 2, sb.length()).toString();
    }

    public boolean isAvod() {
        return isAvod;
    }

    /**
     * Calls setCanWatch(true) for either value of avod, so clearing the flag does not withdraw it.
     */
    public void setAvod(boolean avod) {
        setCanWatch(true);
        this.isAvod = avod;
    }

    public void setPlaylistId(String playlistId) {
        this.mPlaylistId = playlistId;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public String[] getSubtitles() {
        return mSubtitles;
    }

    public String getSubtitlesString() {
        return fromArrayToFormatedString(mSubtitles);
    }

    /**
     * Same join as getActorsString: a single subtitle "en" gives "en", and a null or empty array
     * gives "".
     */
    private static String fromArrayToFormatedString(String[] array) {
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String string : array) {
            sb.append(string).append(", ");
        }
        return sb.delete(sb.length() - 2, sb.length()).toString();
    }

    public void setSubtitles(String[] subtitles) {
        this.mSubtitles = subtitles;
    }

    /**
     * Wraps the whole string as a single element, without splitting on commas.
     */
    public void setSubtitles(String subtitles) {
        this.mSubtitles = new String[]{subtitles};
    }

    public String getSeasonId() {
        return mSeasonId;
    }

    public void setSeasonId(String seasonId) {
        this.mSeasonId = seasonId;
    }

    public String getSeriesName() {
        return mSeriesName;
    }

    public void setSeriesName(String seriesName) {
        this.mSeriesName = seriesName;
    }

    public Date getAirDateFormatted() {
        return this.mAirDateFormated;
    }

    /**
     * Free means no offer bits and zero price, while isFreeInOffer covers offer bits with zero
     * price. The two therefore never hold at once, and both are false whenever the price is
     * non-zero.
     */
    public final boolean isFree() {
        return (this.mOffers == 0 && this.mPrice == 0);
    }

    public final boolean isFreeInOffer() {
        return (this.mOffers != 0 && this.mPrice == 0);
    }

    /**
     * A null context yields false. Otherwise it tests for any bit shared with the value stored
     * under "uo": offers 6 and a current value of 4 share bit 4 and give true, while 6 and 8 give
     * false.
     */
    public final boolean isOfferCorrect(Context ctx) {
        boolean isOK = false;
        if (null != ctx) {
            long currentOffer = VODMovieUtils.getDataChangeValue(ctx, "uo");
            isOK = ((this.mOffers & currentOffer) != 0);
        }
        return isOK;
    }

    public int getmMarkerPosition() {
        return mMarkerPosition;
    }

    public void setmMarkerPosition(int mMarkerPosition) {
        this.mMarkerPosition = mMarkerPosition;
    }

    public String getAvailableTillInHoursString(String hourStr) {
        return getAvailableTillInHoursString(getAvailableTill(), hourStr);
    }

    /**
     * A negative time yields "". Otherwise the remaining milliseconds are divided by 3,600,000 and
     * truncated, so 90 minutes ahead gives "1 h" for hourStr "h", while 30 minutes ahead or any
     * past time gives "< 1 h".
     */
    public static String getAvailableTillInHoursString(long availableTill, String hourStr) {
        if (availableTill < 0) {
            return "";
        }
        long diffMS = availableTill - System.currentTimeMillis();
        int inHours = (int) (diffMS / (1000 * 60 * 60));
        if (inHours > 0) {
            return inHours + " " + hourStr;
        } else {
            return "< 1" + " " + hourStr;
        }
    }

    /**
     * The separator goes only between items, so ["Drama","Comedy"] gives "Drama, Comedy". A null
     * or empty array gives "".
     */
    public static String parseCategories(JSONArray array) {
        if (array != null) {
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < array.length(); j++) {
                sb.append(array.opt(j));
                if (j < array.length() - 1) {
                    sb.append(", ");
                }
            }
            return sb.toString();
        }
        return "";
    }

    public Long getmStopMarkerDate() {
        return mStopMarkerDate;
    }

    public void setmStopMarkerDate(Long mStopMarkerDate) {
        this.mStopMarkerDate = mStopMarkerDate;
    }
}
