/*
 * Supplies the pages of a ViewPager, each a list of rented titles backed by one of two cursor
 * adapters that are created once in the constructor and reused each time a page is instantiated.
 * Callers push fresh data through swapVodCursor and swapOrangeCursor. CursorAdapter.swapCursor
 * returns the old cursor without closing it. Tapping a row reads the vod id from the row's
 * ViewHolder tag and passes it to the listener.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.RentalsVodClickListener;

public class RentalsAdapter extends PagerAdapter {

	private RentalsMoviesListAdapter mVodAdapter;
	private RentalsMoviesListAdapter mOrangeAdapter;
	private Context mCtx;
	private AQuery mAq;
	private RentalsVodClickListener mListener;

	public RentalsAdapter(Context ctx, RentalsVodClickListener listener) {
		mCtx = ctx;
		mAq = new AQuery(ctx);
		mListener = listener;
		mVodAdapter = new RentalsMoviesListAdapter(mCtx, null, true, mAq);
		mOrangeAdapter = new RentalsMoviesListAdapter(mCtx, null, true, mAq);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = View.inflate(mCtx, R.layout.bookmarks_movies_fragment_layout,
				null);
		ListView lv = (ListView) v.findViewById(R.id.moviesList);
		TextView empty = (TextView) v.findViewById(android.R.id.empty);
		empty.setText(R.string.empty_rentals);
		lv.setEmptyView(empty);
		// Position 0 gets the VOD list and position 1 the second list; any other position leaves
		// the ListView without an adapter.
		if (position == 0) {
			lv.setAdapter(mVodAdapter);
		} else if (position == 1) {
			lv.setAdapter(mOrangeAdapter);
		}
		((ViewPager) container).addView(v);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				final RentalsMoviesListAdapter.ViewHolder vh = (RentalsMoviesListAdapter.ViewHolder) view
						.getTag();
				mListener.onClick(vh.mVodId);
			}
		});
		return v;
	}

	@Override
	public int getCount() {
		// With a count of 1, the pager creates only the page at position 0.
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by their root view, the same object that instantiateItem returns
		// and destroyItem removes.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) (object));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String ret = "";
		switch (position) {
		case 0:
			ret = mCtx.getString(R.string.vod);
			break;
		}
		return ret;
	}

	public void swapVodCursor(Cursor c) {
		mVodAdapter.swapCursor(c);
	}

	public void swapOrangeCursor(Cursor c) {
		mOrangeAdapter.swapCursor(c);
	}

}
