package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.AbstractChannelsAdapter;
import tv.norvator.app.misc.Utils;

/**
 * Adapter for guide channels list.
 *
 */
public class ChannelsAdapter extends AbstractChannelsAdapter {

	/**
	 * Used in bindView to set the number and name text on a row.
	 */
	private AQuery mAq;

	/**
	 * @param context
	 *            Parent context
	 * @param c
	 *            Cursor for channels list
	 * @param autoRequery
	 *            Call {@link Cursor#requery()} on the cursor whenever it
	 *            changes so the adapter can update itself.
	 * @param model
	 *            Channel images keyed by image URL
	 */
	public ChannelsAdapter(Context context, Cursor c, boolean autoRequery, Map<String, Bitmap> model) {
		super(context, c, autoRequery, model);
		mAq = new AQuery(context);
	}

	/**
	 * @param context
	 *            Parent context
	 * @param c
	 *            Cursor for channels list
	 * @param flags
	 *            Flags used to determine the behavior of the adapter; may be
	 *            any combination of {@link #FLAG_AUTO_REQUERY} and
	 *            {@link #FLAG_REGISTER_CONTENT_OBSERVER}.
	 * @param model
	 *            Channel images keyed by image URL
	 */
	public ChannelsAdapter(Context context, Cursor c, int flags, Map<String, Bitmap> model) {
		super(context, c, flags, model);
		mAq = new AQuery(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.channelImg = (ImageView) view.findViewById(R.id.imageChannel);
		vh.channelName = (TextView) view.findViewById(R.id.textChannelName);
		vh.channelNumber = (TextView) view.findViewById(R.id.textChannelNum);
		// The number is shown with a trailing period, so channel 5 is shown as "5.".
		mAq.id(vh.channelNumber).text(cursor.getInt(cursor.getColumnIndex("channelNumber")) + ".");
		mAq.id(vh.channelName).text(cursor.getString(cursor.getColumnIndex("channelName")));

		// mSelectedIndex is compared with the cursor position. A null value means no row is
		// highlighted.
		boolean selected = (mSelectedIndex != null && mSelectedIndex.intValue() == cursor.getPosition());
		if (selected) {
			// The background and selected state are set in both branches because recycled rows
			// keep the previous row's state.
			view.setBackgroundResource(R.drawable.selected_list_item);
			vh.channelName.setSelected(true);
		} else {
			view.setBackgroundResource(R.drawable.unselected_list_item);
			vh.channelName.setSelected(false);
		}
		// The image URL is built from the name just written to the view, so the name must be set
		// before this lookup.
		Bitmap bitmap = mImagesModel.get(Utils.getUrlToImageForChannel(vh.channelName.getText().toString()));
		if (bitmap != null) {
			vh.channelImg.setImageBitmap(bitmap);
		} else {
			// This clears the image so a recycled row does not show the previous channel's bitmap.
			vh.channelImg.setImageBitmap(null);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.tv_guide_channel_row_layout_t, parent, false);
		v.setTag(new ViewHolder());
		return v;
	}

	public class ViewHolder {
		ImageView channelImg;
		TextView channelName;
		TextView channelNumber;
	}

}
