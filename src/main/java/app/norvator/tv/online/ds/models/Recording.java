/*
 * Mutable data holder for one recording: start, end and expiry times, duration, station id, a flag
 * word and a minimum age, each exposed by a plain getter and setter with no validation, so every
 * field stays zero until set.
 */
package app.norvator.tv.online.ds.models;

public class Recording {

	public static final int FLAG_NOT_WATCHED = 1;

	/**
	 * Nothing derives the duration from start and end or checks that end follows start, so callers
	 * must keep the three consistent themselves.
	 */
	private long mStartTime, mEndTime, mDuration, mStationId;

	private long mExpiryTime;

	private int mFlag;

	private int mMinAge;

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

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		this.mDuration = duration;
	}

	public long getStationId() {
		return mStationId;
	}

	public void setStationId(long stationId) {
		this.mStationId = stationId;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}

	public long getExpiryTime() {
		return mExpiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.mExpiryTime = expiryTime;
	}

	public int getMinAge() {
		return mMinAge;
	}

	public void setMinAge(int mMinAge) {
		this.mMinAge = mMinAge;
	}
}
