package app.norvator.tv.online.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.AbstractChannelsAdapter;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.List;

/**
 * Channel list rows of the phone guide (the same row as on tablets). Each row keeps its looked-up views in a ViewHolder
 * stored in the view's tag, so a recycled row skips findViewById.
 */
public class ChannelsAdapter extends AbstractChannelsAdapter {


    public ChannelsAdapter(Context context, List<Channel> model) {
        super(context, model);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.tv_guide_channel_row_layout_t, null);
            holder = new ViewHolder();
            holder.mChannelName = (TextView) convertView.findViewById(R.id.textChannelName);
            holder.mChannelNumber = (TextView) convertView.findViewById(R.id.textChannelNum);
            holder.mImage = (CookieNetworkImageView) convertView.findViewById(R.id.imageChannel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Channel ch = mModel.get(position);
        if (ch != null) {

            // Only a positive getSubscribeLive() counts as subscribed. Zero or negative values
            // give the alpha for an item that is off.
            final boolean subscribe = ch.getSubscribeLive() > 0;

            // The number gets a trailing dot, so channel 5 shows as "5.".
            holder.mChannelNumber.setText(ch.getNumber() + ".");
            holder.mChannelName.setText(ch.getName());

            // mSelectedIndex is a boxed value, and null means nothing is selected. Both branches
            // set the background and the selected state because rows are recycled. A reused row
            // would otherwise keep the previous row's highlight.
            final boolean selected = mSelectedIndex != null && mSelectedIndex == position;

            if (selected) {
                convertView.setBackgroundResource(R.drawable.selected_list_item);
                holder.mChannelName.setSelected(true);
            } else {
                convertView.setBackgroundResource(R.drawable.unselected_list_item);
                holder.mChannelName.setSelected(false);
            }


            float alpha = ImageArtHelper.alphaIsItemOn(subscribe);
            // The same drawable is shown while the logo loads and when loading fails.
            int resId = ImageArtHelper.resIdChannel();

            mImageLoadHelper.image(holder.mImage)
                    .url(Utils.getUrlToImageForChannel(mCtx, ch.getName()))
                    .alpha(alpha)
                    .defaultResId(resId)
                    .errorResId(resId)
                    .load(mCtx);
        }

        return convertView;

    }

    static class ViewHolder {
        TextView mChannelNumber;
        TextView mChannelName;
        CookieNetworkImageView mImage;
    }
}
