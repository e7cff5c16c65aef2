/*
 * Mutable model of one video-on-demand title: display fields, price, watch permission, flags,
 * actors and subtitles. The static fill method copies the current cursor row into a given
 * instance, reading optional columns only when getColumnIndex finds them, consulting the rental
 * records when the row denies watching, and querying the details provider for the same id. Actors
 * and subtitles arrive as text that is parsed into arrays, either as a JSON array or as a
 * comma-and-space separated list, and the string getters join them back with ", ".
 */
package tv.norvator.app.models;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.vod.VodDataHelper;

public class VodMovie {

    /**
     * Bit inside mFlag that gotTrailer tests.
     */
    public static final int FLAG_HAS_TRAILER = 4;

    /**
     * Each mask is a distinct single bit, so masks can be OR-ed together without overlap.
     */
    public static final int MASK_VOD_ID          = 1 << 0;
    public static final int MASK_VOD_TITLE       = 1 << 1;
    public static final int MASK_VOD_ICON_URL    = 1 << 3;
    public static final int MASK_VOD_DURATION    = 1 << 4;
    public static final int MASK_VOD_GENRES      = 1 << 6;
    public static final int MASK_VOD_DESCRIPTION = 1 << 7;
    public static final int MASK_VOD_RENTAL      = 1 << 9;
    public static final int MASK_VOD_YEAR        = 1 << 10;
    public static final int MASK_VOD_MIN_YEAR    = 1 << 11;
    public static final int MASK_VOD_ACTORS      = 1 << 13;
    public static final int MASK_VOD_DIRECTOR    = 1 << 14;
    public static final int MASK_VOD_PG_CATEGORIES = 1 << 15;
    public static final int MASK_VOD_FLAGS       = 1 << 16;

    public static final int MASK_VOD_SUBTITLES = 1 << 23;
    public static final int MASK_VOD_OFFERS = 1 << 26;
    public static final int MASK_VOD_OWNER = 1 << 27;
    /**
     * Declared long because the int 1 << 31 is Integer.MIN_VALUE, a negative number; as a long the
     * bit stays positive.
     */
    public static final long MASK_VOD_DEALS  = 1L << 31;

    public static final int MASK_VOD_AIRDATE      = 1 << 24;
    private String mId;
    private String mTitle;
    private String mIconUrl;
    private int mDuration;
    private String mGenre;
    private String mDescription;
    private int mType;
    private String mMovieUrl;
    private int mYear;
    private int mMinYear;
    private String[] mSubtitles;
    private boolean isAvod;
    private String mPlaylistId;
    private int mFlag;

    private int mFileSize;

    private boolean mIsFav;
    private int mPrice;

