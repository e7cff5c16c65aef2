/*
 * Holds one EPG program's fields and decodes server locIds, which are URL-safe Base64 without
 * padding. The first eight decoded bytes, read as a big-endian long, pack a start offset and a
 * duration in minutes. crackLocIdForStartTime and crackLocIdForEndTime turn these into epoch
 * milliseconds. Bytes 8 to 23, re-encoded, form the program id. A masked copy of the first eight
 * bytes forms the half locId.
 */
package tv.norvator.app.models;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Program {

    private String mGenre;
    private String mLocId;
    private String mTitle;
    private String mDescription;
    private int mMinAge;
    private String mCover;
    private long mStartTime;
    private long mEndTime;
    private long mChannelId;
    private int mSg;
    private String mHalfLocId;
    private long mStationId;
    private int mFlag;

    private String mProgramId;

    private String mChannelName;

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        mChannelId = channelId;
    }

    public String getLocId() {
        return mLocId;
    }

    public void setLocId(final String locId) {
        mLocId = locId;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        mGenre = genre;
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

    public int getMinAge() {
        return mMinAge;
    }

    public void setMinAge(int minAge) {
        mMinAge = minAge;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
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

    public String getProgramId() {
        return mProgramId;
    }

    public void setProgramId(String programId) {
        mProgramId = programId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public String getHalfLocId() {
        return mHalfLocId;
    }

    public void setHalfLocId(String halfLocId) {
        mHalfLocId = halfLocId;
    }

    public int getSg() {
        return mSg;
    }

    public void setSg(int sg) {
        mSg = sg;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public long getStationId() {
        return mStationId;
    }

    public void setStationId(long stationId) {
        mStationId = stationId;
    }

    // Start time is stored as minutes since 2012-01-01 00:00 UTC in bits 12..37 of the first long
    public final static long crackLocIdForStartTime(String locID) {
        // The decoded array needs at least 8 bytes, or getLong throws IndexOutOfBoundsException.
        final byte[] arr = Base64.decode(locID, Base64.NO_PADDING | Base64.URL_SAFE);
        final ByteBuffer bb = ByteBuffer.wrap(arr);
        bb.order(ByteOrder.BIG_ENDIAN);
        // The cast applies to the shifted long, then the mask keeps 26 bits. An offset of 60, for
        // example, adds 3600000 ms to the base.
        final int minutesOffset = (int) (bb.getLong(0) >> 12) & 0x3FFFFFF;
        long dateInMs = 1325376000000L;
        dateInMs += (minutesOffset * 60000L);
        return dateInMs;
    }

    // Duration in minutes is stored in the lowest 12 bits of the first long
    public final static long crackLocIdForEndTime(String locID) {
        final byte[] arr = Base64.decode(locID, Base64.NO_PADDING | Base64.URL_SAFE);
        final ByteBuffer bb = ByteBuffer.wrap(arr);
        bb.order(ByteOrder.BIG_ENDIAN);
        final long ll1 = bb.getLong(0);
        // The low 12 bits allow durations up to 4095 minutes. The end is start plus duration, so a
        // value of 90 puts the end 5400000 ms after the start.
        final int duration = (int) ll1 & 0x00000FFF;
        final int minutesOffset = ((int) (ll1 >> 12) & 0x3FFFFFF) + duration;
        long dateInMs = 1325376000000L;
        dateInMs += (minutesOffset * 60000L);
        return dateInMs;
    }

    public final static String crackLocIdForProgramId(String locID) {

        String result;

        final byte[] arr = Base64.decode(locID, Base64.NO_PADDING | Base64.URL_SAFE);
        final ByteBuffer bb = ByteBuffer.wrap(arr);
        bb.order(ByteOrder.BIG_ENDIAN);
        // Bytes 8 to 23 are re-encoded, so the decoded locId must have at least 24 bytes.
        result = Base64.encodeToString(arr, 8, 16, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);

        return result;
    }

    public final static String crackLocIdForHalfLocId(String locID) {
        String halfLocId;
        final byte[] arr = Base64.decode(locID, Base64.NO_PADDING | Base64.URL_SAFE);
        // Only the decoded copy changes, not locID. Zeroing byte 0 and the top two bits of byte 1
        // clears bits 54 to 63 of the first long, which lie above the start and duration fields.
        // Both crack methods therefore give the same times for the half id as for the full one.
        arr[0] = 0;
        arr[1] = (byte) (arr[1] & 0x3F);
        halfLocId = Base64.encodeToString(arr, 0, 8, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
        return halfLocId;
    }
}
