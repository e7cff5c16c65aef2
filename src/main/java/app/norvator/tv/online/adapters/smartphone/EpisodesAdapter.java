/*
 * Phone rows for a list of episodes. getView inflates or reuses the phone layout, then points the
 * view fields inherited from AbstractEpisodesAdapter at this row's children. updateView then fills
 * those fields for the position and returns the row. setProgramTime replaces the base class's time
 * text with a start and end range formatted by the inherited mHourDateFormat.
 */
package app.norvator.tv.online.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.AbstractEpisodesAdapter;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.List;

/**
 * Phone episode rows. The shared binding happens in updateView.
 */
public class EpisodesAdapter extends AbstractEpisodesAdapter {

    public EpisodesAdapter(Context ctx, List<Program> model) {
        super(ctx, model);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = view;
        if (v == null) {
            // Inflated only when no recycled view is passed in.
            v = View.inflate(mCtx, R.layout.replay_tv_episode_single_element_s, null);
        }

        // These lookups run on every call, including for recycled views. The fields belong to the
        // whole adapter, so they must point at this row's views before updateView fills them.
        mProgramTitle = (TextView) v.findViewById(R.id.textProgramName);
        mProgramDate = (TextView) v.findViewById(R.id.textDate);
        mProgramTime = (TextView) v.findViewById(R.id.textTime);
        mProgramImage = (CookieNetworkImageView) v.findViewById(R.id.imageThumb);
        mChannelImage = (CookieNetworkImageView) v.findViewById(R.id.imageChannel);

        // The returned row is whatever updateView produces for this position.
        return updateView(v, position);
    }

    @Override
    protected void setProgramTime(final long start, final long end) {
        // Start and end go through the same formatter and are joined by " - ".
        mProgramTime.setText(mHourDateFormat.format(start) + " - "
                + mHourDateFormat.format(end));
    }

}
