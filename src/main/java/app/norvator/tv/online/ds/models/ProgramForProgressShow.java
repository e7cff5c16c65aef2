/*
 * Keeps a programme's locId and its start and end times for progress display.
 */
package app.norvator.tv.online.ds.models;

/**
 * Times of one programme for a progress bar (epoch ms).
 */
public class ProgramForProgressShow {
    private String mLocId;
    private long mStartTime;
    private long mEndTime;

    public ProgramForProgressShow(String locId, long startTime, long endTime) {
        mLocId = locId;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public String getLocId() {
        return mLocId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /** Already over: it can only be watched again, so no progress is shown. */
    public boolean isReplay() {
        // Evaluated against the clock on each call; an end time equal to now still counts as
        // running, so end 1000 at now 1000 gives false.
        return mEndTime < System.currentTimeMillis();
    }
}
