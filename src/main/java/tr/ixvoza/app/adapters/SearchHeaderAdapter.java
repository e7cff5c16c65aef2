/*
 * Lists search result groups as selectable headers, each showing a translated title, the result
 * count in parentheses, and an up arrow that appears only on the selected header. selectedPosition
 * is the one piece of shared state: clicks move it and redraw every row, and setItems resets it to
 * the first header. The listener hears about a click before the selection changes.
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
import tr.ixvoza.app.infos.SearchHeaderInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.c.Translator;

public class SearchHeaderAdapter extends RecyclerView.Adapter<SearchHeaderAdapter.ViewHolder> {

    private List<SearchHeaderInfo> items;
    private ItemSelectListener<SearchHeaderInfo> listener;

    /**
     * This starts at 0, so the first header is marked as selected before any click.
     */
    private int selectedPosition = 0;

    public SearchHeaderAdapter(List<SearchHeaderInfo> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_search_header, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        SearchHeaderInfo info = items.get(position);
        holder.textViewHeaderTitle.setText(Translator.translate(info.getTitle()));
        // getSearchInfoList must not be null here; a header with 3 results shows "(3)".
        holder.textViewHeaderCount.setText(String.format("(%d)", info.getSearchInfoList().size()));
        // Only the selected header shows the up arrow.
        holder.imageViewUp.setVisibility(selectedPosition != position ? View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                    // The whole list is refreshed rather than just two rows, so both the old and
                    // the new selection update their arrows.
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setItems(List<SearchHeaderInfo> items) {
        // A new list always starts with its first header selected, even when the list is empty.
        this.selectedPosition = 0;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener<SearchHeaderInfo> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_search_header_title) VodafoneTVTextView textViewHeaderTitle;
        @BindView(R.id.text_view_search_header_count) VodafoneTVTextView textViewHeaderCount;
        @BindView(R.id.image_view_search_header_up) AppCompatImageView imageViewUp;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
