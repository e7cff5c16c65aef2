/*
 * Shows a list of titled content groups; each row holds its own horizontal strip of VodContentInfo
 * items, drawn by a ChooseAndWatchItemAdapter. Binding a row sets the translated group title,
 * gives the holder that group's child list, and then passes the content click listener and the row
 * index down to the child adapter. A content tap therefore reports both the group and the item. A
 * tap on the row's "all" view sends the whole group to the parent listener. That listener is read
 * at click time, but the content listener only reaches a row when the row binds.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.infos.VodContentInfo;
import tr.ixvoza.app.infos.VodContentParentInfo;

public class ChooseAndWatchAdapter extends RecyclerView.Adapter<ChooseAndWatchAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied; null counts as zero rows.
     */
    private List<VodContentParentInfo> items;

    private ItemSelectListener<VodContentParentInfo> parentClickListener;
    private ContentClickListener<VodContentInfo> contentClickListener;

    public ChooseAndWatchAdapter(List<VodContentParentInfo> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_view_choose_and_watch, parent, false);
        return new ViewHolder(view);
    }

    public void setParentClickListener(ItemSelectListener<VodContentParentInfo> parentClickListener) {
        this.parentClickListener = parentClickListener;
    }

    public void setContentClickListener(ContentClickListener<VodContentInfo> contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VodContentParentInfo item = items.get(position);
        // The holder is not returned to RecyclerView's pool, so it is never reused for another
        // group together with its child adapter.
        holder.setIsRecyclable(false);
        holder.textViewName.setText(Translator.translate(item.getTitle()));
        // This call must come before setItemClickListener: bindItems is what makes sure
        // itemAdapter exists, and setItemClickListener dereferences it.
        holder.bindItems(position, item.getVodContentInfoList());
        holder.setItemClickListener(contentClickListener);

        holder.textViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind, so it matches
                // the current data. NO_POSITION, for example while the row is being removed, skips
                // the callback.
                if (parentClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    parentClickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));

            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recycler_view_choose_and_watch_item)
        RecyclerView recyclerView;
        @BindView(R.id.text_view_choose_and_watch_name)
        VodafoneTVTextView textViewName;
        @BindView(R.id.text_view_choose_and_watch_all)
        VodafoneTVTextView textViewAll;

        /**
         * Index of this row in the outer list. It is forwarded to the child adapter so that its
         * clicks can report which group they came from.
         */
        private int position;
        private List<VodContentInfo> items;

        private ChooseAndWatchItemAdapter itemAdapter;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            setupRecyclerView();
        }

        private void setupRecyclerView() {

            recyclerView.setHasFixedSize(true);

            // One span with horizontal orientation lays the child items out as a single scrolling
            // row.
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 1, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        /**
         * The child adapter is created on the holder's first bind and whenever the child list
         * changes. Later binds with the same list just ask it to redraw.
         */
        private void bindItemAdapter() {
            if (itemAdapter == null) {
                itemAdapter = new ChooseAndWatchItemAdapter(items);
                recyclerView.setAdapter(itemAdapter);
            } else {
                itemAdapter.notifyDataSetChanged();
            }
        }

        public void setItemClickListener(ContentClickListener<VodContentInfo> clickListener) {
            itemAdapter.setClickListener(position, clickListener);
        }

        public void bindItems(int position, List<VodContentInfo> items) {
            this.position = position;
            // This is an identity check, not equals. Another list object with equal contents still
            // gets a fresh child adapter, while the same list mutated in place only triggers
            // notifyDataSetChanged.
            if (items != this.items) {
                itemAdapter = null;
            }
            this.items = items;
            bindItemAdapter();
        }
    }

}
