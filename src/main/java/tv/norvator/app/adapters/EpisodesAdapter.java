/*
 * Supplies row views for a list of Program episodes. getView picks a tablet or a phone layout when
 * no recycled row is given, tags the row with a fresh ViewHolder and hands it to the inherited
 * updateView, which fills it and returns the view to show.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.Program;

public class EpisodesAdapter extends AbstractEpisodesAdapter {
	
	public EpisodesAdapter(Context ctx, List<Program> model, AQuery aq,
			Map<String, Bitmap> channelsIcons) {
		super(ctx, model, aq, channelsIcons);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			if (SystemHelper.isTablet(mCtx)) {
				v = View.inflate(mCtx, R.layout.replay_tv_episode_single_element_t, null);
			}else {
				v = View.inflate(mCtx, R.layout.program_episodes_single_element, null);
			}
		}
		
		ViewHolder vh = new ViewHolder();
		v.setTag(vh);
		
		return updateView(v, position);
	}
}
