/*
 * Lists devices. Each row shows the device name, a translated label followed by the creation date,
 * and an exit button. Pressing the button reports the button view, the row's position at click
 * time and its DeviceManagementInfo to an ItemSelectListener. The list is kept by reference, so
 * callers change it in place and then call refresh to redraw.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.infos.DeviceManagementInfo;

public class DeviceManagementAdapter extends RecyclerView.Adapter<DeviceManagementAdapter.ViewHolder> {

    /**
     * Shared with the caller, not copied; null counts as zero rows.
     */
    private List<DeviceManagementInfo> items;

    private ItemSelectListener<DeviceManagementInfo> clickListener;

    public DeviceManagementAdapter(List<DeviceManagementInfo> items) {
        this.items = items;
    }

    /**
     * Redraws the rows after the list handed to the constructor changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_view_device_management, parent, false);
        return new ViewHolder(view);
    }

    public void setClickListener(ItemSelectListener<DeviceManagementInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        DeviceManagementInfo item = items.get(position);

        holder.textViewTitle.setText(item.getDeviceName());
        // The fixed label goes through Translator.translate and is joined with ": " and the value
        // returned by getCreateDate.
        holder.textViewDate.setText(Translator.translate("İlk giriş tarihi") + ": " + item.getCreateDate());
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position at click time; NO_POSITION, such as during removal, or a
                // missing listener skips the callback.
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onItemSelect(holder.buttonCancel, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.device_name_text_view)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.device_date_text_view)
        VodafoneTVTextView textViewDate;
        @BindView(R.id.device_exit_button)
        VodafoneTVButton buttonCancel;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
