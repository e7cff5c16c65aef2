/*
 * Mutable holder for one search result: titles, description, start and end times, channel, program
 * and VOD ids, an image URL, genres and an int result type. Callers fill it through setters and
 * read it back through getters; setGenres is the only method that changes its input before storing
 * it.
 */
package tv.norvator.app.models;

public class SearchElement {

	// search flag
	public static final int TV_PROGRAM = 4;
	/**
	 * Each flag value here is a distinct power of two (1, 4, 4096, 8192, 16384), so no two share a
	 * bit.
	 */
	public static final int TV_CHANNEL = 1;
	public static final int REPLAY_TV = 16384;
	public static final int RENTAL_VIDEO = 4096;
	public static final int RECORDING = 8192;
	
	private String mTitle;
	private int mResultType;
	private String mChannelTitle;
	private String mRangeInfo;
	private String mDecription;
	private long mStartTime;
	private long mEndTime;
	private String mProgramId;
	private String mChannelId;
	private String mVodId;
	private String mImageUrl;
	private String mGenres;
	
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
	
	/**
	 * Returns what setChannelTitle stored.
	 */
	public String getChanelName() {
		return mChannelTitle;
	}
	public void setChannelTitle(String mChanelTitle) {
		this.mChannelTitle = mChanelTitle;
	}
	public String getRangeInfo() {
		return mRangeInfo;
	}
	public void setRangeInfo(String mRangeInfo) {
		this.mRangeInfo = mRangeInfo;
	}
	/**
	 * Writes the same field as setRangeInfo, so whichever of the two is called last wins.
	 */
	public void setRangeInfoForVod(String rangeInfo) {
		this.mRangeInfo = rangeInfo;			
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
	public void setProgramId(String mProgramId) {
		this.mProgramId = mProgramId;
	}
	public long getStartTime() {
		return mStartTime;
	}
	public void setStartTime(long mStartTime) {
		this.mStartTime = mStartTime;
	}
	public long getEndTime() {
		return mEndTime;
	}
	public void setEndTime(long mEndTime) {
		this.mEndTime = mEndTime;
	}
	public String getVodId() {
		return mVodId;
	}
	public void setVodId(String mVodId) {
		this.mVodId = mVodId;
	}
	public final String getImageUrl() {
		return mImageUrl;
	}
	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;		
	}
	
	public void setDescriptio(String descriptio) {
		this.mDecription = descriptio;
	}
	
	public String getDescriptio() {
		return mDecription;
	}
	
	public void setGenres(String aGenre) {
		// Strips every '[', ']' and '"' character, so a JSON-style list such as ["Drama","Comedy"]
		// is stored as Drama,Comedy; a null argument throws NullPointerException.
		this.mGenres = aGenre.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "");  
	}
		
	public String getGenres() {
		return mGenres;
	}
}
