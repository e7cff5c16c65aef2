/*
 * Shows VodContentInfo recommendations in a RecyclerView, one row per entry with poster, title and
 * release year. Positions map one to one onto the list: countItems is the list size and getItem
 * walks forward to the index. onCreateViewHolder inflates the recommendation item layout for every
 * view type. onBindViewHolder fills the row and sets a click handler that passes the bound entry
 * to the listener given through setClickListener.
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

public class VodContentDetailRecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must not be null, because countItems and getItem call size() on it directly.
     */
    private List<VodContentInfo> items;
    private ItemSelectListener<VodContentInfo> clickListener;


    public VodContentDetailRecommendationAdapter(List<VodContentInfo> items) {
        this.items = items;
    }


    /**
     * Counts up to pos, so for 0 <= pos < size it returns items.get(pos); any other position gives
     * null.
     */
    private Object getItem(int pos) {

        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (index == pos) return items.get(i);
            index++;
        }
        return null;
    }

    private int countItems() {
        int count = items.size();
        return count;
    }

    /**
     * Returns true for every position from 0 to size - 1 and false otherwise; with size 3,
     * positions 0 to 2 are true and 3 is false.
     */
    public boolean isHeader(int pos) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (index == pos) return true;
            index++;
            VodContentInfo vodContentInfo = items.get(i);
        }
        return false;
    }


    public void setClickListener(ItemSelectListener<VodContentInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (isHeader(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder instances.
        final ViewHolder holder = (ViewHolder) viewHolder;
        final VodContentInfo vodContentInfo = (VodContentInfo) getItem(i);

        ImageLoader imageLoader;
        imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());

        imageLoader.setUrl(vodContentInfo.getPosterImageUrl());
        imageLoader.load(holder.imageViewPoster);
        holder.textViewTitle.setText(vodContentInfo.getOrginalTitle());
        // The description view shows the release year.
        holder.textViewDescription.setText(vodContentInfo.getReleaseYear());


        // The click passes the entry captured at bind time; the position is read only when the
        // click happens and is not checked against NO_POSITION.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), vodContentInfo);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // viewType is not consulted, so every row uses this one layout.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_vod_content_detail_recommendation_item, viewGroup, false);
        return new ViewHolder(itemLayoutView);
    }



    /**
     * Holds the poster, title and description views of a recommendation row, filled by
     * ButterKnife.bind.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_vod_content_detail_recommendation_item_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_vod_content_detail_recommendation_item_title)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_vod_content_detail_recommendation_item_description)
        VodafoneTVTextView textViewDescription;


        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Declares a title field under the episode header id; its constructor passes null to the base
     * class as the item view.
     */
    protected static class ViewHolderHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view_vod_content_detail_episode_detail_title)
        VodafoneTVTextView textViewTitle;

        protected ViewHolderHeader() {
            super(null);
        }
    }
}
