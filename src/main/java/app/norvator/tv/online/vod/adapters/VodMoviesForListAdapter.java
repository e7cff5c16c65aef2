/*
 * A list adapter that shows each movie of a fixed list as a row with its title, genre, duration,
 * price and thumbnail. Rows are inflated only when no recycled view is given, and their view
 * lookups are kept in a holder stored as the view's tag. populateView reads that holder on every
 * call and rewrites each field for the current position, so recycled rows never keep stale text.
 * Price visibility is set on every bind for the same reason.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.vod.VodUtils;

import java.util.List;

public class VodMoviesForListAdapter extends AbstractVodMoviesAdapter {

	protected ImageLoadHelper mImageLoadHelper;

	private List<VODMovie> mListModel;

	public VodMoviesForListAdapter(Context context, List<VODMovie> listModel) {
		super(context);
		this.mListModel = listModel;
		mImageLoadHelper = new ImageLoadHelper();
	}

	@Override
	public int getCount() {
		return mListModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Lookups happen only when a new row is inflated; a recycled row reuses the holder in its
		// tag.
		if (v == null) {

			v = View.inflate(mCtx, R.layout.vod_movies_list_single_element_for_list, null);

			ViewHolder holder = new ViewHolder();
			holder.vodTitle = (TextView) v.findViewById(R.id.textTitle);
			holder.vodGenre = (TextView) v.findViewById(R.id.textGenre);
			holder.vodDuration = (TextView) v.findViewById(R.id.textDuration);
			holder.vodPrice = (TextView) v.findViewById(R.id.textPrice);
			holder.vodAvailable = (TextView) v.findViewById(R.id.textAvailable);
			holder.vodImage = (CookieNetworkImageView) v.findViewById(R.id.imageThumbnail);

			v.setTag(holder);

		}

		populateView(v, position);

		return v;
	}

	private void populateView(final View v, final int position) {
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.vodTitle.setText(mListModel.get(position).getTitle());

		holder.vodGenre.setText(mListModel.get(position).getCategories());

		long duration = mListModel.get(position).getDuration();
		// The minutes string resource is a format that takes the duration as a long; a duration of
		// 95 fills its placeholder with 95.
		holder.vodDuration.setText(String.format(mCtx.getResources().getString(R.string.vod_movie_minutes), duration));

		int priceInt = mListModel.get(position).getPrice();
		int offers = mListModel.get(position).getOffers();
		// A movie counts as free only when both its price and its offers are zero, and since
		// isFree already implies a zero price, the second test changes nothing. Price 0 with
		// offers 0 hides the price. Price 0 with 2 offers shows getPriceString(0, false). Price
		// 499 with no offers shows getPriceString(499, false).
		boolean isFree = priceInt == 0 && offers == 0;
		if (isFree && priceInt == 0) {
			holder.vodPrice.setVisibility(View.GONE);
		} else {
			holder.vodPrice.setVisibility(View.VISIBLE);
			holder.vodPrice.setText(VodUtils.getPriceString(mCtx, priceInt, isFree));
		}

		final String iconUrl = mListModel.get(position).getPoster();

		// A null poster cancels the row's earlier load and shows the default image instead.
		if (iconUrl != null) {
			// The same multimedia placeholder is used while the thumbnail loads and when loading
			// fails.
			int resId = ImageArtHelper.resIdMultimedia(false);
			int defaultResId = resId;
			int errorResId = defaultResId;

			mImageLoadHelper.image(holder.vodImage).url(iconUrl).defaultResId(defaultResId).errorResId(errorResId).load(mCtx);
		} else {
			mImageLoadHelper.image(holder.vodImage).url(null).defaultResId(ImageArtHelper.resIdMultimedia(false)).load(mCtx);
		}

	}

	/**
	 * View lookups for one row, filled when the row is first inflated.
	 */
	public class ViewHolder {

		TextView vodTitle;
		TextView vodGenre;
		TextView vodDuration;
		TextView vodPrice;
		TextView vodAvailable;
		CookieNetworkImageView vodImage;
	}

}
