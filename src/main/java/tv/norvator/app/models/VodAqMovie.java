/*
 * Mutable record of a VOD item with series, season and episode details, owner fields and an air
 * date, plus three comparators for sorting lists of such items. setAirDate stores the date both as
 * milliseconds and as a java.sql.Date, and DateComparator sorts on the latter, so every item must
 * have had setAirDate called before that sort. getPoster derives its URL from the stored poster
 * instead of returning it as is.
 */
package tv.norvator.app.models;

import java.sql.Date;
import java.util.Comparator;

import tv.norvator.app.data.VodUtils;

public class VodAqMovie {

	public static Comparator<VodAqMovie> EpisodeNumComparator = new Comparator<VodAqMovie>() {
		public int compare(VodAqMovie val1, VodAqMovie val2) {

			// Sorts ascending by numeric episode value, so "2" comes before "10", unlike string
			// order; a null or non-numeric episode throws NumberFormatException.
			int episode1 = Integer.parseInt(val1.getEpisode());
			int episode2 = Integer.parseInt(val2.getEpisode());

			return episode1 - episode2;
		}
	};
	
	public static Comparator<VodAqMovie> NameComparator = new Comparator<VodAqMovie>() {
		public int compare(VodAqMovie val1, VodAqMovie val2) {
			// Plain String.compareTo order, which is case-sensitive; a null title throws
			// NullPointerException.
			return val1.getTitle().compareTo(val2.getTitle());
		}
	};
	
	public static Comparator<VodAqMovie> DateComparator = new Comparator<VodAqMovie>() {
		public int compare(VodAqMovie val1, VodAqMovie val2) {
			// Arguments are swapped so the newest air date comes first.
			return val2.getAirDateFormated().compareTo(val1.getAirDateFormated());
		}
	};
	
	private String mId;
	private String mTitle;
	private String mPoster;
	private String mDuration;
	private String mCategories;
	private String mSeriesId;
	private String mSeasonId;
	private String mSeasonNumber;
	private String mSeriesName;
	private String mEpisode;
	private String mExternalId;
	private String mOwnerId;
	private String mOwnerFlag;
	private long mAirDate;
	private Date mAirDateFormated;

	
	
	public VodAqMovie(){}
	
	public VodAqMovie(String id, String title, String icon){
		this.mId = id;
		this.mTitle = title;
		this.mPoster = icon;
	}
	
	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getPoster(String ownerId) {
		// "antena" posters come as 576x328 variants; the rest go through the resizer
        String resizedIconUrl;
		// Compares the argument, not mOwnerId. Example: poster.jpg becomes poster_576_328.jpg,
		// since the last four characters are cut before the suffix is added; the stored poster
		// must then be at least four characters long.
		if ("antena".equals(ownerId))
				resizedIconUrl = mPoster.substring(0, mPoster.length() - 4) + "_576_328.jpg";
		else
		resizedIconUrl= VodUtils.getResizedIconUrl(mPoster);

		return resizedIconUrl;
	}
	public void setPoster(String mPoster) {
		this.mPoster = mPoster;
	}
	public String getDuration() {
		return mDuration;
	}
	public void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}
	public String getCategories() {
		return mCategories;
	}
	public void setCategories(String mCategories) {
		this.mCategories = mCategories;
	}
	public String getSeriesId() {
		return mSeriesId;
	}
	public void setSeriesId(String mSeriesId) {
		this.mSeriesId = mSeriesId;
	}
	public String getSeasonId() {
		return mSeasonId;
	}
	public void setSeasonId(String mSeasonId) {
		this.mSeasonId = mSeasonId;
	}
	public String getSeriesName() {
		return mSeriesName;
	}
	public void setSeriesName(String mSeriesName) {
		this.mSeriesName = mSeriesName;
	}
	public String getSeasonNumber() {
		return mSeasonNumber;
	}
	public void setSeasonNumber(String mSeasonName) {
		this.mSeasonNumber = mSeasonName;
	}
	public String getEpisode() {
		return mEpisode;
	}
	public void setEpisode(String mEpisode) {
		this.mEpisode = mEpisode;
	}
	public String getExternalId() {
		return mExternalId;
	}
	public void setExternalId(String mExternalId) {
		this.mExternalId = mExternalId;
	}
	public String getOwnerId() {
		return mOwnerId;
	}
	public void setOwnerId(String mOwnerId) {
		this.mOwnerId = mOwnerId;
	}
	public String getOwnerFlag() {
		return mOwnerFlag;
	}
	public void setOwnerFlag(String mOwnerFlag) {
		this.mOwnerFlag = mOwnerFlag;
	}
	public long getAirDate() {
		return mAirDate;
	}

	public Date getAirDateFormated() {
		return mAirDateFormated;
	}

	/**
	 * Sole setter for both date fields, which keeps them in sync.
	 */
	public void setAirDate(long mAirDate) {
		this.mAirDate = mAirDate;
		this.mAirDateFormated = new Date(mAirDate);
	}

}
