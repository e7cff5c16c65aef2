/*
 * A ViewPager adapter with a single page that shows favourite channels in a ListView backed by a
 * FavChannelsListAdapter. The list adapter starts with no cursor: swapTvCursor supplies the rows
 * and refreshTvList redraws them. Taps and long presses on a row read the channel name from the
 * row's FavChannelsListAdapter.ViewHolder tag and pass it to the FavChannelsClickListener given at
 * construction.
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

import java.util.Map;

import tr.ixvoza.app.R;

import app.norvator.tv.online.listeners.FavChannelsClickListener;

public class FavChannelsAdapter extends PagerAdapter {

	private Context mCtx;
	private FavChannelsListAdapter mTvAdapter;
	private FavChannelsClickListener mListener;

	public FavChannelsAdapter(Context ctx, Map<String, Bitmap> model,
			FavChannelsClickListener listener) {
		mCtx = ctx;
		// Created with a null cursor and auto-requery on; the map links channel image URLs to the
		// bitmaps used as row icons.
		mTvAdapter = new FavChannelsListAdapter(mCtx, null, true, model);

		mListener = listener;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = View.inflate(mCtx, R.layout.list_view_fragment, null);
		ListView lv = (ListView) v.findViewById(R.id.listView);
		TextView empty = (TextView) v.findViewById(android.R.id.empty);
		empty.setText(R.string.empty_favs);
		// The empty text shows whenever the list adapter has no rows, including before any cursor
		// has been swapped in.
		lv.setEmptyView(empty);
		if (position == 0) {
			lv.setAdapter(mTvAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on FavChannelsListAdapter.newView tagging each row and on bindView
				// filling in mChannelName.
				FavChannelsListAdapter.ViewHolder vh = (FavChannelsListAdapter.ViewHolder) view
						.getTag();
				mListener.onChannelClick(vh.mChannelName);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavChannelsListAdapter.ViewHolder vh = (FavChannelsListAdapter.ViewHolder) view
						.getTag();
				mListener.onLongChannelClick(vh.mChannelName);
				// Returning true consumes the long press, so no regular click follows it.
				return true;
			}
		});

		((ViewPager) container).addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object that instantiateItem returns is the page view itself.
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String string;
		switch (position) {
		case 0:
			string = mCtx.getString(R.string.tv);
			break;
		case 1:
			string = mCtx.getString(R.string.radio);
			break;
		case 2:
			string = mCtx.getString(R.string.webcam);
			break;
		default:
			string = "";
			break;
		}
		return string;
	}

	public void swapTvCursor(Cursor c) {
		mTvAdapter.swapCursor(c);
	}

	public void refreshTvList() {
		mTvAdapter.notifyDataSetChanged();
	}
}
