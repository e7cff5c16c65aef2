/*
 * Binds favourite-channel cursor rows to views that show the channel name and an icon. newView
 * only inflates the row and tags it with a blank ViewHolder; bindView fills that holder on every
 * bind, including the channel name that click handlers read back from the tag.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;

public class FavChannelsListAdapter extends CursorAdapter {

	private Map<String, Bitmap> mModel;
	private AQuery mAq;

	public FavChannelsListAdapter(Context context, Cursor c,
			boolean autoRequery, Map<String, Bitmap> model) {
		super(context, c, autoRequery);
		mModel = model;

		mAq = new AQuery(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder vh = (ViewHolder) view.getTag();
		String channelName = cursor.getString(cursor
				.getColumnIndex("channelName"));
		vh.mChannelName = channelName;
		vh.tvChannelName = (TextView) view.findViewById(R.id.textChannel);
		vh.ivChannel = (ImageView) view.findViewById(R.id.imageChannel);

		vh.tvChannelName.setText(channelName);
		
		// Icons are looked up using the channel's image URL as the key. A channel with no bitmap
		// in the map gets the default drawable, which also replaces any icon left over on a
		// recycled row.
		if (mModel.containsKey(Utils.getUrlToImageForChannel(channelName))) {			
			mAq.id(vh.ivChannel).image(mModel.get(Utils.getUrlToImageForChannel(channelName)));
		} else {
			mAq.id(vh.ivChannel).image(R.drawable.def_channel_img);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(ctx, R.layout.fav_channel_single_element, null);
		v.setTag(new ViewHolder());
		return v;
	}

	public class ViewHolder {
		ImageView ivChannel;
		TextView tvChannelName;
		public String mChannelName;
	}

}
