/*
 * Cursor adapter for catch-up program lists with two layouts chosen by mIsSmallVersion. newView
 * inflates the matching layout and tags it with a ViewHolder. bindView looks up the duration and
 * image views under that layout's ids, fills title, series, genres, duration and poster, and
 * stores the row id in the holder.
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

import tr.ixvoza.app.R;

public class CatchupProgramListAdapter extends CursorAdapter {
	private AQuery mAq;
	/**
	 * newView and bindView must read the same value, because the two layouts use different view
	 * ids for duration and image.
	 */
	private boolean mIsSmallVersion = false;

	public CatchupProgramListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mAq = new AQuery(context);
	}

	public class ViewHolder {
		public String movieId;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.textTitle);
		TextView series = (TextView) view.findViewById(R.id.textSeriesName);
		TextView genres = (TextView) view.findViewById(R.id.textGenres);
		TextView duration;
		ImageView image;
		if (mIsSmallVersion) {
			duration = (TextView) view.findViewById(R.id.textEpisodes);
			image = (ImageView) view.findViewById(R.id.imageSeries);
		} else {
			duration = (TextView) view.findViewById(R.id.textDuration);
			image = (ImageView) view.findViewById(R.id.imageProgram);
		}

		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		series.setText(cursor.getString(cursor.getColumnIndex("seriesName")));
		genres.setText(cursor.getString(cursor.getColumnIndex("categories")));
		// The duration column is read as a string and put into the minutes format string.
		duration.setText(String.format(ctx.getString(R.string.minutes), cursor.getString(cursor.getColumnIndex("duration"))));

		ViewHolder vh = (ViewHolder) view.getTag();
		vh.movieId = cursor.getString(cursor.getColumnIndex("id"));

		// Loaded at 150 px wide and cached in memory and on disk, with the small multimedia
		// placeholder as fallback.
		mAq.id(image).image(cursor.getString(cursor.getColumnIndex("poster")), true, true, 150, R.drawable.default_multimedia_img100x65, null, AQuery.FADE_IN);
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
		View v;

		if (mIsSmallVersion) {
			v = View.inflate(ctx, R.layout.catchup_series_single_element, null);
		} else {
			v = View.inflate(ctx, R.layout.catchup_program_recomm_single_element, null);
		}

		v.setTag(new ViewHolder());
		return v;
	}
}