    private boolean mCanWatch;
    private String[] mActors;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int mPrice) {
        this.mPrice = mPrice;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String[] getSubtitles() {
        return mSubtitles;
    }

    public String getSubtitlesString() {
        // Returns an empty string for null or empty subtitles.
        return fromArrayToFormatedString(mSubtitles);
    }

    public void setSubtitles(String[] string) {
        mSubtitles = string;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getMinYear() {
        return mMinYear;
    }

    public void setMinYear(int mMinYear) {
        this.mMinYear = mMinYear;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public boolean isFav() {
        return mIsFav;
    }

    public void setIsFav(boolean isFav) {
        this.mIsFav = isFav;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getMovieUrl() {
		return mMovieUrl;
	}

	public void setMovieUrl(String mMovieUrl) {
		this.mMovieUrl = mMovieUrl;
	}

	public final boolean canWatch() {
        return mCanWatch;
    }

	public final void setCanWatch(boolean mCanWatch) {
        this.mCanWatch = mCanWatch;
    }

	public String[] getActors() {
		return mActors;
	}

	/**
	 * A null argument leaves the current actors unchanged. Text that parses as a JSON array
	 * becomes one entry per element; any other text is split on ", ", so both ["A","B"] and A, B
	 * give {A, B}.
	 */
	public void setActors(String string) {
		if (string != null) {
            try {
                JSONArray act = new JSONArray(string);
                mActors = new String[act.length()];
                for (int i = 0; i < act.length(); i++) {
                    mActors[i] = act.optString(i);
                }
            } catch (JSONException le) {
                try {
                    mActors = string.split(", ");
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "Wrong actors string.");
                    e.printStackTrace();
                }
            }
        }
	}
	
	public String getActorsString() {
		if (mActors != null && mActors.length != 0) {
			StringBuilder sb = new StringBuilder();
			for (String actor : mActors) {
				sb.append(actor).append(", ");
			}
			// Deletes the trailing ", " added after the last actor, so {A, B} gives "A, B".
			return sb.delete(sb.length() - 2, sb.length()).toString();
		}
		return "";
	}

	/**
	 * The cursor must already be on a row, and the id, icon, title and price columns must exist
	 * since they are read without a getColumnIndex check; ctx supplies the content resolver and
	 * the rental lookup.
	 */
	public static void fill(Context ctx, String aId, Cursor c, VodMovie movie) {

		movie.setId(aId);
		movie.setIconUrl(c.getString(c.getColumnIndex("vodIconUrl")));
		movie.setTitle(c.getString(c.getColumnIndex("vodTitle")));
		movie.setPrice(c.getInt(c.getColumnIndex("vodPrice")));
		
		// getColumnIndex returns -1 for an absent column, and then the matching field keeps
		// whatever value it already had.
		if (c.getColumnIndex("vodYear") != -1)
			movie.setYear(c.getInt(c.getColumnIndex("vodYear")));
		if (c.getColumnIndex("vodDuration") != -1)
			movie.setDuration(c.getInt(c.getColumnIndex("vodDuration")));
		if (c.getColumnIndex("vodGenre") != -1)
			movie.setGenre(c.getString(c.getColumnIndex("vodGenre")));
		if (c.getColumnIndex("vodMinYear") != -1)
			movie.setMinYear(c.getInt(c.getColumnIndex("vodMinYear")));
		if (c.getColumnIndex("vodDesc") != -1)
			movie.setDescription(c.getString(c.getColumnIndex("vodDesc")));
		if (c.getColumnIndex("vodFlags") != -1)
			movie.setFlag(c.getInt(c.getColumnIndex("vodFlags")));
		if (c.getColumnIndex("vodCanWatch") != -1) {
			// Any nonzero value in the column counts as watchable.
			movie.setCanWatch(c.getInt(c.getColumnIndex("vodCanWatch")) != 0);
			// If the cursor says it can't be watched, check the rental records.
			if (!movie.canWatch())
				movie.setCanWatch(VodDataHelper.isVodRented(ctx, aId));
		}
		// Wrapped in try because the actors column is read without checking that it exists; a
		// failure is printed and the rest of the fill continues.
		try {
			movie.setActors(c.getString(c.getColumnIndex("actors")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c.getColumnIndex("vodSubtitles") != -1) {
			String subs = c.getString(c.getColumnIndex("vodSubtitles"));
			// Same parsing as setActors, but a null column value stores null instead of keeping
			// the old subtitles.
			movie.setSubtitles(fromJSONArrayToString(subs));
		}

        // Selects detail rows whose vodId equals this id and collects their vodSubtitles values
        // into a set, closing the cursor after every row is read.
        Cursor detailC = ctx.getContentResolver().query(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null,
				"vodId = ? ", new String[] { "" + aId }, null);
		HashSet<String> subtitleSet = new HashSet<>();
		for (int i = 0; i < detailC.getCount(); i++) {
			detailC.moveToPosition(i);
			subtitleSet.add(detailC.getString(detailC.getColumnIndex("vodSubtitles")));
		}
		detailC.close();
	}

	private static final String deserializeStringSet(HashSet<String> set) {
		StringBuilder qualities = new StringBuilder();
		for (String s : set) {
			qualities.append(s).append(", ");
		}

		if (qualities.length() > 1)
			qualities.delete(qualities.length() - 2, qualities.length());
		return qualities.toString();
	}

    public boolean isAvod() {
        return isAvod;
    }

    public void setAvod(boolean isAvod) {
        this.isAvod = isAvod;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(String mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    public boolean gotTrailer() {
        // True when the FLAG_HAS_TRAILER bit (value 4) is set in the flags, e.g. flags 6 gives
        // true and 3 gives false.
        return (mFlag & FLAG_HAS_TRAILER) != 0;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

	/**
	 * Returns null for null input; otherwise a JSON array gives one entry per element and any
	 * other text is split on ", ".
	 */
	private static String[] fromJSONArrayToString(String str) {
		String[] retArray = null;
		if (str != null) {
			try {
				JSONArray array = new JSONArray(str);
				retArray = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					retArray[i] = array.optString(i);
				}
			} catch (JSONException je) {
				try {
					retArray = str.split(", ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retArray;
	}

	private static String fromArrayToFormatedString(String[] array) {
		if (array != null && array.length != 0) {
			StringBuilder sb = new StringBuilder();
			for (String string : array) {
				sb.append(string).append(", ");
			}
			// Removes the final ", " so separators appear only between elements.
			return sb.delete(sb.length() - 2, sb.length()).toString();
		}
		return "";
	}
}
