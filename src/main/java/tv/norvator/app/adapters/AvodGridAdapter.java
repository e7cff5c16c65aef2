/*
 * Grid adapter for a list of movies. It inflates item_avod_grid rows, reuses recycled rows through
 * a ViewHolder tag, and fills title, owner line, formatted duration and thumbnail. Thumbnails are
 * loaded through AQuery, which can hold back network loading while the grid scrolls fast.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.data.Avod.Movie;
import tv.norvator.app.misc.Utils;

public class AvodGridAdapter extends BaseAdapter {

	private List<Movie> mMovies;
	private Context mCtx;
	private AQuery mAq;

	public AvodGridAdapter(Context ctx, List<Movie> result) {
		mMovies = result;
		mCtx = ctx;
		mAq = new AQuery(ctx);
	}

	@Override
	public int getCount() {
		return mMovies.size();
	}

	@Override
	public Movie getItem(int position) {
		return mMovies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the hash of the movie id string, so two movies can share an id.
		return mMovies.get(position).id.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		// A recycled view already carries the ViewHolder set in the inflate branch.
		if (convertView != null) {
			v = convertView;
		} else {
			v = LayoutInflater.from(mCtx).inflate(R.layout.item_avod_grid, parent, false);

			ViewHolder vh = new ViewHolder();
			vh.img = (ImageView) v.findViewById(R.id.image);
			vh.title = (TextView) v.findViewById(R.id.title);
			vh.user = (TextView) v.findViewById(R.id.userName);
			vh.duration = (TextView) v.findViewById(R.id.duration);
			v.setTag(vh);
		}

		Movie m = getItem(position);
		ViewHolder vh = (ViewHolder) v.getTag();

		vh.title.setText(m.title);
		vh.user.setText(mCtx.getString(R.string.by_user, m.ownerName));
		vh.duration.setText(Utils.getDuration(m.durationSec));

		// If there is no thumbnail URL, or AQuery asks to delay loading during a fast scroll, the
		// placeholder is shown. Otherwise the image loads at 160 px wide and fades in only when
		// fetched from the network.
		if (m.thumbUrl != null && mAq.shouldDelay(position, v, parent, m.thumbUrl) == false) {
			mAq.id(vh.img).image(m.thumbUrl, true, true, 160, R.drawable.default_watchtv_img200x120, null, AQuery.FADE_IN_NETWORK);
		} else  {
			mAq.id(vh.img).image(R.drawable.default_watchtv_img200x120);
		}

		return v;
	}

	private static class ViewHolder {
		ImageView img;
		TextView title;
		TextView user;
		TextView duration;
	}
}
