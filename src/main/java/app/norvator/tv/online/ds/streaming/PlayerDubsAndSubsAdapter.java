/*
 * Shows StreamIndex items as a row of flag images or language text for the player settings dialog,
 * and reports clicks through the listener passed in. The model list is held by reference, so
 * getModel and getItem return the same objects the click listener changes before calling
 * notifyDataSetChanged.
 */
package app.norvator.tv.online.ds.streaming;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.ArrayList;

public class PlayerDubsAndSubsAdapter extends RecyclerView.Adapter<PlayerDubsAndSubsAdapter.ViewHolder> {
    private ArrayList<StreamIndex> mModel;
    private Context mCtx;
    protected ImageLoadHelper mImageLoadHelper;
    protected final AdapterView.OnItemClickListener mOnItemClickListener;

    public PlayerDubsAndSubsAdapter(Context ctx, ArrayList<StreamIndex> model, AdapterView.OnItemClickListener onItemClickListener) {
        mCtx = ctx;
        mModel = model;
        mImageLoadHelper = new ImageLoadHelper();
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public PlayerDubsAndSubsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_settings_flag, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StreamIndex streamIndex = mModel.get(position);

        holder.mText.setText(streamIndex.getLanguage());
        holder.mText.setContentDescription(streamIndex.getLanguage());
        holder.mImage.setContentDescription(streamIndex.getLanguage());
        // A flag id of 0 means there is no flag resource, so the row shows the language text
        // instead of the image.
        int flagResourceId = streamIndex.getFlag(mCtx);

        holder.mImage.setVisibility((flagResourceId != 0) ? View.VISIBLE : View.GONE);
        holder.mText.setVisibility((flagResourceId != 0) ? View.GONE : View.VISIBLE);

        // The flag resource is passed as both the default and the error image for the image view.
        mImageLoadHelper.image(holder.mImage).url("").defaultResId(flagResourceId).errorResId(flagResourceId).load(mCtx);
    }

    @Override
    public int getItemCount() {
        return mModel.size();
    }

    public ArrayList<StreamIndex> getModel() {
        return mModel;
    }

    public Object getItem(int position) {
        return mModel.get(position);
    }

    /**
     * Each item view uses its holder as click listener, which forwards the click to the adapter's
     * shared listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CookieNetworkImageView mImage;
        public TextView mText;

        public ViewHolder(View v) {
            super(v);
            mImage = (CookieNetworkImageView) v.findViewById(R.id.image);
            mText = (TextView) v.findViewById(R.id.text);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener gets a null parent and the holder's position; the listener built in
            // DubsAndSubsHandler uses only the position.
            mOnItemClickListener.onItemClick(null, v, getPosition(), getItemId());
        }
    }
}
