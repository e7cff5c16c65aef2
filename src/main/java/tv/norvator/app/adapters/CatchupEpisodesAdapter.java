/*
 * Cursor adapter for catch-up episodes. newView inflates either the smartphone or the regular row
 * layout and tags it with a ViewHolder. bindView fills poster, title, air date and episode number
 * from named cursor columns and records the row's program id in that holder, so the id travels
 * with the row view.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;

import tr.ixvoza.app.R;

public class CatchupEpisodesAdapter extends CursorAdapter {
	private AQuery mAq;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE d MMMM");
	/**
	 * Chooses the layout in newView. It stays false unless the four-argument constructor sets it.
	 */
	private boolean mSmartphoneView;

	public CatchupEpisodesAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mAq = new AQuery(context);
	}	
	// smartphone view
	public CatchupEpisodesAdapter(Context context, Cursor c, boolean autoRequery, boolean smartphoneView) {
		super(context, c, autoRequery);
		mAq = new AQuery(context);
		mSmartphoneView = smartphoneView;
	}

	public class ViewHolder {
		public String mProgramId;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor c) {
		ImageView image = (ImageView) view.findViewById(R.id.imageThumb);
		TextView programName = (TextView) view.findViewById(R.id.textProgramName);
		TextView date = (TextView) view.findViewById(R.id.textDate);
		TextView episode = (TextView) view.findViewById(R.id.episodeNo);
		
		mAq.id(image).image(
				c.getString(c.getColumnIndex("poster")), true, true, 200,
				R.drawable.default_watchtv_img200x120, null, AQuery.FADE_IN);

		programName.setText(c.getString(c.getColumnIndex("title")));
		// The airdate column is read as epoch milliseconds and shown as weekday, day of month and
		// month name.
		date.setText(mDateFormat.format(new Date(c.getLong(c.getColumnIndex("airdate")))));
		episode.setText(ctx.getString(R.string.episode)+" "+c.getString(c.getColumnIndex("episodeNo")));

		// Relies on the tag set in newView. Rows are reused, so each bind overwrites the stored
		// id.
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.mProgramId = c.getString(c.getColumnIndex("id"));
	}

	@Override
	public View newView(Context ctx, Cursor arg1, ViewGroup arg2) {
		View v;
		if (mSmartphoneView) {
			v = View.inflate(ctx, R.layout.catchup_episodes_single_element_s, null);
		} else {
			v = View.inflate(ctx, R.layout.catchup_episodes_single_element, null);
		}
		v.setTag(new ViewHolder());
		return v;
	}
}
