/*
 * Shows a list of VodContentInfo entries in a RecyclerView, one row per entry with poster, title
 * and release year. onCreateViewHolder inflates the single row layout, and its holder binds its
 * views as it is built. onBindViewHolder fills the row from the entry at that position and
 * attaches a click handler that reports the entry to the listener given through setClickListener.
 * The constructor keeps the caller's list reference, so later changes to that list show up here
 * and must be announced to the adapter by the caller.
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
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.VodContentInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class VodContentAdapter extends RecyclerView.Adapter<VodContentAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount returns 0 and no row is ever bound.
     */
    private List<VodContentInfo> items;
    /**
     * Optional; while it is null, clicks on rows do nothing.
     */
    private ItemSelectListener<VodContentInfo> clickListener;

    public VodContentAdapter(List<VodContentInfo> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View vodContentItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_vod_content, viewGroup, false);
        return new ViewHolder(vodContentItemView);
    }

    public void setClickListener(ItemSelectListener<VodContentInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;

        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final VodContentInfo vodContentInfo = items.get(i);
        ImageLoader imageLoader;
        // A new loader is made on every bind from the poster view's context, given the URL, and
        // then pointed at the target view.
        imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        imageLoader.setUrl(vodContentInfo.getPosterImageUrl());
        imageLoader.load(holder.imageViewPoster);

        // Without a release year the category line is hidden and the title may use two lines
        if (vodContentInfo.getReleaseYear() == null || vodContentInfo.getReleaseYear().equals("")) {
            holder.textViewCategory.setVisibility(View.GONE);
            holder.textViewTitle.setMaxLines(2);
        } else {
            // VISIBLE must be set again here because a recycled row may have been hidden by the
            // branch above.
            holder.textViewCategory.setVisibility(View.VISIBLE);
            holder.textViewCategory.setText(vodContentInfo.getReleaseYear());
        }

        holder.textViewTitle.setText(vodContentInfo.getOrginalTitle());

        // The handler is replaced on every bind, so a recycled row never keeps the handler of an
        // earlier binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than taken from i, because
                // the row may have moved since it was bound; NO_POSITION skips the callback so
                // items.get is never called with -1.
                int position = holder.getAdapterPosition();
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.onItemSelect(holder.itemView, position, items.get(position));
                }
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_vod_content_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_vod_content_title)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_vod_content_category)
        VodafoneTVTextView textViewCategory;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }
}
