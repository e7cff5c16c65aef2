/*
 * Draws one group's content items as poster cards with title and release year, and passes card
 * taps to a ContentClickListener together with the index of the parent group. The parent holder
 * calls setClickListener after creating this adapter, supplying both the listener and that index.
 * Until then taps are dropped, because clickListener is null. Each bind gets an ImageLoader for
 * the card's context and loads the poster URL into the image view.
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
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.VodContentInfo;

public class ChooseAndWatchItemAdapter extends RecyclerView.Adapter<ChooseAndWatchItemAdapter.ViewHolder> {

    private List<VodContentInfo> items;

    private ContentClickListener<VodContentInfo> clickListener;
    /**
     * Index of the parent group row, not of an item. It is passed as the second argument of every
     * click callback.
     */
    private int position;

    public ChooseAndWatchItemAdapter(List<VodContentInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        VodContentInfo item = items.get(position);

        // The card holder is not put back into the pool for reuse by another position.
        holder.setIsRecyclable(false);

        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        imageLoader.setUrl(item.getPosterImageUrl());
        imageLoader.load(holder.imageViewPoster);

        holder.textViewTitle.setText(item.getOrginalTitle());
        // The category view is filled with the release year.
        holder.textViewCategory.setText(item.getReleaseYear());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onItemClick(holder.itemView, ChooseAndWatchItemAdapter.this.position, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_view_choose_and_watch_item, parent, false);
        return new ViewHolder(view);
    }

    public void setClickListener(int position, ContentClickListener<VodContentInfo> clickListener) {
        this.position = position;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_choose_and_watch_item_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_choose_and_watch_item_title)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_choose_and_watch_item_category)
        VodafoneTVTextView textViewCategory;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
