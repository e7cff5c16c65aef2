/*
 * Lists TV items. Each bind loads a poster through ImageLoader, sets a title, and shows a
 * favourite icon only when the item is flagged as favourite. configure supplies the position,
 * click listener and content type; the click handler reads them at click time, so they may be set
 * before or after binding. Holders are marked non-recyclable both when created and in the
 * ViewHolder constructor.
 */
package tr.ixvoza.app.adapters.landing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.infos.Landing.LandingContentInfo;

public class LandingTVItemAdapter extends RecyclerView.Adapter<LandingTVItemAdapter.ViewHolder> {
    private List<LandingContentInfo> items;
    private ContentClickListener<LandingContentInfo> listener;
    /**
     * Stays null until configure runs and is then passed unchanged to the listener; this adapter
     * does not use it for display.
     */
    private LandingContentCategoryInfo.ContentType contentType;
    /**
     * Index from configure, reported as the first argument of onContentClick.
     */
    private int position;

    public LandingTVItemAdapter(List<LandingContentInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LandingContentInfo contentInfo = items.get(position);
        final ImageLoader loader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        loader.setUrl(contentInfo.getImageUrl());
        loader.load(holder.imageViewPoster);
        holder.textViewTitle.setText(contentInfo.getTitle());
        // Set on every bind, so the icon matches the item's current favourite flag.
        holder.imageViewFavorite.setVisibility(contentInfo.isFavorite() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks from holders no longer attached to a data row are ignored; the item is
                // fetched from items at click time.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onContentClick(holder.itemView, LandingTVItemAdapter.this.position, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()), contentType);
                }
            }
        });
    }

    @Override
    public LandingTVItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_landing_tv_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // Together with the call in the ViewHolder constructor, this keeps holders out of the
        // recycled pool.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void configure(int position, ContentClickListener<LandingContentInfo> listener, LandingContentCategoryInfo.ContentType contentType) {
        this.position = position;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_landing_tv_item_poster)
        AppCompatImageView imageViewPoster;

        @BindView(R.id.image_view_landing_tv_item_favorite)
        AppCompatImageView imageViewFavorite;

        @BindView(R.id.text_view_landing_tv_item_title)
        VodafoneTVTextView textViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            // Marked non-recyclable before the views are bound.
            setIsRecyclable(false);
            ButterKnife.bind(this, itemView);
        }
    }
}
