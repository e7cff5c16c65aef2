/*
 * Binds a cursor of recommended VOD titles to rows that show a poster and a title. newView
 * inflates each row once and keeps its image and text views in a ViewHolder tag. bindView reuses
 * them for every cursor row: it stores the vodId, loads the icon URL through the AQuery instance
 * passed in, and sets the title.
 */
package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import tr.ixvoza.app.R;

public class VodRecommendationMoviesAdapter extends CursorAdapter {

	private AQuery mAQ;
	
	public VodRecommendationMoviesAdapter(Context context, Cursor c, boolean autoRequery, AQuery aq) {
		super(context, c, autoRequery);
		mAQ = aq;
	}

	public VodRecommendationMoviesAdapter(Context context, Cursor c, int flags, AQuery aq) {
		super(context, c, flags);
		mAQ = aq;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String url = cursor.getString(cursor.getColumnIndex("vodIconUrl"));
		String vodId = cursor.getString(cursor.getColumnIndex("vodId"));
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.mVodId = vodId;
		// Loads with memory and file caching on and a target width of 120, and falls back to the
		// default multimedia drawable.
		mAQ.id(vh.img).image(url, true, true, 120, R.drawable.default_multimedia_img60x80, null, -1);
		vh.txt.setText(cursor.getString(cursor.getColumnIndex("vodTitle")));
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
				
		View v = View.inflate(ctx, R.layout.vod_recommendation_movie_single_element_t, null);
		ViewHolder holder = new ViewHolder();

		holder.img = (ImageView) v.findViewById(R.id.imageVod);
		holder.txt = (TextView) v.findViewById(R.id.textVodTitle);

		// The row is inflated without a parent and so has no layout params, which are set here to
		// wrap its content.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		v.setTag(holder);
		return v;
	}

	public class ViewHolder{
		ImageView img;
		TextView txt;
		public String mVodId;
	}

}
