/*
 * Shows channels as a list of logo images, one row per ChannelInfo, and reports row clicks. Each
 * bind loads the channel's reverse logo URL into the row's image through ImageLoader, with a
 * placeholder drawable configured before the load. Each bind also installs a click listener that
 * passes the channel at the row's current position to the listener from setOnItemClickListener.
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

import tr.ixvoza.app.R;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class VideoPlayerAdapter extends RecyclerView.Adapter<VideoPlayerAdapter.ViewHolder> {
    private List<ChannelInfo> items;
    private ItemSelectListener<ChannelInfo> clickListener;

    public VideoPlayerAdapter(List<ChannelInfo> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_video_player, parent, false);

        return new ViewHolder(view);
    }

    public void setOnItemClickListener(ItemSelectListener<ChannelInfo> listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never reads it.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ChannelInfo item = items.get(position);

        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewImage.getContext());
        // The reverse logo URL is the variant shown in this list, not getLogoUrl.
        imageLoader.setUrl(item.getReverseLogoUrl());
        imageLoader.setPlaceholder(R.drawable.icon_vodafone_new_red);
        imageLoader.load(holder.imageViewImage);

        // Replaced on every bind. The channel is read at click time via the holder's adapter
        // position, and clicks do nothing until a listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_video_player_image)
        AppCompatImageView imageViewImage;

        public ViewHolder(View view) {
            super(view);
            // Binding fills imageViewImage before any onBindViewHolder call reads it.
            ButterKnife.bind(this, view);
        }
    }
}
