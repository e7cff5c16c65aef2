/*
 * Builds the single page of the bookmarks pager: a ListView backed by one movie adapter, whose
 * cursor is supplied later through swapVodCursor. Taps read the vodId and vodOwner columns from
 * the tapped row's cursor, and long presses read only vodId; both hand the values to the
 * BookmarksClickListener. The adapter is created once and outlives the page view, so swapping the
 * cursor or calling refreshVodList updates whichever page is currently shown.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.BookmarksClickListener;

/**
 * Pager with a single page (VOD bookmarks). Rows are movie-detail rows; a tap opens the movie, a
 * long press selects it for removal.
 */
public class BookmarksVodAdapter extends PagerAdapter {

	private Context mCtx;
	private VodMoviesForListAdapter mVodAdapter;
	private BookmarksClickListener mListener;
	private Map<String, Bitmap> mModel;

	public BookmarksVodAdapter(Context ctx, Map<String, Bitmap> model, BookmarksClickListener listener) {
		mCtx = ctx;
		mModel = model;
		// The cursor starts null, so the list is empty until swapVodCursor supplies one.
		mVodAdapter = new VodMoviesForListAdapter(mCtx, null, true, new AQuery(ctx));
		mListener = listener;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent; the pager attaches it below with addView, and destroyItem
		// removes the same view.
		View v = View.inflate(mCtx, R.layout.bookmarks_movies_fragment_layout, null);
		ListView lv = (ListView) v.findViewById(R.id.moviesList);
		TextView empty = (TextView) v.findViewById(android.R.id.empty);
		empty.setText(R.string.empty_favs);
		// The empty view is shown while the adapter has no rows, which includes the time before
		// the first cursor arrives.
		lv.setEmptyView(empty);
		lv.setAdapter(mVodAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// For a cursor-backed list, getItemAtPosition returns the adapter's cursor moved
				// to this row, so the column reads below apply to the tapped item.
				Cursor c = (Cursor) parent.getItemAtPosition(itemPosition);
				mListener.onBookmarkClick(c.getString(c.getColumnIndex("vodId")),
						c.getString(c.getColumnIndex("vodOwner")));
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(itemPosition);
				mListener.onLongBookmarkClick(c.getString(c.getColumnIndex("vodId")));
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
		((ViewPager) container).addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Only page 0 exists; any other position gets an empty title.
		return position == 0 ? mCtx.getString(R.string.vod) : "";
	}

	/**
	 * The previous cursor is not closed here.
	 */
	public void swapVodCursor(Cursor c) {
		mVodAdapter.swapCursor(c);
	}

	public void refreshVodList() {
		mVodAdapter.notifyDataSetChanged();
	}
}
