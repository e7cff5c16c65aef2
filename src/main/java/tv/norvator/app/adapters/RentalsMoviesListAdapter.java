/*
 * Fills each rental row from the current cursor row with title, genre, an availability date, deal
 * name, duration and a thumbnail. newView attaches a ViewHolder whose only field, the vod id, is
 * refreshed by bindView on every bind, so click handlers such as the one in RentalsAdapter can
 * read the id from the row's tag. The AQuery instance is passed in and shared with the caller
 * rather than created here.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;

import tr.ixvoza.app.R;

public class RentalsMoviesListAdapter extends CursorAdapter {

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy");

	private AQuery mAq;

	public class ViewHolder {
		public String mVodId;
	};

	/**
	 * Both constructors only forward to CursorAdapter and keep the given AQuery; this one takes
	 * CursorAdapter flags, and the next takes the autoRequery boolean.
	 */
	public RentalsMoviesListAdapter(Context context, Cursor c, int flags,
			AQuery aq) {
		super(context, c, flags);
		mAq = aq;
	}

	public RentalsMoviesListAdapter(Context context, Cursor c,
			boolean autoRequery, AQuery aq) {
		super(context, c, autoRequery);
		mAq = aq;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {

		final TextView title = (TextView) view.findViewById(R.id.textTitle);
		final TextView genres = (TextView) view.findViewById(R.id.textGenre);
		final TextView available = (TextView) view.findViewById(R.id.textPrice);
		final TextView duration = (TextView) view
				.findViewById(R.id.textDuration);
		final TextView deal = (TextView) view.findViewById(R.id.textDeal);
		final ImageView thumbnail = (ImageView) view
				.findViewById(R.id.imageThumbnail);

		title.setText(cursor.getString(cursor
				.getColumnIndex("vodTitle")));
		genres.setText(cursor.getString(cursor
				.getColumnIndex("vodGenre")));
		final ViewHolder vh = (ViewHolder) view.getTag();
		vh.mVodId = cursor.getString(cursor
				.getColumnIndex("vodId"));
		long mill = cursor
				.getLong(cursor
						.getColumnIndex("vodValid"));
		String hh = mDateFormat.format(new Date(mill));
		available.setText(ctx.getString(R.string.available) + " " + hh);
		String dealName = cursor.getString(cursor
				.getColumnIndex("vodDeal"));
		// A deal stored as the literal text "null" is treated like a missing value, so the deal
		// line is left empty.
		if (dealName != null && !dealName.contentEquals("null")) {
			deal.setText(dealName);
		} else {
			deal.setText("");
		}
		duration.setText(cursor.getString(cursor
				.getColumnIndex("vodDuration"))
				+ " min");

		final String url = cursor
				.getString(cursor
						.getColumnIndex("vodIconUrl"));
		// Only rows with an icon URL issue an image request, at a target width of 250.
		if (url != null) {
			mAq.id(thumbnail).image(url, true, true, 250,
					R.drawable.default_multimedia_img60x80, null, -1);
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
