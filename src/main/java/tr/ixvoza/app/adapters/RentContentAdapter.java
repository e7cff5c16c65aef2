/*
 * Shows rental content as titled rows, each holding its own grid RecyclerView of items backed by a
 * RentContentItemAdapter. Each row is a map whose "header" value is the row title and whose
 * "items" value is the list for the inner grid. Binding runs in a fixed order: set the title, then
 * give the holder the row index and items so it creates or refreshes the inner adapter, then pass
 * the shared click listener down with that row index.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.infos.RentContentInfo;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.c.ViewUtils;

public class RentContentAdapter extends RecyclerView.Adapter<RentContentAdapter.ViewHolder> {

    private List<Map<String, Object>> rows;
    private ContentClickListener<RentContentInfo> listener;

    public RentContentAdapter(List<Map<String, Object>> rows) { this.rows = rows; }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Map<String, Object> row = rows.get(i);
        // The "header" value must be a String, or this cast throws ClassCastException at bind
        // time.
        viewHolder.textViewName.setText((String) row.get("header"));
        viewHolder.setRowData(i, (List<RentContentInfo>) row.get("items"));
        // This must follow setRowData, because bindClickListener uses the item adapter that
        // setRowData creates on first bind.
        viewHolder.bindClickListener(listener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_rent_content, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setListener(ContentClickListener<RentContentInfo> listener) {
        this.listener = listener;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_rent_content_name) VodafoneTVTextView textViewName;
        @BindView(R.id.recycler_view_rent_content_item) RecyclerView recyclerView;

        private List<RentContentInfo> items;
        private RentContentItemAdapter itemAdapter;
        private int rowIndex;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setupRecyclerView();
        }

        private void setupRecyclerView() {
            recyclerView.setHasFixedSize(true);
            // The grid's span count is whatever ViewUtils.getScreenWidthUnits returns for 130, and
            // it is computed once when the holder is created.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), ViewUtils.getScreenWidthUnits(itemView.getContext(), 130)));
        }

        private void bindItemAdapter() {
            // The first bind of a holder creates and attaches the inner adapter. Later binds of a
            // recycled holder reuse that adapter, swap in the new row's list and redraw
            // everything.
            if (itemAdapter == null) {
                itemAdapter = new RentContentItemAdapter(items);
                recyclerView.setAdapter(itemAdapter);
            } else {
                itemAdapter.setItems(items);
                itemAdapter.notifyDataSetChanged();
            }
        }

        public void bindClickListener(ContentClickListener<RentContentInfo> listener) {
            itemAdapter.setClickListener(rowIndex, listener);
        }

        public void setRowData(int rowIndex, List<RentContentInfo> items) {
            this.rowIndex = rowIndex;
            this.items = items;
            bindItemAdapter();
        }
    }
}
