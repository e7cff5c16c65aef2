/*
 * Base cursor adapter for channel lists that keeps view state next to the cursor: the selected row
 * and time, a loading flag, a channel image map shared with the caller, keys of channels whose
 * programs were requested, and genre filter data. Subclasses do the binding. This class stores the
 * state they read and offers a lookup of a row by channel name.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractChannelsAdapter extends CursorAdapter {
	protected boolean mIsLoading = false;
	protected Map<String, Bitmap> mImagesModel;
	protected List<String> mChannelsWithPrograms;
	protected Integer mSelectedIndex;

	protected long mSelectedTime;

	protected ArrayList<ArrayList<Long>> mSuperGenrePrograms;
	/**
	 * Stays at -2 until setFilterGenre replaces it.
	 */
	protected int mFilterGenre = -2;

	public AbstractChannelsAdapter(Context context, Cursor c, boolean autoRequery, Map<String, Bitmap> mImagesModel) {
		super(context, c, autoRequery);
		this.mImagesModel = mImagesModel;
		this.mChannelsWithPrograms = new ArrayList<>();
	}

	public AbstractChannelsAdapter(Context context, Cursor c, int flags, Map<String, Bitmap> mImagesModel) {
		super(context, c, flags);
		this.mImagesModel = mImagesModel;
		this.mChannelsWithPrograms = new ArrayList<>();
	}

	public void setSelectedPosition(Integer position) {
		this.mSelectedIndex = position;
	}

	public Integer getSelectedPosition() {
		return this.mSelectedIndex;
	}

	public void setIsLoading(boolean isLoading) {
		this.mIsLoading = isLoading;
	}

	public boolean getIsLoading() {
		return this.mIsLoading;
	}

	/**
	 * Rewinds the cursor and walks it row by row. Returns the index of the first row whose
	 * channelName column contains the given text as a substring, so "Sport" matches "Eurosport".
	 * Returns -1 when no row matches or the cursor is empty. The cursor is left on the matched row
	 * or past the last row, so callers that rely on its position must move it themselves.
	 */
	public int getPositionForChannel(String channelName) {
		getCursor().moveToFirst();

		for (int i = 0; i < getCount(); i++) {
			String channel = getCursor().getString(getCursor().getColumnIndex("channelName"));
			if (channel.contains(channelName)) {
				return i;
			}
			getCursor().moveToNext();
		}

		return -1;
	}

	public void setSelectedTime(long startDate) {
		mSelectedTime = startDate;
	}

	/**
	 * Each key is the channel name followed by the start time, so "News" with 1500 gives
	 * "News1500". Entries are only appended, so calling this twice with the same channels adds
	 * duplicates.
	 */
	public void updateProgramsList(String[] channels, long startTime) {
		for (int i = 0; i < channels.length; i++) {
			mChannelsWithPrograms.add(channels[i] + startTime);
		}
	}

	public final ArrayList<ArrayList<Long>> getSuperGenrePrograms() {
		return mSuperGenrePrograms;
	}

	public final void setSuperGenrePrograms(ArrayList<ArrayList<Long>> superGenrePrograms) {
		this.mSuperGenrePrograms = superGenrePrograms;
	}

	public final int getFilterGenre() {
		return mFilterGenre;
	}

	public final void setFilterGenre(int filterGenre) {
		mFilterGenre = filterGenre;
	}
}
