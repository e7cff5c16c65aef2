/*
 * Binds VOD rows into grid cells that show only a title and a poster image. newView tags each cell
 * with the ViewHolder from AbstractVodMoviesAdapter, and bindView stores the row's vod id there so
 * code holding the cell can read it. The AQuery instance and the holder type both come from that
 * superclass.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import tr.ixvoza.app.R;

public class VodMoviesForGridAdapter extends AbstractVodMoviesAdapter {

	public VodMoviesForGridAdapter(Context context, Cursor c,
			boolean autoRequery, AQuery mAQ) {
		super(context, c, autoRequery, mAQ);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final TextView vodTitle = (TextView) view
				.findViewById(R.id.textVodTitle);
		final ImageView vodImage = (ImageView) view.findViewById(R.id.imageVod);

		final String iconUrl = cursor.getString(cursor
				.getColumnIndex("vodIconUrl"));
		final String vodId = cursor.getString(cursor
				.getColumnIndex("vodId"));
		final ViewHolder vh = (ViewHolder) view.getTag();
		vh.vodId = vodId;

		vodTitle.setText(cursor.getString(cursor
				.getColumnIndex("vodTitle")));

		// Rows without an icon URL make no image request and show the default image.
		if (iconUrl != null) {
			// Images are requested at a target width of 120, and the default poster is shown if
			// loading fails.
			mAQ.id(vodImage).image(iconUrl, true, true, 120,
					R.drawable.default_multimedia_img60x80, null, -1);
		} else {
			mAQ.id(vodImage).image(R.drawable.default_multimedia_img60x80);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(ctx,
				R.layout.vod_movies_list_single_element_for_grid, null);
		v.setTag(new ViewHolder());
		return v;
	}
}
