/*
 * Adapter for a list of channel names in which each row shows the name and the channel's image.
 * The image URL is resolved from the name through Utils on every bind. Row views are found once
 * per inflation and kept in a ViewHolder stored as the view's tag, so recycled rows reuse them.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.List;

public class FavChannelsListAdapter extends BaseAdapter {
    private Context mCtx;
    private List<String> mModel;
    protected ImageLoadHelper mImageLoadHelper;

    public class ViewHolder {
        public CookieNetworkImageView mImageView;
        public TextView mChannelName;

    }

    public FavChannelsListAdapter(Context ctx, List<String> model) {
        mCtx = ctx;
        mImageLoadHelper = new ImageLoadHelper();
        mModel = model;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The holder is created only with a new inflation, and recycled rows read it back from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.fav_channel_single_element, null);
            holder = new ViewHolder();
            holder.mChannelName = (TextView) convertView.findViewById(R.id.textChannel);
            holder.mImageView = (CookieNetworkImageView) convertView.findViewById(R.id.imageChannel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The URL is looked up from the channel name each time the row is bound. The channel
        // placeholder serves as both the loading and the error image.
        String urlImage = Utils.getUrlToImageForChannel(mCtx, mModel.get(position));

        int defId = ImageArtHelper.resIdChannel();
        int errorId = defId;

        mImageLoadHelper.image(holder.mImageView).url(urlImage).defaultResId(defId)
                .errorResId(errorId).load(mCtx);

        holder.mChannelName.setText(mModel.get(position));

        return convertView;
    }
}
