/*
 * Supplies a RecyclerView with one row per channel, each row showing the channel's logo and
 * reporting clicks to an optional ItemSelectListener. Rows are sized from the container height
 * given at construction. Logos are fetched through ImageLoader when the channel has a name. Click
 * handling reads the holder's current adapter position, so it stays correct after the list shifts.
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
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class ProgramFlowChannelAdapter extends RecyclerView.Adapter<ProgramFlowChannelAdapter.ViewHolder> {

    private List<ChannelInfo> channels;
    private ItemSelectListener<ChannelInfo> listener;

    private int containerHeight;

    public ProgramFlowChannelAdapter(List<ChannelInfo> channels, int containerHeight) {
        this.channels = channels;
        this.containerHeight = containerHeight;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_program_flow_channel, viewGroup, false);
        // Five channel rows share the container height.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // This is integer division: a 1000-pixel container gives 200-pixel rows, and a 1003-pixel
        // container also gives 200, leaving 3 pixels unused.
        layoutParams.height = containerHeight / 5;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    public void setListener(ItemSelectListener<ChannelInfo> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ProgramFlowChannelAdapter.ViewHolder holder, int position) {
        ChannelInfo info = channels.get(position);

        // The logo URL is loaded only when a name exists. Otherwise the image is set to
        // transparent, so a recycled row does not keep the previous channel's logo.
        if (info.getChannelName() != null) {
            ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewLogo.getContext());
            imageLoader.setUrl(info.getReverseLogoUrl());
            imageLoader.load(holder.imageViewLogo);
        } else {
            holder.imageViewLogo.setImageResource(android.R.color.transparent);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time.
                // NO_POSITION, which means a row is being removed or is not yet laid out, is
                // ignored.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemSelect(holder.itemView, holder.getAdapterPosition(), channels.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_program_flow_channel_logo) AppCompatImageView imageViewLogo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
