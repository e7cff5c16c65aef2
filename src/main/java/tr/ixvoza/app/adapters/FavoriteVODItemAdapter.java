/*
 * Binds a list of SubscriberVodReplayInfo to grid cells, each showing a poster loaded through
 * ImageLoader, a title, a pause time as hh:mm:ss and a progress bar. The bar width is the pause
 * time divided by the movie duration, applied as a percent-layout width. Click and long-click
 * handlers are attached on each bind and read the stored listeners when the event fires, so a
 * listener set later still applies to cells already shown.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.SubscriberVodReplayInfo;

public class FavoriteVODItemAdapter extends RecyclerView.Adapter<FavoriteVODItemAdapter.ViewHolder> {

    /**
     * Kept as passed by the constructor; setItems stores a copy instead. Null means zero items.
     */
    private List<SubscriberVodReplayInfo> items;

    private ItemClickListener<SubscriberVodReplayInfo> longClickListener;
    private ItemSelectListener<SubscriberVodReplayInfo> clickListener;

    public FavoriteVODItemAdapter(List<SubscriberVodReplayInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SubscriberVodReplayInfo item = items.get(position);

        // A loader is built per bind, using the poster view's context and the item's poster URL.
        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        imageLoader.setUrl(item.getPosterImageUrl());
        imageLoader.load(holder.imageViewPoster);

        holder.textViewTitle.setText(item.getOrginalTitle());
        // The long pause time is cast to int before formatting; it is treated as seconds.
        holder.textViewPauseTime.setText(formatPauseTime((int) item.getPauseTime()));

        updateProgress(holder, item.getPauseTime(), item.getMovieDuration());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind. NO_POSITION, for
                // example after the item was removed but before relayout, makes the click a no-op.
                if(clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    longClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));

                // Returning true consumes the long press even when no listener is set, so the
                // normal click does not also fire.
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_favorite_vod_item, parent, false);

        return new ViewHolder(itemView);
    }

    public void setItems(List<SubscriberVodReplayInfo> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Only the listener is stored; the position argument is not used.
     */
    public void setLongClickListener(int position, ItemClickListener<SubscriberVodReplayInfo> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(int position, ItemSelectListener<SubscriberVodReplayInfo> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Splits seconds into fields. For 3725: second = 5, minute = 62 % 60 = 2, hour = 1, giving
     * "01:02:05". Hours don't wrap, so 360000 gives "100:00:00".
     */
    private String formatPauseTime(int resumeTime) {
        int second = resumeTime % 60;
        int minute = (resumeTime / 60) % 60;
        int hour = resumeTime / 3600;

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Progress stays 0 when either value is zero or negative, which also avoids dividing by zero.
     * For pauseTime 600 and duration 2400, progress is 0.25.
     */
    private void updateProgress(ViewHolder holder, long pauseTime, long duration) {
        float progress = 0f;
        if(duration > 0 && pauseTime > 0) {
            progress = (float)pauseTime / duration;
        }

        // The progress view's layout params must be PercentLayoutParams, or this cast throws
        // ClassCastException.
        androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutParams params =
                (androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutParams) holder.viewProgress.getLayoutParams();

        // widthPercent is a fraction of the parent's width, so 0.25 makes the bar a quarter of the
        // width. requestLayout makes the change take effect.
        params.getPercentLayoutInfo().widthPercent = progress;
        holder.viewProgress.requestLayout();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_favorite_vod_item_poster) AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_favorite_vod_item_title) VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_favorite_vod_item_pause_time) VodafoneTVTextView textViewPauseTime;
        @BindView(R.id.view_favorite_vod_item_progress) View viewProgress;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // Applies ViewUtils' default font to the pause-time text only, once per holder.
            ViewUtils.applyDefaultFont(textViewPauseTime);
        }
    }
}
