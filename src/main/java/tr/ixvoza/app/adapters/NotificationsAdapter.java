package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.infos.NotificationInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

/**
 * Shows a notification's title, body and date, with a marker on unread ones.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private List<NotificationInfo> notifications;
    private ItemSelectListener<NotificationInfo> onItemClickListener;


    /**
     * The caller's list is kept as is, not copied, and may be null; getItemCount then reports 0.
     */
    public NotificationsAdapter(List<NotificationInfo> notifications) {
        this.notifications = notifications;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_notifications, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Copies the list and redraws all rows. A null argument throws from the ArrayList constructor.
     */
    public void setNotifications(List<NotificationInfo> notifications) {
        this.notifications = new ArrayList<>(notifications);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemSelectListener<NotificationInfo> itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        if (notifications == null) return 0;
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final NotificationInfo notification = notifications.get(position);

        viewHolder.textViewTitle.setText(notification.getTitle());
        viewHolder.textViewBody.setText(notification.getBody());
        viewHolder.textViewDate.setText(notification.getDate());

        // Unread rows show the indicator. Read rows use INVISIBLE rather than GONE, so the row
        // layout keeps the same size.
        if(!notification.getIsRead()){
            viewHolder.relativeLayoutNotificationRowInicator.setVisibility(View.VISIBLE);
        }else{
            viewHolder.relativeLayoutNotificationRowInicator.setVisibility(View.INVISIBLE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The item is looked up by the position at click time, so the listener gets
                    // whatever item is at that position now.
                    onItemClickListener.onItemSelect(viewHolder.itemView, viewHolder.getAdapterPosition(), notifications.get(viewHolder.getAdapterPosition()));
                }
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_notification_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.text_view_notification_body)
        VodafoneTVTextView textViewBody;

        @BindView(R.id.text_view_notification_date)
        VodafoneTVTextView textViewDate;

        @BindView(R.id.relative_layout_notification_row_indicator)
        RelativeLayout relativeLayoutNotificationRowInicator;

        public ViewHolder(View v) {
            super(v);

            ButterKnife.bind(this, v);
        }
    }
}
