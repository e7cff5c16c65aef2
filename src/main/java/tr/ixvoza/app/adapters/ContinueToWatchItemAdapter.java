/*
 * Draws paused content as cards with the poster, the title, the pause point as hh:mm:ss and a bar
 * whose width is the watched fraction. Taps go to a ContentClickListener with the parent section
 * index set through setClickListener, plus the card's position at click time. The parent
 * ContinueToWatchAdapter creates this adapter with the first list and pushes later lists through
 * updateItems, which copies them.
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
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.SubscriberVodReplayInfo;

public class ContinueToWatchItemAdapter extends RecyclerView.Adapter<ContinueToWatchItemAdapter.ViewHolder> {

    private List<SubscriberVodReplayInfo> items;

    private ContentClickListener<SubscriberVodReplayInfo> clickListener;
    /**
     * Index of the parent section row. It is the second argument of each click callback and is
     * unrelated to card positions.
     */
    private int position;

    public ContinueToWatchItemAdapter(List<SubscriberVodReplayInfo> items) {
        this.items = items;
    }

    /**
     * Computes progress as pauseTime divided by videoDuration in float: 600 over 2400 gives 0.25,
     * a quarter of the parent's width. If either value is zero or negative, progress stays 0 and
     * the bar is empty; this also avoids dividing by zero.
     */
    private void updateProgress(ViewHolder holder, long pauseTime, long videoDuration) {

        float progress = 0;
        if (videoDuration > 0 && pauseTime > 0) {
            progress = (float) pauseTime / (float) videoDuration;
        }

        // the progress view's width is the watched fraction of its percent-layout parent
        androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutParams layoutParams = (androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutParams) holder.viewProgress.getLayoutParams();
        layoutParams.getPercentLayoutInfo().widthPercent = progress;
        // Changing the percent info alone does not resize the view. requestLayout makes the parent
        // measure again using the new width.
        holder.viewProgress.requestLayout();

    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. For 3725: sec 5, min 62 % 60 = 2,
     * hou 1, so the result is "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
     */
    private String formatDuration(int totalDuration) {

        int sec = totalDuration % 60;
        int min = (totalDuration / 60) % 60;
        int hou = (totalDuration / 60 / 60);

        return String.format("%02d:%02d:%02d", hou, min, sec);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        SubscriberVodReplayInfo item = items.get(position);

        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
        imageLoader.setUrl(item.getPosterImageUrl());
        imageLoader.load(holder.imageViewPoster);

        holder.textViewTitle.setText(item.getOrginalTitle());
        // The long pause time is narrowed to int and then formatted as a number of seconds.
        holder.textViewPauseTime.setText(formatDuration((int) item.getPauseTime()));

        updateProgress(holder, item.getPauseTime(), item.getMovieDuration());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onItemClick(holder.itemView, ContinueToWatchItemAdapter.this.position, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_view_continue_to_watch_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Takes a shallow copy, so the caller's list can change afterwards without affecting the shown
     * cards; a null argument throws NullPointerException.
     */
    public void updateItems(List<SubscriberVodReplayInfo> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setClickListener(int position, ContentClickListener<SubscriberVodReplayInfo> clickListener) {
        this.position = position;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_continue_to_watch_item_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.text_view_continue_to_watch_item_title)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_continue_to_watch_item_pause_time)
        VodafoneTVTextView textViewPauseTime;
        @BindView(R.id.view_continue_to_watch_item_progress)
        View viewProgress;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Only the pause-time view gets ViewUtils.applyDefaultFont, once, when the holder is
            // created.
            ViewUtils.applyDefaultFont(textViewPauseTime);
        }
    }

}
