/*
 * Shows a list of channels as rows with a logo and a name, and passes row taps to a listener. The
 * list given to the constructor is kept by reference and read on each bind and each tap. A null
 * list gives zero rows. The click handler reads the listener field at tap time, so a listener set
 * later through setClickListener also reaches rows that were already bound.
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
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.infos.ChannelInfo;

public class WatchAgainAdapter extends RecyclerView.Adapter<WatchAgainAdapter.ViewHolder>
{
    /**
     * May be null. getItemCount then reports zero, so no position is ever bound.
     */
    private List<ChannelInfo> channels;

    private ItemClickListener<ChannelInfo> clickListener;

    public WatchAgainAdapter(List<ChannelInfo> channels)
    {
        this.channels = channels;
    }

    @Override
    public WatchAgainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_watch_again, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final ChannelInfo channel = channels.get(position);
        // Loads the channel logo by URL into the row's image view, with a placeholder drawable
        // passed to the loader.
        ImageLoader.forContext(holder.imageViewLogo.getContext()).setUrl(channel.getLogoUrl()).setPlaceholder(R.drawable.icon_vodafone_new).load(holder.imageViewLogo);
        holder.textViewTitle.setText(channel.getChannelName());

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read at tap time, not captured at bind time, so a tap after
                // inserts or removals resolves to the current channel. NO_POSITION, which is
                // reported while the row is being removed or the data is being reset, is ignored.
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                {
                    clickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), channels.get(holder.getAdapterPosition()));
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
     * Holds the logo and title views, which ButterKnife binds by id in the constructor.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.image_view_watch_again_logo)
        AppCompatImageView imageViewLogo;

        @BindView(R.id.text_view_watch_again_title)
        VodafoneTVTextView textViewTitle;

        public ViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
