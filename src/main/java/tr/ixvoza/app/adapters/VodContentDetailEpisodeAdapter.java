/*
 * Shows a sectioned episode list in one RecyclerView. Each section is a map with a "header" string
 * and an "items" list of VodReplayInfo, and the sections are laid out flat: first the header, then
 * its items, then the next section. countItems, getItem and isHeader each walk this same layout
 * from the start, so every lookup takes time that grows with the position. getItemViewType marks
 * headers as 0 and episodes as 1, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Only episode rows report clicks to the listener.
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
import java.util.Map;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.VodReplayInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class VodContentDetailEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each map needs a non-null List under "items"; without it, counting and lookups throw
     * NullPointerException. The header row reads its text from the "header" key as a String.
     */
    private List<Map<String, Object>> items;
    private ItemSelectListener<VodReplayInfo> clickListener;


    public VodContentDetailEpisodeAdapter(List<Map<String, Object>> items) {
        this.items = items;
    }


    // Positions run over each section's header followed by its "items" list
    @SuppressWarnings("unchecked")
    private Object getItem(int pos) {

        // Example: section A with 2 items and section B with 1 item give 0=A, 1=A[0], 2=A[1], 3=B,
        // 4=B[0]; pos 3 returns B's map because index reaches 3 at the top of the second outer
        // pass.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (index == pos) return items.get(i);
            index++;

            List<VodReplayInfo> vodReplayInfoList = (List<VodReplayInfo>) items.get(i).get("items");
            for (int j = 0; j < vodReplayInfoList.size(); j++) {
                if (index == pos)
                    return vodReplayInfoList.get(j);
                index++;
            }
        }
        // Reached only when pos is past the last episode of the last section.
        return null;
    }

    /**
     * Counts one row per header plus every section's items; the example above gives 2 + 2 + 1 = 5.
     */
    private int countItems() {
        int count = items.size();
        for (Map element : items) {
            List<VodReplayInfo> vodReplayInfoList = (List<VodReplayInfo>) element.get("items");
            count += vodReplayInfoList.size();
        }
        return count;
    }


    /**
     * Same walk as getItem, but it only reports which kind of row pos falls on; a position out of
     * range gives false.
     */
    public boolean isHeader(int pos) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (index == pos) return true;
            index++;

            List<VodReplayInfo> vodReplayInfoList = (List<VodReplayInfo>) items.get(i).get("items");
            for (int j = 0; j < vodReplayInfoList.size(); j++) {
                if (index == pos)
                    return false;
                index++;
            }
        }
        return false;
    }

    public void setClickListener(ItemSelectListener<VodReplayInfo> clickListener) {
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
            // 0 and 1 are the only types onCreateViewHolder and onBindViewHolder handle, so the
            // three methods must use the same values.
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder.getItemViewType() == 0) {
            final ViewHolderHeader holder = (ViewHolderHeader) viewHolder;
            // For a header position getItem returns the section map itself, and its title is read
            // from there.
            Map header = (Map) getItem(i);
            String title = (String) header.get("header");
            holder.textViewTitle.setText(title);


        } else if (viewHolder.getItemViewType() == 1) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final VodReplayInfo vodReplayInfo = (VodReplayInfo) getItem(i);

            ImageLoader imageLoader;
            imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());

            imageLoader.setUrl(vodReplayInfo.getPosterImageUrl());
            imageLoader.load(holder.imageViewPoster);
            holder.textViewTitle.setText(vodReplayInfo.getOrginalTitle());
            holder.textViewDescription.setText(vodReplayInfo.getVodDescription());

            // The click passes the episode captured at bind time, while the position is read only
            // when the click happens.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), vodReplayInfo);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 0) {
            View headerLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_vod_content_detail_episode, viewGroup, false);
            return new ViewHolderHeader(headerLayoutView);
        } else if (viewType == 1) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_vod_content_detail_episode_item, viewGroup, false);
            return new ViewHolder(itemLayoutView);
        }
        // Reached only for view types other than 0 and 1, which getItemViewType never returns.
        return null;
    }



    /**
     * Holds the poster, title and description views of an episode row, filled by ButterKnife.bind.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_vod_content_detail_episode_item_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_vod_content_detail_episode_item_title)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_vod_content_detail_episode_item_description)
        VodafoneTVTextView textViewDescription;


        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds only the section title view of a header row.
     */
    protected static class ViewHolderHeader extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_vod_content_detail_episode_detail_title)
        VodafoneTVTextView textViewTitle;

        public ViewHolderHeader(View headerView) {
            super(headerView);

            ButterKnife.bind(this, headerView);
        }
    }
}
