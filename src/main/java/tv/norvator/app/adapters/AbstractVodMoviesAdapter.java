/*
 * Base cursor adapter for VOD movie lists. It holds a list type, an AQuery instance and a rental
 * date format, plus a helper that turns a future timestamp into the hours and minutes left. The
 * type starts as TYPE_OTHERS and changes only through setType.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractVodMoviesAdapter extends CursorAdapter {

	/**
	 * List types accepted by setType.
	 */
	public static final int TYPE_MY_MOVIES = 0, TYPE_DOWNLOAD = 1, TYPE_HISTORY = 2, TYPE_OTHERS = 3;

	protected int mType;

	protected AQuery mAQ;
	protected SimpleDateFormat mRentedDateFormat;

	public AbstractVodMoviesAdapter(Context context, Cursor c, boolean autoRequery, AQuery aQuery) {
		super(context, c, autoRequery);

		mRentedDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
		mAQ = aQuery;
		mType = TYPE_OTHERS;
	}

	public AbstractVodMoviesAdapter(Context context, Cursor c, int flags, AQuery aQuery) {
		super(context, c, flags);

		mRentedDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
		mAQ = aQuery;
		mType = TYPE_OTHERS;
	}

	public void setType(int type) {
		mType = type;
	}

	public class ViewHolder {
		public String vodId;
		ImageView vodImage;
		TextView vodTitle;
		TextView vodDuration;
		TextView vodGenre;
		TextView vodPrice;
	}

	/**
	 * @param input
	 *            : the output of this function is for example 21H 18m for given
	 *            input value
	 */
	protected String usingDateFormatter(long input) {

		Date actualDate = new Date();
		long minutes, houres;

		// Both parts are measured from now. Minutes are the remainder after whole hours, and hours
		// are not wrapped into days. A timestamp 2 h 30 min ahead gives "2H 30m", 30 h ahead gives
		// "30H 0m", and a timestamp 90 minutes in the past gives "-1H -30m".
		minutes = ((input - actualDate.getTime()) / (1000 * 60)) % 60;
		houres = (input - actualDate.getTime()) / (1000 * 60 * 60);

		String timeLeft = "" + (int) houres + "H " + (int) minutes + "m";

		return timeLeft;
	}

}
