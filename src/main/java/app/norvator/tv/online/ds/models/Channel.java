/*
 * Holds one channel parsed from a JSON object, plus subscription, playability and favourite state
 * that are set later through setters, and the channel's programme list. The flags field is a bit
 * mask tested by the static helpers. Those helpers take the mask as an int, so callers pass a
 * narrowed getFlags value. Further static helpers filter playable channels, find a channel by
 * station id and decide from the current connection whether a channel may play.
 */
package app.norvator.tv.online.ds.models;

import android.content.Context;

import app.norvator.tv.online.ds.network.NetworkHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A live TV channel of the channel list (epg.aspx f_format=clx, capi progselection), with its
 * programmes. Offer fields (live, replay, nPVR) and playable come from the list's bit arrays, not
 * from the channel object.
 */
public class Channel {
    /**
     * Single bits in the flags mask. For example, flags 2306 has bits 1, 8 and 11 set, so
     * isRecordable, isChannelAdult and isReplay all return true.
     */
    public static final int FLAG_IS_RECORDABLE = 1 << 1;
    public static final int FLAG_IS_RADIO = 1 << 4;
    public static final int FLAG_NO_ALLOW_WIFI = 1 << 5;
    public static final int FLAG_NO_ALLOW_3G = 1 << 6;
    public static final int FLAG_IS_WEBCAM = 1 << 7;
    public static final int FLAG_IS_PIN_PROTECTED = 1 << 8;
    public static final int FLAG_IS_HD = 1 << 10;
    public static final int FLAG_HAS_DELAY_TV = 1 << 11;
    public static final int FLAG_IS_NOT_SCHEDULED = 1 << 12;
    public static final int FLAG_HAS_BLACKLIST = 1 << 13;
    public static final int FLAG_IN_HOME_ONLY = 1 << 14;
    public static final int FLAG_NO_CAST = 1 << 15;

    /** Sorts by channel number, lowest first. */
    public static Comparator<Channel> numberCompare = new Comparator<Channel>() {
        @Override
        public int compare(Channel lhs, Channel rhs) {
            return Integer.compare(lhs.getNumber(), rhs.getNumber());
        }
    };

    private String mId;
    private String mName;
    private long mStationId;
    private long mFlags;
    private int mNumber;
    private long mGenres;
    private boolean mFav;
    private int mPlayable;
    private long mSubscribeLive;
    private long mSubscribeReplay;
    private long mNpvrOffer;
    /**
     * Starts empty rather than null and is filled through getPrograms.
     */
    private List<Program> mPrograms = new ArrayList<>();

    public Channel() {
    }

    /**
     * Keys: "id" (stream id), "name", "stationId", "flags", "number", "genres" (bit mask).
     */
    public Channel(JSONObject json) {
        // A missing id or name stays null, while missing numeric keys default to 0.
        mId = json.optString("id", null);
        mName = json.optString("name", null);
        mStationId = json.optLong("stationId");
        mFlags = json.optLong("flags");
        mNumber = json.optInt("number");
        mGenres = json.optLong("genres");
    }

    /**
     * All flag bits tested here sit below bit 16, so narrowing the long flags to int keeps them.
     */
    public static boolean isChannelAdult(int flags) {
        return (flags & FLAG_IS_PIN_PROTECTED) != 0;
    }

    public static boolean isRecordable(int flags) {
        return (flags & FLAG_IS_RECORDABLE) != 0;
    }

    public static boolean isReplay(int flags) {
        return (flags & FLAG_HAS_DELAY_TV) != 0;
    }

    public static boolean hasInHome(int flags) {
        return (flags & FLAG_IN_HOME_ONLY) != 0;
    }

    public static boolean hasBlacklist(int flags) {
        return (flags & FLAG_HAS_BLACKLIST) != 0;
    }

    public static boolean canNotBeCasted(int flags) {
        return (flags & FLAG_NO_CAST) != 0;
    }

    /**
     * Whether the channel may play on the current connection. Mirroring counts as Wi-Fi.
     */
    public static boolean shouldEnableChannel(Context ctx, int flags, boolean mirror) {
        boolean wifi = mirror || NetworkHelper.isWifiAvailable(ctx);
        boolean mobile = NetworkHelper.is3GConnected(ctx);
        // && binds tighter than ||: the channel may play if Wi-Fi or mirroring is up and Wi-Fi is
        // allowed, or if mobile data is up and 3G is allowed. With Wi-Fi on, FLAG_NO_ALLOW_WIFI
        // set and mobile data up without FLAG_NO_ALLOW_3G, the result is still true.
        return wifi && (flags & FLAG_NO_ALLOW_WIFI) == 0 || mobile && (flags & FLAG_NO_ALLOW_3G) == 0;
    }

    /** The channels that have a stream (playable), in the given order. */
    public static List<Channel> onlyPlayable(List<Channel> channels) {
        // Builds a new list and leaves the input unchanged; channels must not be null.
        List<Channel> result = new ArrayList<>();
        for (Channel ch : channels) {
            if (ch.getPlayable() > 0) {
                result.add(ch);
            }
        }
        return result;
    }

    /** The first channel with that station id, or null. */
    public static Channel findChannelByStationId(long stationId, List<Channel> channels) {
        // A null list gives null, the same as no match; when station ids repeat, the earliest
        // channel wins.
        if (channels != null) {
            for (Channel ch : channels) {
                if (ch.getStationId() == stationId) {
                    return ch;
                }
            }
        }
        return null;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getStationId() {
        return mStationId;
    }

    public void setStationId(long stationId) {
        mStationId = stationId;
    }

    public long getFlags() {
        return mFlags;
    }

    public void setFlags(long flags) {
        mFlags = flags;
    }

    public int getNumber() {
        return mNumber;
    }

    public long getGenres() {
        return mGenres;
    }

    /**
     * Not set by the JSON constructor; it is false until setFav is called.
     */
    public boolean isFav() {
        return mFav;
    }

    public void setFav(boolean fav) {
        mFav = fav;
    }

    /**
     * Zero until setPlayable is called; onlyPlayable and the phone guide's play icon treat any
     * positive value as playable.
     */
    public int getPlayable() {
        return mPlayable;
    }

    public void setPlayable(int playable) {
        mPlayable = playable;
    }

    public long getSubscribeLive() {
        return mSubscribeLive;
    }

    public void setSubscribeLive(long subscribeLive) {
        mSubscribeLive = subscribeLive;
    }

    public long getSubscribeReplay() {
        return mSubscribeReplay;
    }

    public void setSubscribeReplay(long subscribeReplay) {
        mSubscribeReplay = subscribeReplay;
    }

    public long getNpvrOffer() {
        return mNpvrOffer;
    }

    public void setNpvrOffer(long npvrOffer) {
        mNpvrOffer = npvrOffer;
    }

    /**
     * Returns the list itself, never null, so callers add programmes to it directly and see
     * changes made elsewhere.
     */
    public List<Program> getPrograms() {
        return mPrograms;
    }
}
