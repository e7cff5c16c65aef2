/*
 * Shows landing content cards. Each bind loads the poster through ImageLoader and sets the title.
 * It fills the small text view with either the release year or, for continue-watch rows, the
 * formatted pause time in red with a play icon. The owning code calls configure to set the
 * position, click listener and content type; the click handler reads those fields at click time,
 * so a later configure still applies to rows already bound. The context used for colours is
 * captured in onCreateViewHolder, which runs before any bind of its holder.
 */
package tr.ixvoza.app.adapters.landing;

import android.content.Context;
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
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.infos.Landing.LandingContentInfo;

public class LandingItemAdapter extends RecyclerView.Adapter<LandingItemAdapter.ViewHolder> {
    private List<LandingContentInfo> items;
    /**
     * Set by the constructor but replaced by configure; it chooses the pause-time layout and is
     * passed back to the listener on click.
     */
    private LandingContentCategoryInfo.ContentType contentType;
    private ContentClickListener<LandingContentInfo> listener;
    /**
     * Index stored by configure and reported to the listener as the first argument, next to the
     * clicked item's own adapter position.
     */
    private int position;

    private Context context;

    public LandingItemAdapter(List<LandingContentInfo> items, LandingContentCategoryInfo.ContentType contentType) {
        this.items = items;
        this.contentType = contentType;
    }

    /**
     * Treats the value as seconds, and hours are not wrapped: 3725 gives 01:02:05 and 90000 gives
     * 25:00:00.
     */
    private String formatTime(long currentTime) {
        long second = currentTime % 60;
        long minute = (currentTime / 60) % 60;
        long hour = currentTime / 3600;

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LandingContentInfo contentInfo = items.get(position);
        final ImageLoader loader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        loader.setUrl(contentInfo.getImageUrl());
        loader.load(holder.imageViewPoster);
        holder.textViewTitle.setText(contentInfo.getTitle());
        // Keeps only the text before the first dash, so "2019-05-01" shows "2019"; a null release
        // year lands in the catch and leaves the text empty.
        try {
            holder.textViewPauseTime.setText(contentInfo.getReleaseYear().split("-")[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            holder.textViewPauseTime.setText("");
        }

        // Continue-watch rows overwrite the year just set with the pause time; both branches set
        // the text colour explicitly.
        if (contentType == LandingContentCategoryInfo.ContentType.CONTINUE_WATCH) {
            holder.imageViewPlay.setVisibility(View.VISIBLE);
            holder.textViewPauseTime.setText(formatTime(contentInfo.getPauseTime()));
            holder.textViewPauseTime.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.imageViewPlay.setVisibility(View.GONE);
            holder.textViewPauseTime.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO_POSITION means the holder is no longer tied to a data row, for example after
                // a removal, so the click is ignored; the item is reread from items at click time.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onContentClick(holder.itemView, LandingItemAdapter.this.position, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()), contentType);
                }
            }
        });
    }

    @Override
    public LandingItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_landing_item, parent, false);
        // Kept for the colour lookups in onBindViewHolder.
        context = parent.getContext();
        ViewHolder viewHolder = new ViewHolder(v);
        // Holders of this adapter are not returned to the recycled pool, so each row keeps the
        // holder created for it.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void configure(int position, ContentClickListener<LandingContentInfo> listener, LandingContentCategoryInfo.ContentType contentType) {
        this.position = position;
        this.listener = listener;
        this.contentType = contentType;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_landing_item_poster)
        AppCompatImageView imageViewPoster;

        @BindView(R.id.image_view_landing_item_play)
        AppCompatImageView imageViewPlay;

        @BindView(R.id.text_view_landing_item_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.text_view_landing_item_pause_time)
        VodafoneTVTextView textViewPauseTime;

        @BindView(R.id.view_landing_item_progress)
        View viewProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
