/*
 * Shows sections of partly watched content. Each entry in items is a map: its "header" value is
 * the section title and its "items" value is a list of SubscriberVodReplayInfo, drawn in a grid by
 * a ContinueToWatchItemAdapter inside the row. Binding a row sets the title, feeds the list to the
 * row's child adapter, and then passes the click listener along with the section index.
 * updateItems replaces the sections with a copy and redraws every row.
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
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.infos.SubscriberVodReplayInfo;

public class ContinueToWatchAdapter extends RecyclerView.Adapter<ContinueToWatchAdapter.ViewHolder> {

    /**
     * Each map needs a String under "header" and a List under "items"; a value of another type
     * throws ClassCastException when the row binds.
     */
    private List<Map<String, Object>> items;

    private ContentClickListener<SubscriberVodReplayInfo> clickListener;

    public ContinueToWatchAdapter(List<Map<String, Object>> items) {
        this.items = items;
    }

    public void setClickListener(ContentClickListener<SubscriberVodReplayInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Map<String, Object> item = items.get(position);

        holder.textViewName.setText((String) item.get("header"));
        // The cast checks only that the value is a List, so wrong element types show up later, in
        // the child adapter.
        holder.bindItems(position, (List<SubscriberVodReplayInfo>) item.get("items"));

        // Must follow bindItems, which guarantees that itemAdapter has been created.
        holder.setClickListener(clickListener);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_view_continue_to_watch, parent, false);
        return new ViewHolder(view);
    }

    public void updateItems(List<Map<String, Object>> items) {
        // The copy is shallow: later changes to the caller's list are not seen until the next
        // updateItems. A null argument throws NullPointerException.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recycler_view_continue_to_watch_item)
        RecyclerView recyclerView;
        @BindView(R.id.text_view_continue_to_watch_name)
        VodafoneTVTextView textViewName;

        private int position;
        private List<SubscriberVodReplayInfo> items;

        private ContinueToWatchItemAdapter itemAdapter;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            setupRecyclerView();
        }

        private void setupRecyclerView() {

            recyclerView.setHasFixedSize(true);

            // The span count is fixed once, when the holder is created, from
            // ViewUtils.getScreenWidthUnits with 130. The grid uses GridLayoutManager's default
            // vertical orientation.
            int scaleCount = ViewUtils.getScreenWidthUnits(itemView.getContext(), 130);
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), scaleCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        /**
         * The child adapter is created once per holder. Later binds push the new list through
         * updateItems, which copies it, instead of building a new adapter.
         */
        private void bindItemAdapter() {
            if (itemAdapter == null) {
                itemAdapter = new ContinueToWatchItemAdapter(items);
                recyclerView.setAdapter(itemAdapter);
            } else {
                itemAdapter.updateItems(items);
            }
        }

        public void setClickListener(ContentClickListener<SubscriberVodReplayInfo> clickListener) {
            itemAdapter.setClickListener(position, clickListener);
        }

        public void bindItems(int position, List<SubscriberVodReplayInfo> items) {
            this.position = position;
            this.items = items;
            bindItemAdapter();
        }
    }

}
