/*
 * Feeds a RecyclerView list that mixes reminder, recommendation and search results, each row
 * showing a poster, a channel name, a program title and a time line. onBindViewHolder picks the
 * row's content by the runtime class of the item. For search results it also uses the title
 * string, which only the SearchHeaderInfo constructor and setSearchInfo set. Dates arrive as
 * "yyyy-MM-dd HH:mm" text and are parsed through DateUtils2 before being formatted for display.
 * Clicks and long clicks go to the listeners set through the two setters, with the item looked up
 * at click time.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.BaseInfo;
import tr.ixvoza.app.infos.RecommendedProgramInfo;
import tr.ixvoza.app.infos.SearchHeaderInfo;
import tr.ixvoza.app.infos.SearchInfo;
import tr.ixvoza.app.infos.SubscriberReminderInfo;

public class VodafoneTVAdapter extends RecyclerView.Adapter<VodafoneTVAdapter.ViewHolder> {

    /**
     * Rows are read from this list without copying; both the header constructor and setSearchInfo
     * store the list the header returns.
     */
    private List<? extends BaseInfo> items;
    private ItemSelectListener<BaseInfo> itemClickListener;
    private ItemClickListener<BaseInfo> itemLongClickListener;
    /**
     * Only consulted for SearchInfo rows. "Programlar" and "Kanallar" select the two special
     * layouts, and the default empty string left by the list constructor falls to the plain
     * branch.
     */
    public String title = "";

    public VodafoneTVAdapter(SearchHeaderInfo header) {
        this.items = header.getSearchInfoList();
        this.title = header.getTitle();
    }

    public VodafoneTVAdapter(List<? extends BaseInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An item whose class matches none of the three checks below gets no content set here,
        // only the click listeners.
        BaseInfo baseInfo = items.get(position);

        if (baseInfo instanceof SubscriberReminderInfo) {
            SubscriberReminderInfo subscriberReminderInfo = (SubscriberReminderInfo) baseInfo;

            ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
            imageLoader.setUrl(subscriberReminderInfo.getThumbnail());
            imageLoader.load(holder.imageViewPoster);

            holder.textViewChannelName.setText(subscriberReminderInfo.getChannelTitle());
            holder.textViewProgramTitle.setText(subscriberReminderInfo.getProgramTitle());
            try {
                Date startDate = DateUtils2.parseDate(subscriberReminderInfo.getStartDate(), "yyyy-MM-dd HH:mm");
                Date endDate = DateUtils2.parseDate(subscriberReminderInfo.getEndDate(), "yyyy-MM-dd HH:mm");

                // The duration is in whole minutes, from integer division of the millisecond gap.
                // For 20:00 to 21:30 the text is "20:00 - 21:30 (90dk.)".
                holder.textViewProgramTime.setText(String.format("%s - %s (%ddk.)", DateUtils2.formatDate(startDate,"HH:mm"), DateUtils2.formatDate(endDate, "HH:mm"), (endDate.getTime() - startDate.getTime()) / 60000));
            } catch (Exception e) {
                // Catching Exception covers both a ParseException and a null date reaching
                // getTime. Either way the time line is left blank and the error is reported.
                holder.textViewProgramTime.setText("");
                CrashHandler.reportException(e);
            }

        } else if (baseInfo instanceof RecommendedProgramInfo) {
            RecommendedProgramInfo recommendedProgramInfo = (RecommendedProgramInfo) baseInfo;
            ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
            imageLoader.setUrl(recommendedProgramInfo.getThumbnail());
            imageLoader.load(holder.imageViewPoster);

            holder.textViewChannelName.setText(recommendedProgramInfo.getChannelTitle());
            holder.textViewProgramTitle.setText(recommendedProgramInfo.getProgramTitle());
            try {
                Date startDate = DateUtils2.parseDate(recommendedProgramInfo.getStartDate(), "yyyy-MM-dd HH:mm");
                Date endDate = DateUtils2.parseDate(recommendedProgramInfo.getEndDate(), "yyyy-MM-dd HH:mm");

                // Recommended rows show only the duration, for example "(45dk.)" for 21:00 to
                // 21:45.
                holder.textViewProgramTime.setText(String.format("(%ddk.)", (endDate.getTime() - startDate.getTime()) / 60000));
            } catch (Exception e) {
                holder.textViewProgramTime.setText("");
                CrashHandler.reportException(e);
            }
        } else if (baseInfo instanceof SearchInfo) {
            // Search rows fill the poster and both texts first; the title branch below then
            // decides the logo, the scale type and the time line.
            SearchInfo searchInfo = (SearchInfo) baseInfo;
            ImageLoader imageLoader = ImageLoader.forContext(holder.imageViewPoster.getContext());
            imageLoader.setUrl(searchInfo.getPosterImageUrl());
            imageLoader.load(holder.imageViewPoster);

            holder.textViewChannelName.setText(searchInfo.getChannelTitle());
            holder.textViewProgramTitle.setText(searchInfo.getContentTitle());

            // The logo's parent container is made visible only in this branch. The other two
            // branches hide it with INVISIBLE, which keeps its space in the layout.
            if (title.equals("Programlar")) {
                ((View)holder.imageViewLogo.getParent()).setVisibility(View.VISIBLE);

                ImageLoader imageLoader2 = ImageLoader.forContext(holder.imageViewLogo.getContext());
                imageLoader2.setUrl(searchInfo.getChannelLogo());
                imageLoader2.load(holder.imageViewLogo);

                // Program results crop the poster to fill, while channel results switch the same
                // view to CENTER_INSIDE, so each of these two branches sets the scale type
                // explicitly.
                holder.imageViewPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.textViewProgramTime.setText("");
                try {
                    StringBuilder sb = new StringBuilder();
                    Date startDate = DateUtils2.parseDate(searchInfo.getStartDate(), "yyyy-MM-dd HH:mm");
                    Date endDate = DateUtils2.parseDate(searchInfo.getEndDate(), "yyyy-MM-dd HH:mm");
                    // With both dates, the text is the start day as "d MMMM EEEE" in the tr
                    // locale, then the start time, " - " and the end time. With only an end date
                    // it shows that day and time alone. With neither date it is an empty string.
                    if (startDate != null) {
                        sb.append(DateUtils2.formatDateWithLocale(startDate, "d MMMM EEEE", "tr"));
                        sb.append(" ");
                        sb.append(DateUtils2.formatDate(startDate, "HH:mm"));
                        if (endDate != null) {
                            sb.append(" - ");
                            sb.append(DateUtils2.formatDate(endDate, "HH:mm"));
                        }
                    } else if (endDate != null) {
                        sb.append(DateUtils2.formatDateWithLocale(endDate, "d MMMM EEEE", "tr"));
                        sb.append(" ");
                        sb.append(DateUtils2.formatDate(endDate, "HH:mm"));
                    }
                    holder.textViewProgramTime.setText(sb.toString());
                } catch (ParseException e) {
                    holder.textViewProgramTime.setText("");
                    CrashHandler.reportException(e);
                } catch (NullPointerException e2) {
                    holder.textViewProgramTime.setText("");
                    CrashHandler.reportException(e2);

                }
            } else if (title.equals("Kanallar")) {
                ((View) holder.imageViewLogo.getParent()).setVisibility(View.INVISIBLE);
                // Channel results reuse the poster view for the channel logo, centred without
                // cropping, and hide the separate logo container.
                ImageLoader imageLoader2 = ImageLoader.forContext(holder.imageViewPoster.getContext());
                imageLoader2.setUrl(searchInfo.getChannelLogo());
                imageLoader2.load(holder.imageViewPoster);
                holder.imageViewPoster.setScaleType(AppCompatImageView.ScaleType.CENTER_INSIDE);
                holder.textViewProgramTime.setText("");
            } else {
                ((View) holder.imageViewLogo.getParent()).setVisibility(View.INVISIBLE);
                // Any other header title shows only the poster and the two texts, with no logo
                // container and no time.
                holder.textViewProgramTime.setText("");
            }
        }

        // The listener reads the listener field and the adapter position when tapped, so a setter
        // called after binding still applies and a moved row reports its current item. NO_POSITION
        // means the holder is being removed or the list is mid-update, and then the click is
        // dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    itemClickListener.onItemSelect(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    itemLongClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                // Returning true consumes the long press even when no listener is set, so the same
                // press does not also fire the normal click.
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent is still passed
        // so that the layout params from the row XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_vodafone_tv, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Replaces the rows and the title together, then redraws every row, because the title changes
     * how existing SearchInfo rows are laid out.
     */
    public void setSearchInfo(SearchHeaderInfo header) {
        this.items = header.getSearchInfoList();
        this.title = header.getTitle();
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(ItemClickListener<BaseInfo> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setOnItemClickListener(ItemSelectListener<BaseInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_vodafone_tv_poster)
        AppCompatImageView imageViewPoster;
        @BindView(R.id.image_view_vodafone_tv_logo)
        AppCompatImageView imageViewLogo;
        @BindView(R.id.text_view_vodafone_tv_channel_name)
        VodafoneTVTextView textViewChannelName;
        @BindView(R.id.text_view_vodafone_tv_program_title)
        VodafoneTVTextView textViewProgramTitle;
        @BindView(R.id.text_view_vodafone_tv_program_time)
        VodafoneTVTextView textViewProgramTime;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come before applyDefaultFont, because the text view fields stay null
            // until ButterKnife fills them through the generated binding.
            ButterKnife.bind(this, itemView);
            ViewUtils.applyDefaultFont(textViewChannelName, textViewProgramTitle, textViewProgramTime);

        }

    }
}
