/*
 * Pairs a Recording, fixed at construction, with display details: title, channel name, location
 * id, cover and a channel flag. The text fields start null and the flag starts at zero until their
 * setters run.
 */
package app.norvator.tv.online.ds.models;

public class RecordingMovie {

	private String mTitle = null;
	private String mChannelName = null;
	private String mLocId = null;
	private String mCover = null;
	private int mChannelFlag = 0;
	/**
	 * The wrapped Recording cannot be replaced, but its own fields stay mutable through its
	 * setters.
	 */
	private final Recording mRecording;

	public RecordingMovie(Recording rec) {
		this.mRecording = rec;
	}

	public Recording getRecording() {
		return mRecording;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setChannelName(String channelName) {
		this.mChannelName = channelName;
	}

	/**
	 * Returns the value stored by setLocId.
	 */
	public String getLodId() {
		return mLocId;
	}

	public void setLocId(String locId) {
		this.mLocId = locId;
	}

	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		this.mCover = cover;
	}

	public int getChannelsFlag() {
		return mChannelFlag;
	}

	public void setChannelsFlag(int flag) {
		this.mChannelFlag = flag;
	}

}
