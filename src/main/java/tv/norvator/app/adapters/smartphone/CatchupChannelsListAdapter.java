/*
 * Binds cursor rows that carry a channel "name" column to list rows, showing the name and a
 * channel image taken from a shared bitmap map, or a default drawable when the map has no entry.
 * newView attaches an empty ViewHolder as each row's tag, and bindView fills it with the current
 * name so code holding the row view can read the channel back from its tag.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;

public class CatchupChannelsListAdapter extends CursorAdapter{

	/**
	 * Bitmaps keyed by the URL that Utils.getUrlToImageForChannel builds from a channel name; a
	 * missing key means the default image is shown.
	 */
	private Map<String, Bitmap> mModel;

	public CatchupChannelsListAdapter(Context context, Cursor c, boolean autoRequery, Map<String, Bitmap> model) {
		super(context, c, autoRequery);
		mModel = model;
	}

	public class ViewHolder{
		public Object objectName;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		String channelName =cursor.getString(cursor.getColumnIndex("name"));
				
		TextView programTitle =(TextView)view.findViewById(R.id.textChannel);
		programTitle.setText(channelName);

		// The cast relies on newView having set a ViewHolder tag; a recycled row keeps its holder
		// and only the name is overwritten.
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.objectName = channelName;
		
		Bitmap bitmap = mModel.get(Utils.getUrlToImageForChannel(channelName));
		ImageView image = (ImageView)view.findViewById(R.id.imageChannel);
		
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		else
			image.setImageResource(R.drawable.def_channel_img);
	}
	
	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		
		View v = View.inflate(ctx, R.layout.catchup_channel_single_element_s, null);
		
		v.setTag(new ViewHolder());
		
		return v;
	}

}
