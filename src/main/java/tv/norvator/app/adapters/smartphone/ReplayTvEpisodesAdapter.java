/*
 * Phone variant of the replay-TV episodes list: for each position it inflates or reuses a row,
 * points the base class's view fields at that row's widgets, then hands the row and position to
 * updateView, which builds the returned view.
 */
package tv.norvator.app.adapters.smartphone;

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

public class ReplayTvEpisodesAdapter extends AbstractReplayTvEpisodesAdapter{

    public ReplayTvEpisodesAdapter(Context ctx, List<SearchElement> model, AQuery aq, Map<String, Bitmap> channelsIcon){
        super(ctx, model, aq, channelsIcon);
    }

    @Override
    public View getView(int position, View rView, ViewGroup viewGroup) {

        View v = rView;
        // A recycled row is reused as is; only a missing one is inflated.
        if(v == null) {
            v = View.inflate(mCtx, R.layout.replay_tv_episode_single_element_s, null);
        }

        // These are shared base-class fields, reassigned on every call so they refer to this row's
        // widgets when updateView runs right after.
        mImageProgram = (ImageView)v.findViewById(R.id.imageThumb);
        mImageChannel = (ImageView)v.findViewById(R.id.imageChannel);
        mTextProgramTitle = (TextView) v.findViewById(R.id.textProgramName);
        mTextDate = (TextView) v.findViewById(R.id.textDate);
        mTextTime = (TextView) v.findViewById(R.id.textTime);
        mTextDuration = (TextView) v.findViewById(R.id.textDuration);


        return updateView(v, position);
    }
}
