/*
 * Lists favorite channels, each row showing the channel name and a logo loaded through
 * ImageLoader. Each row has two click targets: the icon view reports to iconClickListener and the
 * whole row reports to clickListener. Both handlers are attached on every bind and read the
 * current listener and adapter position only when tapped, so listeners set after binding still
 * apply.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.ChannelInfo;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list, while setItems stores a copy. Null yields zero
     * rows.
     */
    private List<ChannelInfo> items;

    private ItemSelectListener<ChannelInfo> iconClickListener;
    private ItemSelectListener<ChannelInfo> clickListener;

    public FavoritesAdapter(List<ChannelInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position here is used only for display. The click handlers below look up the item
        // again by adapter position at tap time.
        ChannelInfo item = items.get(position);

        holder.textViewName.setText(item.getChannelName());

        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewLogo.getContext());
        imageLoader.setUrl(item.getLogoUrl());
        imageLoader.load(holder.imageViewLogo);

        // The icon has its own listener. The listener receives the icon view, not the row, as its
        // view argument.
        holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps while the holder has no adapter position, such as during removal
                // before relayout.
                if(iconClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    iconClickListener.onItemSelect(holder.imageViewIcon, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_favorites, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * A copy isolates the adapter from later changes to the caller's list. notifyDataSetChanged
     * redraws every row.
     */
    public void setItems(List<ChannelInfo> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setIconClickListener(ItemSelectListener<ChannelInfo> iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public void setClickListener(ItemSelectListener<ChannelInfo> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Fields are package-visible so the ButterKnife binding class can assign them. They are filled
     * in the constructor.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_favorites_icon) AppCompatImageView imageViewIcon;
        @BindView(R.id.image_view_favorites_logo) AppCompatImageView imageViewLogo;
        @BindView(R.id.text_view_favorites_name) VodafoneTVTextView textViewName;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
