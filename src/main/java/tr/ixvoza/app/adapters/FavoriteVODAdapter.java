/*
 * Shows favorite VOD content as rows, each a header text above a grid of items rendered by a
 * nested FavoriteVODItemAdapter. Each row comes from a map: the "header" key holds a String and
 * the "items" key holds a list of SubscriberVodReplayInfo. onBindViewHolder hands that list to the
 * row's ViewHolder. The holder creates its inner adapter on the first bind and reuses it
 * afterwards, then forwards the click and long-click listeners to it. Listeners stored here are
 * reapplied on every bind, so a setter call reaches only rows bound after it.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.infos.SubscriberVodReplayInfo;

public class FavoriteVODAdapter extends RecyclerView.Adapter<FavoriteVODAdapter.ViewHolder> {

    /**
     * Row data. The constructor keeps the caller's list as is, while setItems stores a copy. A
     * null list counts as zero rows.
     */
    private List<Map<String, Object>> items;

    private ItemClickListener<SubscriberVodReplayInfo> longClickListener;
    private ItemSelectListener<SubscriberVodReplayInfo> clickListener;

    public FavoriteVODAdapter(List<Map<String, Object>> items) {
        this.items = items;
    }

    public void setLongClickListener(ItemClickListener<SubscriberVodReplayInfo> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(ItemSelectListener<SubscriberVodReplayInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The casts below assume "header" maps to a String and "items" to a List; a value of
        // another type throws ClassCastException.
        Map<String, Object> item = items.get(position);

        holder.textViewName.setText((String) item.get("header"));
        // bind must run before the two listener calls, because it creates the inner adapter they
        // write to.
        holder.bind(position, (List<SubscriberVodReplayInfo>) item.get("items"));
        holder.bindClickListener(clickListener);
        holder.bindLongClickListener(longClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_favorite_vod, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Copies the list, so later changes to the caller's list don't show until setItems runs again.
     * A null argument throws.
     */
    public void setItems(List<Map<String, Object>> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_favorite_vod_name) VodafoneTVTextView textViewName;
        @BindView(R.id.recycler_view_favorite_vod_item) RecyclerView recyclerView;

        /**
         * Null until the first bind. After that it is kept across rebinds of this recycled holder.
         */
        private FavoriteVODItemAdapter adapter;

        private List<SubscriberVodReplayInfo> items;
        /**
         * Row position from the last bind, passed to the inner adapter's listener setters.
         */
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            setupRecyclerView();
        }

        private void setupRecyclerView() {
            recyclerView.setHasFixedSize(true);
            // The span count comes from ViewUtils.getScreenWidthUnits with 130. The grid is set up
            // once per holder, at creation.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), ViewUtils.getScreenWidthUnits(itemView.getContext(), 130)));
        }

        /**
         * On rebind, the existing inner adapter gets a copy of the new list through setItems,
         * which also refreshes its grid.
         */
        private void updateAdapter() {
            if(adapter == null) {
                adapter = new FavoriteVODItemAdapter(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
        }

        public void bindLongClickListener(ItemClickListener<SubscriberVodReplayInfo> longClickListener) {
            adapter.setLongClickListener(position, longClickListener);
        }

        public void bindClickListener(ItemSelectListener<SubscriberVodReplayInfo> clickListener) {
            adapter.setClickListener(position, clickListener);
        }

        public void bind(int position, List<SubscriberVodReplayInfo> items) {
            this.position = position;
            this.items = items;

            updateAdapter();
        }

    }
}
