/*
 * RecyclerView adapter showing one logo per channel, loaded from a URL built from the channel
 * name, with one placeholder resource for both loading and error. One station id is held as the
 * selection. setSelection stores it and rebinds every row, and binding paints the matching row
 * with the highlight color. Each holder keeps the station id of its bound channel, so a tap
 * reports that id to the listener given at construction.
 */
package app.norvator.tv.online.playback;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.List;

public class PlayerChannelsAdapter extends RecyclerView.Adapter<PlayerChannelsAdapter.ViewHolder> {

    protected Context mCtx;

    private List<Channel> mModel;
    private final OnChannelClickedListener mListener;

    /**
     * -1 leaves every row unhighlighted unless a channel has station id -1.
     */
    private long mSelectedStationId = -1;

    protected ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();

    public PlayerChannelsAdapter(Context context, List<Channel> model, OnChannelClickedListener listener) {
        mCtx = context;
        mModel = model;
        mListener = listener;
    }

    @Override
    public PlayerChannelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_player_channel, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel ch = mModel.get(position);
        String url = Utils.getUrlToImageForChannel(mCtx, ch.getName());

        int resId = ImageArtHelper.resIdChannel();
        int defaultResId = resId;
        int errorResId = resId;
        mImageLoadHelper.image(holder.mImageView).url(url).defaultResId(defaultResId).errorResId(errorResId).load(mCtx);

        long sId = ch.getStationId();
        // Both branches set a background, so a recycled holder loses any highlight from its
        // previous row.
        if (mSelectedStationId == sId) {
            holder.mRootView.setBackgroundColor(mCtx.getResources().getColor(R.color.second_primary_color));
        } else {
            holder.mRootView.setBackgroundResource(R.drawable.selectable_background_norvator);
        }
        // Stored for the click handler, which reports the last bound id.
        holder.mStationId = sId;
    }

    @Override
    public int getItemCount() {
        return mModel.size();
    }

    public void setSelection(long sId) {
        mSelectedStationId = sId;
        // Rebinds all rows because the previously highlighted row's position is not tracked.
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first match; when none matches it returns 0, the same as the first
     * position.
     */
    public int getPositionOfStation(long sId) {
        for (int i = 0; i < mModel.size(); i++) {
            if (mModel.get(i).getStationId() == sId)
                return i;
        }
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        long mStationId;
        public final View mRootView;
        public final CookieNetworkImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mImageView = (CookieNetworkImageView) itemView.findViewById(R.id.image);
            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onChannelClicked(mStationId);
        }
    }

    public interface OnChannelClickedListener {
        public void onChannelClicked(long stationId);
    }
}
