/*
 * Base class for the list-style movie adapters. It holds the context, a display type that callers
 * set and subclasses may read, and a helper that turns a future timestamp into the hours and
 * minutes left.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractVodMoviesAdapter extends BaseAdapter {

	public final static int TYPE_OTHERS = 3;
	protected Context mCtx;
	protected SimpleDateFormat mRentedDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
	protected int mType = TYPE_OTHERS;

	public AbstractVodMoviesAdapter(Context context) {
		this.mCtx = context;
	}


	public void setType(int type) {
		this.mType = type;
	}

	/**
	 * Integer division truncates, so a timestamp 90.5 minutes ahead gives hours 5430000/3600000 =
	 * 1 and minutes 90 % 60 = 30, that is "1H 30m". Past timestamps give negative parts.
	 */
	protected String usingDateFormatter(long input) {
		Date actualDate = new Date(); // current Date

		long minutesLeft = ((input - actualDate.getTime()) / (60000)) % 60;
		long hoursLeft = ((input - actualDate.getTime()) / (3600000));

		String timeLeft = ((int) hoursLeft) + "H " + ((int) minutesLeft) + "m";

		return timeLeft;
	}


}
