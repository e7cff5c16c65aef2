/*
 * Shows a row of channel logos and reports a tap on a logo to the listener set through
 * setClickListener. The channel list given to the constructor is kept by reference and read on
 * each bind and each tap. A null list gives no rows. Each row here holds only a logo image, with
 * no title text.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.helpers.ImageLoader;

import tr.ixvoza.app.listeners.ItemClickListener;

import tr.ixvoza.app.R;
import tr.ixvoza.app.infos.ChannelInfo;

public class WatchAgainDetailChannelAdapter extends RecyclerView.Adapter<WatchAgainDetailChannelAdapter.ViewHolder>
{
    private List<ChannelInfo> channels;

    private ItemClickListener<ChannelInfo> clickListener;

    public WatchAgainDetailChannelAdapter(List<ChannelInfo> channels)
    {
        this.channels = channels;
    }

    @Override
    public WatchAgainDetailChannelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_watch_again_detail_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final ChannelInfo channel = channels.get(position);
        // The logo is requested only for channels that have a name. For a channel whose name is
        // null, the image view is left as it was.
        if (channel.getChannelName() != null)
        {
            ImageLoader.forContext(holder.imageViewLogo.getContext()).setUrl(channel.getLogoUrl()).load(holder.imageViewLogo);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reading the position once keeps the check and the lookup on the same index.
                // NO_POSITION, which is reported while the row is being removed or the data is
                // being reset, is skipped.
                int adapterPosition = holder.getAdapterPosition();
                if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION)
                {
                    clickListener.onItemClick(holder.itemView, adapterPosition, channels.get(adapterPosition));
                }
            }
        });
    }

    public void setClickListener(ItemClickListener<ChannelInfo> clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount()
    {
        if (channels == null)
        {
            return 0;
        }

        return channels.size();
    }

    /**
     * Holds the single logo view, which ButterKnife binds by id when the holder is constructed.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.image_view_watch_again_detail_channel_logo)
        AppCompatImageView imageViewLogo;

        public ViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
