/*
 * Fills one row's grid of rental items: each cell loads its poster image through ImageLoader and
 * shows the title and release year. The parent row adapter supplies the list, then the row index
 * and click listener. A click reports that row index together with the item's current position and
 * data, so the listener can tell which row and cell were chosen.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.RentContentInfo;
import tr.ixvoza.app.listeners.ContentClickListener;

public class RentContentItemAdapter extends RecyclerView.Adapter<RentContentItemAdapter.ViewHolder> {

    private List<RentContentInfo> items;
    private ContentClickListener<RentContentInfo> listener;
    private int rowIndex;

    public RentContentItemAdapter(List<RentContentInfo> items) { this.items = items; }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        RentContentInfo item = items.get(position);

        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        imageLoader.setUrl(item.getPosterImageUrl());
        imageLoader.load(holder.imageViewPoster);

        holder.textViewTitle.setText(item.getOrginalTitle());
        holder.textViewCategory.setText(item.getReleaseYear());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rowIndex is read from the field at click time, so it reflects the latest
                // setClickListener call rather than the value when this cell was bound.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.itemView, rowIndex, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_rent_content_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * rowIndex and listener are shared by every cell of this adapter, and each cell's click passes
     * them along.
     */
    public void setClickListener(int rowIndex, ContentClickListener<RentContentInfo> listener) {
        this.rowIndex = rowIndex;
        this.listener = listener;
    }

    /**
     * This only replaces the list. The caller must call notifyDataSetChanged afterwards, as
     * RentContentAdapter does.
     */
    public void setItems(List<RentContentInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_rent_content_item_poster) AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_rent_content_item_title) VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_rent_content_item_category) VodafoneTVTextView textViewCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
