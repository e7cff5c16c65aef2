/*
 * Base list adapter that shows at most ten programs from a shared list. updateView fills each row
 * with title, date, time span with duration, cover image and channel icon. Subclasses create and
 * tag the row views. updateView then looks up the child views, stores them in the tagged
 * ViewHolder and fills them, using AQuery to set text and load the cover.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import tv.norvator.app.networking.WebServiceRequest;

public abstract class AbstractEpisodesAdapter extends BaseAdapter {

	protected Map<String, Bitmap> mChannelsIcons;
	protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
	protected final SimpleDateFormat mHourDateFormat = new SimpleDateFormat("HH:mm");
	protected List<Program> mModel;
	protected Context mCtx;
	protected AQuery mAq;

	public AbstractEpisodesAdapter(Context ctx, List<Program> model, AQuery aq, Map<String, Bitmap> channelsIcons) {
		this.mCtx = ctx;
		this.mModel = model;
		mAq = aq;
		mChannelsIcons = channelsIcons;
	}

	@Override
	public int getCount() {
		// Caps the list at ten rows even when the model holds more.
		return Math.min(10, mModel.size());
	}

	@Override
	public Object getItem(int position) {
		return mModel.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * The view must already carry a ViewHolder tag, or the field writes below fail on a null
	 * holder.
	 */
	protected View updateView(View v, int position) {
		ViewHolder vh = (ViewHolder) v.getTag();
		vh.mProgramTitle = ((TextView) v.findViewById(R.id.textProgramName));
		vh.mProgramDate = ((TextView) v.findViewById(R.id.textDate));
		vh.mProgramTime = ((TextView) v.findViewById(R.id.textTime));
		vh.mProgramImage = ((ImageView) v.findViewById(R.id.imageThumb));
		vh.mChannelImage = ((ImageView) v.findViewById(R.id.imageChannel));

		mAq.id(vh.mProgramTitle).text(mModel.get(position).getTitle());
		mAq.id(vh.mProgramDate).text(mDateFormat.format(mModel.get(position).getStartTime()));

		long start = mModel.get(position).getStartTime();
		long end = mModel.get(position).getEndTime();
		// Duration in whole minutes: a start of 0 and an end of 5,400,000 ms gives 90.
		int min = (int) (end - start) / (60 * 1000);

		mAq.id(vh.mProgramTime)
				.text(mHourDateFormat.format(start) + " - " + mHourDateFormat.format(end) + " (" + min + " "
						+ mCtx.getString(R.string.min) + ") ");

		String url = WebServiceRequest.baseUrl + mModel.get(position).getCover();

		// Channel icons are looked up by the key Utils derives from the channel name. A missing
		// key falls back to the default channel drawable.
		String locId = Utils.getUrlToImageForChannel(mModel.get(position).getChannelName());

		if (mChannelsIcons.containsKey(locId)) {
			vh.mChannelImage.setImageBitmap(mChannelsIcons.get(locId));
		} else {
			vh.mChannelImage.setImageResource(R.drawable.def_channel_img);
		}

		// Cached in memory and on disk and scaled to 150 px wide, with the default thumbnail shown
		// when the cover cannot be loaded.
		mAq.id(vh.mProgramImage).image(url, true, true, 150, R.drawable.default_watchtv_img200x120, null, AQuery.FADE_IN);
		return v;
	}

	public class ViewHolder {
		public TextView mProgramTitle;
		public TextView mProgramDate;
		public TextView mProgramTime;
		public ImageView mProgramImage;
		public ImageView mChannelImage;
	}
}
