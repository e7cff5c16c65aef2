/*
 * Holds a program's channel id, locId, and start and end times, plus an optional channel name. The
 * four-argument constructor passes null for the name, and there is no setter for it, so the name
 * is fixed at construction. The no-argument constructor leaves every field at its default until
 * the setters fill them.
 */
package tv.norvator.app.models;

public class ProgramForProgressShow {

    private long mChannelId;
    private String mLocId;
    private long mStartTime;
    private long mEndTime;
    private String mChannelName;

    public ProgramForProgressShow(long channelId, String locId, long startTime, long endTime) {
        this(channelId, locId, startTime, endTime, null);
    }

    public ProgramForProgressShow(long channelId, String locId, long startTime, long endTime, String channelName) {
        setChannelId(channelId);
        setLocId(locId);
        setStartTime(startTime);
        setEndTime(endTime);
        this.mChannelName = channelName;
    }

    public ProgramForProgressShow() {

    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        this.mChannelId = channelId;
    }

    public String getLocId() {
        return mLocId;
    }

    public void setLocId(String locId) {
        this.mLocId = locId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public String getChannelName() {
        return mChannelName;
    }
}
