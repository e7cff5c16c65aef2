/*
 * Shows sections of programmes as one scrolling list in which each section adds a header row
 * followed by one row per programme. Each section is a map whose "header" entry is the title
 * string and whose "items" entry is a list of EpgInfo. getItemCount, getItemViewType and getItem
 * each walk the sections in order, so they agree without any cached index. Programme rows show a
 * thumbnail, title and start time, and pass taps to the listener.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tr.ixvoza.app.c.DateUtils2;

import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.ImageLoader;

import tr.ixvoza.app.listeners.ItemClickListener;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.infos.EpgInfo;

public class WatchAgainDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Sections in display order. Every map must hold a list under "items", or counting and lookup
     * fail with an exception.
     */
    private List<Map<String, Object>> sections;

    private ItemClickListener<EpgInfo> clickListener;

    public WatchAgainDetailAdapter(List<Map<String, Object>> sections)
    {
        this.sections = sections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // Type 0 is a section header and type 1 is a programme row, matching getItemViewType.
        if (viewType == 0)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_watch_again_detail, parent, false);
            holder = new ViewHolderHeader(view);
        }
        else if (viewType == 1)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_watch_again_detail_item, parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == 0)
        {
            ViewHolderHeader holderHeader = (ViewHolderHeader) holder;

            // At a header position getItem returns the whole section map, so the title is read
            // from its "header" key.
            Map<String, Object> sections = (Map<String, Object>) getItem(position);
            String title = (String) sections.get("header");

            holderHeader.textViewTitle.setText(title);
        }
        else if (holder.getItemViewType() == 1)
        {
            final ViewHolder holderItem = (ViewHolder) holder;
            final EpgInfo epg = (EpgInfo) getItem(position);

            ImageLoader.forContext(holderItem.imageViewPoster.getContext()).setUrl(epg.getThumbnail()).load(holderItem.imageViewPoster);
            holderItem.textViewTitle.setText(epg.getTitle());

            try
            {
                // Parses the start value in year-month-day hour:minute form and shows only the
                // hours and minutes. If parsing fails, the exception is reported and the time view
                // keeps whatever text it had before.
                holderItem.textViewTime.setText(DateUtils2.reformatDate(epg.getStartDate(), "yyyy-MM-dd HH:mm", "HH:mm"));
            }
            catch (ParseException e)
            {
                CrashHandler.reportException(e);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clickListener != null)
                    {
                        // Passes the programme captured at bind time together with the position
                        // read at tap time.
                        clickListener.onItemClick(holderItem.itemView, holderItem.getAdapterPosition(), epg);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        super.getItemViewType(position);

        if (isHeaderPosition(position))
        {
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemCount()
    {
        return countAllItems();
    }

    public void setItems(List<Map<String, Object>> sections)
    {
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // adapter. The section maps and their item lists are still shared.
        this.sections = new ArrayList<>(sections);
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener<EpgInfo> clickListener)
    {
        this.clickListener = clickListener;
    }

    // Walks the sections as one flat list: each header followed by its items.
    private Object getItem(int position)
    {
        // cnt is the flat position of the next row and goes up once for the header and once for
        // each item; the first row whose count matches is returned. For section A with two items
        // and section B with one, positions 0 and 3 return maps A and B, positions 1 and 2 return
        // A's items, and position 4 returns B's item. Positions past the end return null.
        int cnt = 0;
        for (int sections = 0; sections < this.sections.size(); sections++)
        {
            if (cnt++ == position)
            {
                return this.sections.get(sections);
            }

            int itemsSize = ((List) this.sections.get(sections).get("items")).size();
            for (int i = 0; i < itemsSize; i++)
            {
                if (cnt++ == position)
                {
                    return ((List) this.sections.get(sections).get("items")).get(i);
                }
            }
        }

        return null;
    }

    private int countAllItems()
    {
        // Starts with one header row per section and adds each section's item count. For the
        // example above that is 2 + 3 = 5.
        int cnt = this.sections.size();

        for (Map<String, Object> section : this.sections)
        {
            cnt += ((List) section.get("items")).size();
        }

        return cnt;
    }

    private boolean isHeaderPosition(int position)
    {
        // Uses the same walk as getItem, so the header positions here are exactly those where
        // getItem returns a section map. Positions past the end count as programme rows.
        int cnt = 0;
        for (int sections = 0; sections < this.sections.size(); sections++)
        {
            if (cnt++ == position)
            {
                return true;
            }

            int itemsSize = ((List) this.sections.get(sections).get("items")).size();
            for (int i = 0; i < itemsSize; i++)
            {
                if (cnt++ == position)
                {
                    return false;
                }
            }
        }

        return false;
    }

    protected static class ViewHolderHeader extends RecyclerView.ViewHolder
    {
        @BindView(R.id.text_view_watch_again_detail_title)
        VodafoneTVTextView textViewTitle;

        public ViewHolderHeader(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.image_view_watch_again_detail_item_poster)
        AppCompatImageView imageViewPoster;

        @BindView(R.id.text_view_watch_again_detail_item_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.text_view_watch_again_detail_item_time)
        VodafoneTVTextView textViewTime;

        public ViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
