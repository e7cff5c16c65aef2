/*
 * Cursor adapter for catch-up entries that lists either series or their programs in one shared row
 * layout. The mShowPrograms flag is set only by the second constructor. It decides which columns
 * bindView reads and which holder field it fills. Series rows show name, genres, episode count and
 * posterUrl and store seriesId. Program rows show title, genres, duration and poster and store the
 * program id.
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

public class CatchupSeriesProgramsListAdapter extends CursorAdapter {
	private AQuery mAq;
	private boolean mShowPrograms;

	public CatchupSeriesProgramsListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mAq = new AQuery(context);
	}

	public CatchupSeriesProgramsListAdapter(Context context, Cursor c, boolean autoRequery, boolean showPrograms) {
		super(context, c, autoRequery);
		mAq = new AQuery(context);
		mShowPrograms = showPrograms;
	}

	/**
	 * Each bind writes only the field for the current mode, and the other field keeps its earlier
	 * value.
	 */
	public class ViewHolder {
		public int seriesId;
		public String programId;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.textTitle);
		TextView genres = (TextView) view.findViewById(R.id.textGenres);
		TextView episodes = (TextView) view.findViewById(R.id.textEpisodes);
		ImageView image = (ImageView) view.findViewById(R.id.imageSeries);

		if (!mShowPrograms) {
			title.setText(cursor.getString(cursor.getColumnIndex("seriesName")));
			genres.setText(cursor.getString(cursor.getColumnIndex("categories")));
			// A seriesNumPrograms value of 12 shows as "12" followed by the episodes string.
			episodes.setText(cursor.getInt(cursor.getColumnIndex("seriesNumPrograms")) + " " + ctx.getString(R.string.episodes));

			ViewHolder vh = (ViewHolder) view.getTag();
			vh.seriesId = cursor.getInt(cursor.getColumnIndex("seriesId"));

			mAq.id(image).image(cursor.getString(cursor.getColumnIndex("posterUrl")), true, true, 150, R.drawable.default_multimedia_img100x65, null, AQuery.FADE_IN);
		} else {
			title.setText(cursor.getString(cursor.getColumnIndex("title")));
			genres.setText(cursor.getString(cursor.getColumnIndex("categories")));
			// Here the minutes format receives an int read from the duration column.
			episodes.setText(String.format(ctx.getString(R.string.minutes), cursor.getInt(cursor.getColumnIndex("duration"))));

			ViewHolder vh = (ViewHolder) view.getTag();
			vh.programId = cursor.getString(cursor.getColumnIndex("id"));

			mAq.id(image).image(cursor.getString(cursor.getColumnIndex("poster")), true, true, 150, R.drawable.default_multimedia_img100x65, null, AQuery.FADE_IN);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
		// Both modes share this layout, so only bindView differs between them.
		View v = View.inflate(ctx, R.layout.catchup_series_single_element, null);
		v.setTag(new ViewHolder());
		return v;
	}
}
