/*
 * Mutable record for one search hit of any kind, tagged by a result type code and carrying
 * channel, program, title, image, timing, VOD, station and expiry data. Callers fill only the
 * fields that fit the hit's type, and the rest stay null or zero. No setter validates or derives
 * anything.
 */
package app.norvator.tv.online.ds.models;

public class SearchElement {

    /**
     * Each non-zero type code is a distinct single bit, so no two codes overlap; ALL is zero and
     * therefore shares no bit with any of them.
     */
    public static final int ALL = 0x0;
    public static final int TV_CHANNEL = 0x1;
    public static final int TV_PROGRAM = 0x4;
    public static final int RENTAL_VIDEO = 0x1000;
    public static final int RECORDING = 0x2000;
    public static final int REPLAY_TV = 0x4000;
    public static final int CATCHUP = 0x8000;

    private int mResultType;
    /**
     * mChannelTitle is read by getChanelName and written by setChannelTitle.
     */
    private String mChannelTitle, mChannelId, mProgramId, mTitle, mImageUrl, mRangeInfo, mBrodadcasterId;
    /**
     * Start, end, duration, airdate and expiry are stored as raw longs, with no unit conversion
     * and no ordering check.
     */
    private long mStartTime, mEndTime;
    private String mVodId;
    private long mDuration;
    private long mAirdate;
    private long mStationId;
    private long mExpiryTime;
    /**
     * Unlike the int flag in Recording, this flag is a long, read and written through getmFlag and
     * setmFlag.
     */
    private long mFlag;

    public final String getImageUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getResultType() {
        return mResultType;
    }

    public void setResultType(int mResultType) {
        this.mResultType = mResultType;
    }

    public String getChanelName() {
        return mChannelTitle;
    }

    public void setChannelTitle(String mChannelTitle) {
        this.mChannelTitle = mChannelTitle;
    }

    public String getRangeInfo() {
        return mRangeInfo;
    }

    public void setRangeInfo(String rangeInfo) {
        mRangeInfo = rangeInfo;
    }

    /**
     * Writes the same field as setRangeInfo, so whichever of the two runs last decides what
     * getRangeInfo returns.
     */
    public void setRangeInfoForVod(String txt) {
        this.mRangeInfo = txt;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public void setProgramId(String programId) {
        this.mProgramId = programId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long start) {
        this.mStartTime = start;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long end) {
        this.mEndTime = end;
    }

    public String getVodId() {
        return mVodId;
    }

    public void setVodId(String vodId) {
        mVodId = vodId;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public long getAirdate() {
        return mAirdate;
    }

    public void setAirdate(long mAirdate) {
        this.mAirdate = mAirdate;
    }

    public long getStationId() {
        return mStationId;
    }

    public void setStationId(long mStationId) {
        this.mStationId = mStationId;
    }

    public String getBrodadcasterId() {
        return mBrodadcasterId;
    }

    public void setBrodadcasterId(String mBrodadcasterId) {
        this.mBrodadcasterId = mBrodadcasterId;
    }

    public void setExpiryTime(long parseLong) {
        this.mExpiryTime = parseLong;
    }

    public long getExpiryTime() {
        return mExpiryTime;
    }

    public long getmFlag() {
        return mFlag;
    }

    public void setmFlag(long mFlag) {
        this.mFlag = mFlag;
    }

}
