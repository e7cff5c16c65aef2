/*
 * Lists suggested programs from EpgInfo items, each row showing a poster, start time, title and
 * channel logo. Items without a program id keep their slot but are emptied and drawn invisible, so
 * row positions still match list indices. Images are loaded through ImageLoader on each bind. The
 * start time is reformatted from the item's start date, and a parse failure is reported to
 * CrashHandler and shown as blank. A click on a filled row passes its current adapter position and
 * item to the listener from setOnItemClickListener.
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
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.EpgInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.ViewUtils;

public class SuggestedProgramsAdapter extends RecyclerView.Adapter<SuggestedProgramsAdapter.ViewHolder> {
    private List<EpgInfo> items;
    private ItemSelectListener<EpgInfo> clickListener;

    public SuggestedProgramsAdapter(List<EpgInfo> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_suggested_programs, parent, false);

        return new ViewHolder(view);
    }

    public void setOnItemClickListener(ItemSelectListener<EpgInfo> listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EpgInfo info = items.get(position);

        // A null program id selects the placeholder branch below.
        if (info.getProgramId() != null) {
            // The row is made visible again because a recycled holder may have been hidden by an
            // earlier placeholder bind.
            holder.itemView.setVisibility(View.VISIBLE);

            ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
            imageLoader.setUrl(info.getThumbnail());
            imageLoader.load(holder.imageViewPoster);

            try {
                // The input pattern is yyyy-MM-dd HH:mm and the output is HH:mm, so only the hour
                // and minute of the start date are shown. Any exception leaves the field empty
                // instead of breaking the list.
                holder.textViewTime.setText(DateUtils2.reformatDate(info.getStartDate(), "yyyy-MM-dd HH:mm", "HH:mm"));
            } catch (Exception e) {
                holder.textViewTime.setText("");
                CrashHandler.reportException(e);
            }

            holder.textViewTitle.setText(info.getTitle());
            holder.viewDivider.setVisibility(View.VISIBLE);

            // Without a channel or a logo URL the image is cleared, so a recycled row does not
            // keep another channel's logo.
            if (info.channelInfo != null && info.channelInfo.getLogoUrl() != null) {
                ImageLoader imageLoader2 = ImageLoader.forContext(holder.imageViewChannel.getContext());
                imageLoader2.setUrl(info.channelInfo.getLogoUrl());
                imageLoader2.load(holder.imageViewChannel);
            } else {
                holder.imageViewChannel.setImageBitmap(null);
            }

            try {
                holder.textViewTime.setText(DateUtils2.reformatDate(info.getStartDate(), "yyyy-MM-dd HH:mm", "HH:mm"));
            } catch (Exception e) {
                holder.textViewTime.setText("");
                CrashHandler.reportException(e);
            }

            // The item is fetched at click time via holder.getAdapterPosition(). With no listener set, the click
            // does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                    }
                }
            });
        } else {
            // Placeholder rows clear the poster, both texts and the divider, then become
            // INVISIBLE. Unlike GONE, this keeps the row's space in the layout.
            holder.imageViewPoster.setImageResource(0);
            holder.textViewTime.setText("");
            holder.textViewTitle.setText("");
            holder.viewDivider.setVisibility(View.INVISIBLE);
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_suggested_program_poster)
        AppCompatImageView imageViewPoster;

        @BindView(R.id.text_view_suggested_program_time)
        VodafoneTVTextView textViewTime;

        @BindView(R.id.text_view_program_flow_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.view_program_flow_divider)
        View viewDivider;

        @BindView(R.id.image_view_channel_logo)
        AppCompatImageView imageViewChannel;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // This must follow ButterKnife.bind, since textViewTitle is null until binding. Only
            // the title gets the default font here.
            ViewUtils.applyDefaultFont(textViewTitle);
        }
    }
}
