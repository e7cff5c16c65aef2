/*
 * Base adapter over replay TV search results whose updateView fills the title, date, hour range,
 * optional duration, channel icon and program image of one row. The row widgets are held in shared
 * fields rather than in per-row holders. A subclass must point them at the current row view before
 * it calls updateView. When an element has no image URL, the image path is built from its program
 * id and a prefix stored in preferences.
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import tv.norvator.app.models.SearchElement;
import tv.norvator.app.networking.WebServiceRequest;

public abstract class AbstractReplayTvEpisodesAdapter extends BaseAdapter {

	/**
	 * Subclasses set these for the row being filled. mTextDuration may stay null, and then no
	 * duration is shown.
	 */
	protected TextView mTextProgramTitle, mTextDate, mTextTime, mTextDuration;
	protected ImageView mImageProgram, mImageChannel;
	protected Map<String, Bitmap> mChannelsIcons;

	protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
	protected final SimpleDateFormat mHourDateFormat = new SimpleDateFormat("HH:mm");
	protected AQuery mAQ;
	protected List<SearchElement> mModel;
	protected Context mCtx;

	public AbstractReplayTvEpisodesAdapter(Context ctx, List<SearchElement> model, AQuery aq,
			Map<String, Bitmap> channelsIcons) {
		this.mCtx = ctx;
		this.mModel = model;
		this.mAQ = aq;
		mChannelsIcons = channelsIcons;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int index) {
		return mModel.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	protected View updateView(View v, int position) {

		SearchElement element = mModel.get(position);

		long startTime = element.getStartTime();
		long endTime = element.getEndTime();

		// Minutes between start and end: a slot of 2,700,000 ms gives 45.
		int length = (int) (endTime - startTime) / (1000 * 60);

		mTextProgramTitle.setText(element.getTitle());
		mTextDate.setText(mDateFormat.format(new Date(startTime)));
		mTextTime.setText(mHourDateFormat.format(new Date(startTime)) + " - "
				+ mHourDateFormat.format(new Date(endTime)));

		if (mTextDuration != null) {
			mTextDuration.setText(String.format(mCtx.getString(R.string.minutes), "" + length));
		}

		String locId = Utils.getUrlToImageForChannel(element.getChanelName());

		if (mChannelsIcons.containsKey(locId)) {
			mImageChannel.setImageBitmap(mChannelsIcons.get(locId));
		} else {
			mImageChannel.setImageResource(R.drawable.def_channel_img);
		}

		String imgUrl = element.getImageUrl();
		// The literal text "null" counts as missing, the same as null or an empty string.
		if (imgUrl == null || imgUrl.length() == 0 || imgUrl.equals("null")) {
			String programId = element.getProgramId();
			String id = Program.crackLocIdForHalfLocId(programId);
			// The fallback path is the base URL, then the stored prefix, then "w", then the id
			// from Program.crackLocIdForHalfLocId, then ".jpg".
			imgUrl = WebServiceRequest.baseUrl + SharedPreferencesHelper.getDiUrl(mCtx) + "w" + id + ".jpg";
		} else {
			// Image URLs from the element are relative, so they are prefixed with the base URL.
			imgUrl = WebServiceRequest.baseUrl + imgUrl;
		}

		mAQ.id(mImageProgram).image(imgUrl, true, true, 150, R.drawable.default_watchtv_img200x120, null, AQuery.FADE_IN);

		return v;
	}
}
