/*
 * Describes a reminder. Date, channel name, lookup id and program location id are fixed by the
 * four-argument constructor and have no setters, while the Program can be attached later through
 * setProgram. The no-argument constructor leaves every field null or zero.
 */
package app.norvator.tv.online.ds.models;

public class Reminder {

    private long mDate;
    private String mChannelName, mLookupId, mProgramLocId;
    private Program mProgram;

    public Reminder() {
    }

    public Reminder(long date, String channelName, String lookupId, String programLocId) {
        this.mDate = date;
        this.mChannelName = channelName;
        this.mLookupId = lookupId;
        this.mProgramLocId = programLocId;
    }

    public long getDate() {
        return mDate;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getLookupId() {
        return mLookupId;
    }

    public String getProgramLocId() {
        return mProgramLocId;
    }

    public Program getProgram() {
        return mProgram;
    }

    public void setProgram(Program mProgram) {
        this.mProgram = mProgram;
    }
}
