/*
 * Binds reminder rows from a cursor into list items that show programme title, date, a time range
 * with its length in minutes, a programme image and a channel logo. newView inflates the row and
 * attaches an empty ViewHolder as its tag. bindView then fills that holder with view references
 * and the row's lookup id, channel name, start time, location id and channel id, so code holding
 * the row view can read them from its tag. Programme images load through AQuery from the web
 * service base URL, while channel logos come only from the bitmap map handed to the constructor.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.WebServiceRequest;

public class RemindersAdapter extends CursorAdapter {

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy");
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
	private AQuery mAq;
	/**
	 * Keyed by the URL that Utils builds from a channel name. The constructor stores the caller's
	 * map itself, so entries the caller adds later are seen on the next bind.
	 */
	private Map<String, Bitmap> mChannelImages;

	public class ViewHolder {
		public String mProgramLocId;
		public String mReminderLookId;
		public Long mStartTime;
		public String mChannelName;
		public long mStationId;
		public TextView mProgramTitle;
		TextView date;
		TextView time;
		ImageView programImg;
		ImageView channelImg;
	}

	public RemindersAdapter(Context context, Cursor c, boolean autoRequery,
			Map<String, Bitmap> channelImages) {
		super(context, c, autoRequery);
		mAq = new AQuery(context);
		mChannelImages = channelImages;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		final ViewHolder vh = (ViewHolder) view.getTag();
		vh.mProgramTitle = (TextView) view.findViewById(R.id.textTitle);
		vh.date = (TextView) view.findViewById(R.id.textDate);
		vh.time = (TextView) view.findViewById(R.id.textTime);
		vh.programImg = (ImageView) view.findViewById(R.id.imageProgram);
		vh.channelImg = (ImageView) view.findViewById(R.id.imageChannel);

		vh.mReminderLookId = cursor.getString(cursor
				.getColumnIndex("lookupId"));
		vh.mChannelName = cursor.getString(cursor
				.getColumnIndex("channelName"));
		vh.mStartTime = cursor.getLong(cursor
				.getColumnIndex("startTime"));
		vh.mProgramLocId = cursor.getString(cursor
				.getColumnIndex("locId"));
		vh.mStationId = cursor.getLong(cursor
				.getColumnIndex("channelId"));

		mAq.id(vh.mProgramTitle).text(
				cursor.getString(cursor
						.getColumnIndex("title")));
		mAq.id(vh.date)
				.text(mDateFormat.format(new Date(cursor.getLong(cursor
						.getColumnIndex("startTime")))));

		final long start = cursor.getLong(cursor
				.getColumnIndex("startTime"));
		final long end = cursor.getLong(cursor
				.getColumnIndex("endTime"));
		// duration in minutes
		final int min = (int) (end - start) / 60000;
		// Example: a start of 20:00 and an end of 21:30 differ by 5,400,000 ms, which gives 90 and
		// the text "20:00 - 21:30 (90 " followed by the min string resource and ")".
		mAq.id(vh.time).text(
				mTimeFormat.format(new Date(start)) + " - "
						+ mTimeFormat.format(new Date(end)) + " (" + min + " "
						+ ctx.getString(R.string.min) + ")");

		final String cover = cursor.getString(cursor
				.getColumnIndex("cover"));
		mAq.id(vh.programImg).image(
				WebServiceRequest.baseUrl + cover,
				true,
				true,
				120,
				R.drawable.default_watchtv_img200x120, null, -1);
		String urlToImageKey = Utils
				.getUrlToImageForChannel(cursor.getString(cursor
						.getColumnIndex("channelName")));
		// With no cached bitmap for the channel, the row shows the bundled default logo and makes
		// no image request.
		if (mChannelImages.containsKey(urlToImageKey)) {
			vh.channelImg.setImageBitmap(mChannelImages.get(urlToImageKey));
		} else {
			vh.channelImg.setImageResource(R.drawable.def_channel_img);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(ctx, R.layout.reminder_single_element, null);
		v.setTag(new ViewHolder());
		return v;
	}
}
