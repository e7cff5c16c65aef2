/*
 * Binds VOD rows into list items with title, genre, duration, a price line and a thumbnail, where
 * the superclass field mType decides what the price line shows. Type 0 shows an availability date
 * formatted by the superclass helper, type 2 the rental date, type 1 the preload status from the
 * cursor, and any other type the price. View references are looked up again on each bind and kept
 * in the superclass ViewHolder along with the vod id.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Date;

import tr.ixvoza.app.R;

public class VodMoviesForListAdapter extends AbstractVodMoviesAdapter {
	public VodMoviesForListAdapter(Context context, Cursor c,
			boolean autoRequery, AQuery mAQ) {
		super(context, c, autoRequery, mAQ);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder vh = (ViewHolder) view.getTag();

		vh.vodTitle = (TextView) view.findViewById(R.id.textTitle);
		vh.vodGenre = (TextView) view.findViewById(R.id.textGenre);
		vh.vodDuration = (TextView) view.findViewById(R.id.textDuration);
		vh.vodPrice = (TextView) view.findViewById(R.id.textPrice);
		vh.vodImage = (ImageView) view.findViewById(R.id.imageThumbnail);

		final String iconUrl = cursor.getString(cursor
				.getColumnIndex("vodIconUrl"));
		final String vodId = cursor.getString(cursor
				.getColumnIndex("vodId"));

		vh.vodId = vodId;
		mAQ.id(vh.vodTitle)
				.text(cursor.getString(cursor
						.getColumnIndex("vodTitle")));
		mAQ.id(vh.vodGenre)
				.text(cursor.getString(cursor
						.getColumnIndex("vodGenre")));
		// Duration is read as an int and inserted into the vod_movie_minutes format string, so
		// that string needs a matching integer placeholder.
		final int duration = cursor.getInt(cursor
				.getColumnIndex("vodDuration"));
		mAQ.id(vh.vodDuration)
				.text(String.format(
						context.getResources().getString(
								R.string.vod_movie_minutes), duration));

		// For types 0 and 2, this text is shown in place of the price.
		if (mType == 0) {
			final long available = cursor.getLong(cursor
					.getColumnIndex("available"));
			mAQ.id(vh.vodPrice).text(
					context.getString(R.string.vod_available_for) + " "
							+ usingDateFormatter(available));
		}

		if (mType == 2) {
			final long rented = cursor.getLong(cursor
					.getColumnIndex("rented"));
			mAQ.id(vh.vodPrice).text(mRentedDateFormat.format(new Date(rented)));
		}

		if (mType == 1) {
			final String status = cursor.getString(cursor
					.getColumnIndex("preloadStatus"));
			mAQ.id(vh.vodPrice).text(
					context.getString(R.string.vod_preload_status) + " "
							+ status);
		} else if (mType != 0 && mType != 2) {
			// price is stored in cents
			final double priceDouble = (double) (cursor.getInt(cursor
					.getColumnIndex("vodPrice"))) / (double) 100;

			// A zero price hides the line entirely. Otherwise a stored 1250, for example, becomes
			// 12.5 and is formatted as the text "12.5" into vod_movie_price.
			if (priceDouble == 0) {
				vh.vodPrice.setVisibility(View.GONE);
			} else {
				vh.vodPrice.setVisibility(View.VISIBLE);
				// Concatenating a double keeps Java's default form, so 1000 cents gives "10.0"
				// rather than "10.00".
				final String price = "" + priceDouble;
				mAQ.id(vh.vodPrice).text(
						String.format(
								context.getResources().getString(
										R.string.vod_movie_price), price));
			}
		}

		if (iconUrl != null) {
			mAQ.id(vh.vodImage).image(iconUrl, true, true, 120,
					R.drawable.default_multimedia_img60x80, null, -1);
		} else {
			mAQ.id(vh.vodImage).image(R.drawable.default_multimedia_img60x80);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(ctx,
				R.layout.vod_movies_list_single_element_for_list, null);
		v.setTag(new ViewHolder());
		return v;
	}

}
