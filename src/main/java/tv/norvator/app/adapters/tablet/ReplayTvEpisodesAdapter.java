/*
 * Builds the tablet rows of the Replay TV episodes list, using the list model, AQuery and channel
 * icons passed on to the base adapter. getView reuses the recycled row or inflates a new one. It
 * then points the inherited view fields at that row's widgets and lets the base class's updateView
 * fill the row for the position and return it.
 */
package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.AbstractReplayTvEpisodesAdapter;
import tv.norvator.app.models.SearchElement;

/**
 * Adapter for Replay TV episodes list
 * 
 * 
 */
public class ReplayTvEpisodesAdapter extends AbstractReplayTvEpisodesAdapter {

	public ReplayTvEpisodesAdapter(Context ctx, List<SearchElement> model, AQuery aq, Map<String, Bitmap> channelsIcon) {
		super(ctx, model, aq, channelsIcon);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View v = null;

		if (view == null) {
			v = View.inflate(mCtx, R.layout.replay_tv_episode_single_element_t, null);
		} else {
			v = view;
		}

		// The adapter has one set of these fields, not one per row, so they are reset on every
		// call just before updateView.
		mImageProgram = (ImageView) v.findViewById(R.id.imageThumb);
		mImageChannel = (ImageView) v.findViewById(R.id.imageChannel);
		mTextProgramTitle = (TextView) v.findViewById(R.id.textProgramName);
		mTextDate = (TextView) v.findViewById(R.id.textDate);
		mTextTime = (TextView) v.findViewById(R.id.textTime);
		mTextDuration = (TextView) v.findViewById(R.id.textDuration);

		return updateView(v, position);
	}

}
