/*
 * Binds programme cursor rows to home-screen rows that show the name, an HH:mm start to end range
 * and the channel image. Images come from the optional bitmap map, keyed by channel image URL. On
 * a miss the image is cleared and DataDownloaderService is asked to fetch that URL. Each bind
 * updates the row's ProgramTag with the channel and the times, so code that holds the view can
 * read them.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.services.DataDownloaderService;

public class HomeProgramListAdapter extends CursorAdapter {

	/**
	 * Formats in the device's default time zone; a start and an end given in epoch milliseconds
	 * render as, for example, "20:00 - 21:30".
	 */
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
	private Map<String, Bitmap> mImagesModel;

	/**
	 * Leaves mImagesModel null, so every bind takes the download path.
	 */
	public HomeProgramListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	public HomeProgramListAdapter(Context context, Cursor c,
			boolean autoRequery, Map<String, Bitmap> imagesModel) {
		super(context, c, autoRequery);
		mImagesModel = imagesModel;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		TextView programName = (TextView) view
				.findViewById(R.id.texProgramName);
		TextView programTime = (TextView) view
				.findViewById(R.id.texProgramTime);
		ImageView programImage = (ImageView) view.findViewById(R.id.imageThumb);

		String programNameString = cursor.getString(cursor
				.getColumnIndex("programName"));
		String channelName = cursor.getString(cursor
				.getColumnIndex("channelName"));
		long startTime = cursor.getLong(cursor
				.getColumnIndex("startTime"));
		long endTime = cursor.getLong(cursor
				.getColumnIndex("endTime"));

		ProgramTag p = (ProgramTag) view.getTag();
		p.channelName = channelName;
		p.startTime = startTime;
		p.endTime = endTime;

		programName.setText(programNameString);
		Date start = new Date(startTime);
		Date end = new Date(endTime);
		
		programTime.setText(mTimeFormat.format(start) + " - "
				+ mTimeFormat.format(end));

		String url = Utils.getUrlToImageForChannel(cursor.getString(cursor
				.getColumnIndex("channelName")));

		if (mImagesModel != null && mImagesModel.get(url) != null) {
			programImage.setImageBitmap(mImagesModel.get(url));
		} else {
			// Clearing first keeps a recycled row from showing another channel's image. A service
			// start is sent on every bind that misses the map, so scrolling back over a row sends
			// the request again.
			programImage.setImageBitmap(null);
			runServiceToLoadChannelImage(ctx,
					cursor.getString(cursor
							.getColumnIndex("channelName")));
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(ctx, R.layout.home_program_single_element, null);
		v.setTag(new ProgramTag());
		return v;
	}

	private void runServiceToLoadChannelImage(Context ctx, String channelName) {
		Intent intent = new Intent(ctx, DataDownloaderService.class);
		intent.putExtra("getImage", true);
		intent.putExtra("imageUrl",
				Utils.getUrlToImageForChannel(channelName));
		ctx.startService(intent);
	}

	public class ProgramTag {
		public String channelName;
		public long startTime;
		public long endTime;
	}
}
