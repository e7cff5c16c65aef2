/*
 * Shows a channel list in which each row has the channel's order number, logo, name, favorite and
 * play icons, and the current program's title, time span and a progress indicator.
 * onBindViewHolder takes the program from the channel's current EPG entry when there is one, and
 * otherwise from the channel's own EPG fields. It turns the elapsed share of the program's
 * duration into a percentage and passes that to drawProgress, which rebuilds the indicator views.
 * Four listener fields, set through their setters, receive taps on the detail area, the favorite
 * icon, the play icon and the whole row. Each listener is given the item found at tap time.
 */
package tr.ixvoza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.ChannelInfo;

public class WatchTVAdapter extends RecyclerView.Adapter<WatchTVAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list as is, while setChannels stores a copy.
     */
    private List<ChannelInfo> channels;
    private ItemSelectListener<ChannelInfo> detailClickListener;
    private ItemSelectListener<ChannelInfo> favoriteClickListener;
    private ItemSelectListener<ChannelInfo> channelClickListener;
    private ItemSelectListener<ChannelInfo> playClickListener;

    public WatchTVAdapter(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    // Draws the filled bar with the given width in dp and a marker at its end
    private void drawProgress(ViewHolder holder, int progress) {
        Context context = holder.relativeLayoutProgressBar.getContext();
        // Views added by an earlier bind of this recycled holder are removed first; otherwise each
        // bind would stack another bar and another marker.
        holder.relativeLayoutProgressBar.removeAllViews();

        View progressBar = new View(context);
        progressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        // The percentage from onBindViewHolder is used directly as the width in dp, so 25 percent
        // draws a 25 dp bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, progress), ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(layoutParams);

        holder.relativeLayoutProgressBar.addView(progressBar);

        Context holderContext = holder.relativeLayoutProgressHolder.getContext();
        holder.relativeLayoutProgressHolder.removeAllViews();

        View progressHolderLeft = new View(holderContext);
        progressHolderLeft.setBackgroundColor(ContextCompat.getColor(holderContext, R.color.red));
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, 1), ViewUtils.dpToPx(context, 2));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This is a tick 1 dp wide and 2 dp tall along the bottom edge. The progress - 1 left
        // margin puts its right edge at the bar's end, spanning 24 to 25 dp for progress 25.
        layoutParams2.setMargins(ViewUtils.dpToPx(context, progress - 1), 0, 0, 0);
        progressHolderLeft.setLayoutParams(layoutParams2);

        holder.relativeLayoutProgressHolder.addView(progressHolderLeft);

        AppCompatImageView progressHolderRight = new AppCompatImageView(holderContext);
        ViewStyler.createRoundedBackground(progressHolderRight, 2, R.color.red);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The 4 dp rounded square sits at the top, shifted left by 2 dp so it is centred on the
        // bar's end. For progress 25 it spans 23 to 27 dp; for progress 0 its margin is -2 dp.
        layoutParams3.setMargins(ViewUtils.dpToPx(context, progress - 2), 0, 0, 0);

        progressHolderRight.setLayoutParams(layoutParams3);

        holder.relativeLayoutProgressHolder.addView(progressHolderRight);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ChannelInfo channelInfo = channels.get(position);
        holder.textViewOrder.setText(String.valueOf(channelInfo.getOrderNo()));

        ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewImage.getContext());
        imageLoader.setUrl(channelInfo.getLogoUrl());
        imageLoader.setPlaceholder(R.drawable.icon_vodafone_new);
        imageLoader.load(holder.imageViewImage);

        holder.textViewChannelName.setText(channelInfo.getChannelName());
        // The favorite icon is chosen from isFavorite on every bind, so a recycled row never keeps
        // the previous channel's icon.
        holder.imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(holder.imageViewFavorite.getContext(), channelInfo.isFavorite() ? R.drawable.icon_remove_from_favorite : R.drawable.icon_add_to_favorite));
        // A non-null, non-empty stream URL gets the red play icon; a null or empty one gets the
        // plain icon.
        if (channelInfo.getStreamUrl() != null && !channelInfo.getStreamUrl().equals("")) {
            holder.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(holder.imageViewFavorite.getContext(), R.drawable.icon_play_red));
        } else {
            holder.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(holder.imageViewFavorite.getContext(), R.drawable.icon_play));
        }

        try {
            // The current EPG entry takes priority. The channel's own EPG title and dates are the
            // fallback, and they are handled the same way.
            if (channelInfo.getCurrentEpgInfo() != null) {
                holder.textViewTitle.setText(channelInfo.getCurrentEpgInfo().getTitle());

                Date startDate = DateUtils2.parseDate(channelInfo.getCurrentEpgInfo().getStartDate(), "yyyy-MM-dd HH:mm");
                Date endDate = DateUtils2.parseDate(channelInfo.getCurrentEpgInfo().getEndDate(), "yyyy-MM-dd HH:mm");

                // Example: start 20:00, end 21:00, now 20:15 gives diff 3600000 ms and passed
                // 900000 ms. That makes 0.25 * 100, rounded to 25, so drawProgress gets 25.
                long diff = endDate.getTime() - startDate.getTime();
                long passed = new Date().getTime() - startDate.getTime();
                int percent = 0;
                // A zero or negative duration leaves percent at 0 instead of dividing by it. No
                // clamping to 0..100 is applied: before the start the value is negative, after the
                // end it is above 100, and drawProgress uses it as is.
                if (diff > 0) {
                    percent = Math.round((float) passed / (float) diff * 100);
                }

                drawProgress(holder, percent);

                holder.textViewTime.setText(String.format("%s - %s", DateUtils2.formatDate(startDate, "HH:mm"), DateUtils2.formatDate(endDate, "HH:mm")));
            } else {

                holder.textViewTitle.setText(channelInfo.getEpgTitle());

                Date startDate = DateUtils2.parseDate(channelInfo.getEpgStartDate(), "yyyy-MM-dd HH:mm");
                Date endDate = DateUtils2.parseDate(channelInfo.getEpgEndDate(), "yyyy-MM-dd HH:mm");

                long diff = endDate.getTime() - startDate.getTime();
                long passed = new Date().getTime() - startDate.getTime();
                int percent = 0;
                if (diff > 0) {
                    percent = Math.round((float) passed / (float) diff * 100);
                }

                drawProgress(holder, percent);

                holder.textViewTime.setText(String.format("%s - %s", DateUtils2.formatDate(startDate, "HH:mm"), DateUtils2.formatDate(endDate, "HH:mm")));
            }
        } catch (ParseException e) {
            // Only ParseException is caught. On a parse failure the title may already be set,
            // while the time text and the progress views keep what the holder showed before.
            CrashHandler.reportException(e);
        }

        // Each tap listener reads its listener field and the adapter position when tapped. Setters
        // called after binding therefore still take effect, and taps on rows at NO_POSITION are
        // ignored.
        holder.linearLayoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    detailClickListener.onItemSelect(holder.linearLayoutDetail, holder.getAdapterPosition(), channels.get(holder.getAdapterPosition()));
            }
        });

        holder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favoriteClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    favoriteClickListener.onItemSelect(holder.imageViewFavorite, holder.getAdapterPosition(), channels.get(holder.getAdapterPosition()));
            }
        });

        // The play listener is given the whole row view, unlike the detail and favorite listeners,
        // which receive the view that was tapped.
        holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    playClickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), channels.get(holder.getAdapterPosition()));
            }
        });

        // Taps that land on the row outside the three views with their own click listeners go to
        // the channel listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (channelClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    channelClickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), channels.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_watch_tv, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Copying the list keeps the adapter's rows independent of later changes to the caller's list;
     * every row is then redrawn.
     */
    public void setChannels(List<ChannelInfo> channels) {
        this.channels = new ArrayList<>(channels);
        notifyDataSetChanged();
    }

    public void setOnDetailClickListener(ItemSelectListener<ChannelInfo> detailClickListener) {
        this.detailClickListener = detailClickListener;
    }

    public void setOnFavoriteClickListener(ItemSelectListener<ChannelInfo> favoriteClickListener) {
        this.favoriteClickListener = favoriteClickListener;
    }

    public void setOnChannelClickListener(ItemSelectListener<ChannelInfo> channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    public void setOnPlayClickListener(ItemSelectListener<ChannelInfo> playClickListener) {
        this.playClickListener = playClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return channels == null ? 0 : channels.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.linear_layout_watch_tv_detail)
        LinearLayout linearLayoutDetail;
        @BindView(R.id.image_view_watch_tv_image)
        AppCompatImageView imageViewImage;
        @BindView(R.id.text_view_watch_tv_order)
        VodafoneTVTextView textViewOrder;
        @BindView(R.id.text_view_watch_tv_channel_name)
        VodafoneTVTextView textViewChannelName;
        @BindView(R.id.text_view_watch_tv_title)
        VodafoneTVTextView textViewTitle;
        @BindView(R.id.text_view_watch_tv_time)
        VodafoneTVTextView textViewTime;
        @BindView(R.id.relative_layout_watch_tv_progress_holder)
        RelativeLayout relativeLayoutProgressHolder;
        @BindView(R.id.relative_layout_watch_tv_progress_bar)
        RelativeLayout relativeLayoutProgressBar;
        @BindView(R.id.image_view_watch_tv_play)
        AppCompatImageView imageViewPlay;
        @BindView(R.id.image_view_watch_tv_favorite)
        AppCompatImageView imageViewFavorite;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come before applyDefaultFont, since the three text fields are null
            // until ButterKnife fills them.
            ButterKnife.bind(this, itemView);
            ViewUtils.applyDefaultFont(textViewChannelName, textViewTitle, textViewTime);
        }

    }
}
