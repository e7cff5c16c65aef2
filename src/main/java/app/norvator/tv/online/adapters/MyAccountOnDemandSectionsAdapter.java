/*
 * Supplies the cells of one on-demand section's grid, each showing a movie's poster, title, price
 * and categories. MyAccountAdapter builds it for a non-empty movie section and reads
 * getSectionTitle back. A tap on any of a cell's four views passes that cell's movie to the click
 * listener from MyAccountAdapter.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.vod.VodUtils;

import java.util.List;

public class MyAccountOnDemandSectionsAdapter extends BaseAdapter {

	/**
	 * Held as given, not copied; getCount and getView read it on each call.
	 */
	private final  List<VODMovie> elementsOnDemand;
	private final String mSectionTitle;
	private final Context mCtx;
	/**
	 * One image loader per adapter, shared by all its cells.
	 */
	private final ImageLoadHelper mImageLoadHelper;
	private final MyAccountAdapter.OnClickVodListener mCallback;

	public interface OnClickVodListener {
		void OnClickVod(VODMovie vodMovie);
	}

	public MyAccountOnDemandSectionsAdapter(Context context, List<VODMovie> elementsOnDemand, String mSectionTitle, MyAccountAdapter.OnClickVodListener callback) {
		this.mCtx = context;
		this.elementsOnDemand = elementsOnDemand;
		this.mSectionTitle = mSectionTitle;
		mImageLoadHelper = new ImageLoadHelper();
		mCallback = callback;
	}

	public class ViewHolder {
		CookieNetworkImageView img;
		TextView title;
		TextView price;
		TextView genre;
	}

	public String getSectionTitle() {
		return mSectionTitle;
	}

	@Override
	public int getCount() {
		return elementsOnDemand.size();
	}

	@Override
	public Object getItem(int position) {
		return elementsOnDemand.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Tablets and phones use different cell layouts; the ids looked up below must exist in
			// both.
			if(!UIHelper.isTablet(mCtx))
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.vod_home_movie_single_element, parent, false);
			else
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.vod_home_movie_single_element_t, parent, false);
			vh = new ViewHolder();
			vh.img = (CookieNetworkImageView) convertView.findViewById(R.id.image);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.price = (TextView) convertView.findViewById(R.id.textPrice);
			vh.genre = (TextView) convertView.findViewById(R.id.textGenre);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The same placeholder is shown while loading and when the poster fails to load.
		final int defaultResId = ImageArtHelper.resIdMultimedia(false);
		final int errorResId = defaultResId;
		mImageLoadHelper.image(vh.img).
				url(elementsOnDemand.get(position).getPoster()).
				defaultResId(defaultResId).
				errorResId(errorResId).
				load(mCtx);

		vh.title.setText(elementsOnDemand.get(position).getTitle());
		int price = elementsOnDemand.get(position).getPrice();
		int regularPrice = elementsOnDemand.get(position).getRegularPrice();
		int offers = elementsOnDemand.get(position).getOffers();
		// A movie is free only when both its price and offer count are 0; for example price 0 with
		// 2 offers is not free.
		boolean isFree = price == 0 && offers == 0;
		vh.price.setText(VodUtils.getPriceString(mCtx,price,isFree));
		vh.genre.setText(elementsOnDemand.get(position).getCategories());

		//Set onClickListener
		final View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onClickVod(elementsOnDemand.get(position));
			}
		};

		// Each bind sets a new listener that captures this position, so recycled cells report the
		// movie they now show. MyAccountAdapter creates this adapter only in TVOD mode, where the
		// listener it passes is set.
		vh.img.setOnClickListener(mOnClickListener);
		vh.title.setOnClickListener(mOnClickListener);
		vh.price.setOnClickListener(mOnClickListener);
		vh.genre.setOnClickListener(mOnClickListener);

		return convertView;
	}

}
