/*
 * Models one EPG programme: the JSON constructor fills the fields a list reply carries, the
 * setters fill the rest, and crackLocIdForStationId recovers a station id from a locId alone.
 * Channel-side state (channelsFlag, channel favourite) and the reminder are never read from JSON;
 * they are set afterwards by the caller. setReminder builds a Reminder from the current channel
 * name and locId, so those must be set before it is called.
 */
package app.norvator.tv.online.ds.models;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * EPG programme (epg.aspx pgn/ei, capi progselection, stop markers). Times are epoch ms.
 */
public class Program {
    /** Programme flag: it can be watched again (replay); the same bit as the channel's delay-TV flag. */
    public static final int FLAG_REPLAY = Channel.FLAG_HAS_DELAY_TV;

    private String mLocId;
    private String mProgramId;
    private String mTitle;
    private String mDescription;
    private String mCover;
    private String mGenre;
    private int mMinAge;
    private long mStartTime;
    private long mEndTime;
    private long mExpiryTime;
    private long mStationId;
    private String mChannelName;
    /**
     * Channel flags, distinct from the programme's own mFlag; only setChannelsFlag sets them.
     */
    private int mChannelsFlag;
    private int mFlag;
    private boolean mIsRecordingSet;
    private boolean mIsChannelFav;
    private Reminder mReminder;

    /**
     * Leaves every field at its default, for building a programme through the setters.
     */
    public Program() {
    }

    /**
     * Keys: "locId", "title", "description", "cover", "start", "end", "genre" (array of names),
     * "minAge", "flag", and where the list carries them "programId", "stationId",
     * "channelName", "expiryTime", "recording".
     */
    public Program(JSONObject json) {
        // Missing string keys give null; missing numeric keys below give 0, and a missing
        // "recording" gives false.
        mLocId = json.optString("locId", null);
        mProgramId = json.optString("programId", null);
        mTitle = json.optString("title", null);
        mDescription = json.optString("description", null);
        mCover = json.optString("cover", null);
        mStartTime = json.optLong("start");
        mEndTime = json.optLong("end");
        // Genre names are joined with ", ": ["Drama","News"] becomes "Drama, News". With no array
        // mGenre stays null; an empty array gives an empty string.
        JSONArray genres = json.optJSONArray("genre");
        if (genres != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < genres.length(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(genres.optString(i));
            }
            mGenre = sb.toString();
        }
        mMinAge = json.optInt("minAge");
        mFlag = json.optInt("flag");
        mStationId = json.optLong("stationId");
        mChannelName = json.optString("channelName", null);
        mExpiryTime = json.optLong("expiryTime");
        mIsRecordingSet = json.optBoolean("recording");
    }

    /**
     * The station id kept in a locId (URL-safe base64): bits 38..53 of its first long, above the
     * start (bits 12..37, minutes since 2012-01-01) and the duration (bits 0..11, minutes).
     */
    public static long crackLocIdForStationId(String locId) {
        // Input that is not valid base64 makes decode throw IllegalArgumentException, and fewer
        // than eight decoded bytes make getLong throw.
        final byte[] arr = Base64.decode(locId, Base64.NO_PADDING | Base64.URL_SAFE);
        final ByteBuffer bb = ByteBuffer.wrap(arr);
        bb.order(ByteOrder.BIG_ENDIAN);
        // The shift is arithmetic, but the 16-bit mask drops any copied sign bits. Example: a
        // first long of (5 << 38) | (start << 12) | 90 gives 5.
        return (bb.getLong(0) >> 38) & 0xFFFF;
    }

    /**
     * Tests the flag argument, not mFlag; since FLAG_REPLAY equals the channel delay-TV bit, a
     * channel flag word gets the same test.
     */
    public boolean isReplay(int flag) {
        return (flag & FLAG_REPLAY) != 0;
    }

    public boolean IsRecordingSet() {
        return mIsRecordingSet;
    }

    public String getLocId() {
        return mLocId;
    }

    public void setLocId(String locId) {
        mLocId = locId;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getGenres() {
        return mGenre;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public int getMinAge() {
        return mMinAge;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getExpiryTime() {
        return mExpiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        mExpiryTime = expiryTime;
    }

    public long getStationId() {
        return mStationId;
    }

    public void setStationId(long stationId) {
        mStationId = stationId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public int getChannelsFlag() {
        return mChannelsFlag;
    }

    public void setChannelsFlag(int channelsFlag) {
        mChannelsFlag = channelsFlag;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public boolean isChannelFav() {
        return mIsChannelFav;
    }

    public void setIsChannelFav(boolean isChannelFav) {
        mIsChannelFav = isChannelFav;
    }

    public Reminder getReminder() {
        return mReminder;
    }

    /**
     * Marks the programme as reminded, under the server's lookup id (used to delete it).
     */
    public void setReminder(String lookupId, long date) {
        // Takes mChannelName and mLocId as they are at this call, so set them first.
        mReminder = new Reminder(date, mChannelName, lookupId, mLocId);
        // Any earlier reminder is replaced, and the new one is linked back to this programme.
        mReminder.setProgram(this);
    }
}
