/*
 * Presents a filtered view of a cursor by translating positions. createFilterMap scans the source
 * once and records the source positions of matching rows. The wrapper then maps its own position i
 * to source row map[i]. Every move method goes through moveToPosition, which keeps its own
 * position in -1..length and parks the wrapped cursor before first or after last when out of
 * range. The map is built from the same cursor before wrapping and is not rebuilt when that
 * cursor's data changes.
 */
package tv.norvator.app.misc;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the rows of a channel cursor whose "stationId" is in a super-genre's list. The filter
 * map holds the positions of those rows in the wrapped cursor, in their order.
 */
public class FilterCursorWrapper extends CursorWrapper {

	private final int[] mRows;
	/**
	 * Position within the filtered rows, not within the wrapped cursor; it starts before the first
	 * row, like a new cursor.
	 */
	private int mPosition = -1;

	public FilterCursorWrapper(Cursor cursor, int[] filterMap) {
		super(cursor);
		mRows = filterMap;
	}

	/**
	 * Positions of the rows whose stationId is in stationIds; a null list keeps every row.
	 */
	public static int[] createFilterMap(Cursor cursor, ArrayList<Long> stationIds) {
		List<Integer> rows = new ArrayList<Integer>();
		int column = cursor.getColumnIndex("stationId");
		// The scan leaves the source cursor after its last row; the wrapper repositions it on
		// every move.
		if (cursor.moveToFirst()) {
			do {
				// Example: with stationIds [5, 9] and source rows whose stationIds are 9, 3, 5,
				// the map is [0, 2].
				if (stationIds == null || stationIds.contains(cursor.getLong(column))) {
					rows.add(cursor.getPosition());
				}
			} while (cursor.moveToNext());
		}
		// An empty cursor or no matches gives an empty map, and the wrapper then reports zero
		// rows.
		int[] map = new int[rows.size()];
		for (int i = 0; i < map.length; i++) {
			map[i] = rows.get(i);
		}
		return map;
	}

	@Override
	public int getCount() {
		return mRows.length;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

	@Override
	public boolean moveToPosition(int position) {
		// Any negative position maps to before-first (-1) and returns false, as a plain cursor
		// does.
		if (position < 0) {
			mPosition = -1;
			super.moveToPosition(-1);
			return false;
		}
		// Past the end, both cursors park after their last row: this one at length, the wrapped
		// one at its own count.
		if (position >= mRows.length) {
			mPosition = mRows.length;
			super.moveToPosition(super.getCount());
			return false;
		}
		mPosition = position;
		// Example: with map [0, 2], position 1 moves the source cursor to row 2.
		return super.moveToPosition(mRows[position]);
	}

	@Override
	public boolean move(int offset) {
		// Relative moves are computed from the filtered position, so move(1) on map [0, 2] jumps
		// source rows 0 to 2.
		return moveToPosition(mPosition + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(mRows.length - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPosition + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPosition - 1);
	}

	@Override
	public boolean isFirst() {
		return mRows.length > 0 && mPosition == 0;
	}

	@Override
	public boolean isLast() {
		return mRows.length > 0 && mPosition == mRows.length - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		// An empty map counts as both before first and after last, so read loops over it end at
		// once.
		return mRows.length == 0 || mPosition == -1;
	}

	@Override
	public boolean isAfterLast() {
		return mRows.length == 0 || mPosition == mRows.length;
	}
}
