/*
 * Shows a list of menu entries in a RecyclerView, one row per entry, with a translated title, an
 * optional icon, an arrow whose image and rotation depend on the entry's menu type and the
 * adapter's flags, and a notification badge for types 7 and 8. The constructor and updateMenu copy
 * the entries into a private list, and updateMenu also resets the indent flags and asks for every
 * row to be redrawn. onBindViewHolder reads those flags plus the shared session and MainActivity
 * static state, and hands clicks to the listener set by setOnItemClickListener.
 */
package tr.ixvoza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.infos.MenuInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class LeftMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Private copy of the entries, replaced as a whole by the constructor and updateMenu, so later
     * edits to the caller's list do not show.
     */
    private List<MenuInfo> menuItems;
    /**
     * True hides the arrows for types 7, 8 and 2, and instead enables the downward arrow for type
     * 9.
     */
    private boolean hideArrows = false;
    private boolean indentChildren = false;
    /**
     * Set only by updateMenu from its loggedIn argument, so after the constructor alone it stays
     * false.
     */
    private boolean indentGroups = false;

    private ItemSelectListener onItemClickListener;

    public LeftMenuAdapter(List<MenuInfo> menuItems, boolean hideArrows, boolean indentChildren) {
        this.menuItems = new ArrayList<>(menuItems);
        this.hideArrows = hideArrows;
        this.indentChildren = indentChildren;
    }

    private MenuInfo getMenuItem(int position) {
        return this.menuItems.get(position);
    }

    /**
     * Returns false for every position, so getItemViewType yields 1 and each row uses the item
     * layout.
     */
    private boolean isSectionHeader(int position) {
        return false;
    }

    private int identityPosition(int position) {
        return position;
    }


    /**
     * Sets indentChildren from isRootItem and indentGroups from loggedIn before redrawing, so
     * every rebound row sees the new list and both new flags together.
     */
    public void updateMenu(List<MenuInfo> menuInfos, boolean isRootItem, boolean loggedIn, boolean shouldCallBacks) {
        this.menuItems = new ArrayList<>(menuInfos);
        this.indentChildren = isRootItem;
        this.indentGroups = loggedIn;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemSelectListener listener) {
        this.onItemClickListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_left_menu, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_menu, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.setIsRecyclable(false);
            MenuInfo menuInfo = getMenuItem(position);

            // The badge starts hidden on each bind; only the type 7 and 8 branch below can show it
            // again.
            viewHolder.relativeLayoutMenuRowNotifications.setVisibility(View.INVISIBLE);

            viewHolder.textViewTitle.setText(Translator.translate(menuInfo.getName()));

            // An image id of 0 means no icon; setImageResource(0) clears any icon from an earlier
            // bind of this view.
            if (menuInfo.getImage() != 0) {
                viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), menuInfo.getImage()));
            } else {
                viewHolder.imageView.setImageResource(0);
            }

            AppLogger.verbose("Tester", "");
            // Types 7 and 8 get the red right arrow unless arrows are hidden; other types have the
            // image cleared here, though the indent and type 2 or 9 steps below may set it again.
            if (!hideArrows && (menuInfo.getMenuType() == 8 || menuInfo.getMenuType() == 7)) {
                viewHolder.rightArrowImageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), R.drawable.icon_right_arrow_red));
            } else {
                viewHolder.rightArrowImageView.setImageResource(0);
            }

            // Types above 99 count as children: if either indent flag is set they get a left
            // margin of 40 and the red arrow even when hideArrows is true, so type 100 with
            // indentGroups true is indented; every other row gets margin 10.
            if (indentGroups && menuInfo.getMenuType() > 99) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.textViewTitle.getLayoutParams();
                layoutParams.setMargins(40, 0, 0, 0);
                viewHolder.textViewTitle.setLayoutParams(layoutParams);

                viewHolder.rightArrowImageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), R.drawable.icon_right_arrow_red));
            } else if (indentChildren && menuInfo.getMenuType() > 99) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.textViewTitle.getLayoutParams();
                layoutParams.setMargins(40, 0, 0, 0);
                viewHolder.textViewTitle.setLayoutParams(layoutParams);

                viewHolder.rightArrowImageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), R.drawable.icon_right_arrow_red));
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.textViewTitle.getLayoutParams();
                layoutParams.setMargins(10, 0, 0, 0);
                viewHolder.textViewTitle.setLayoutParams(layoutParams);


                viewHolder.rightArrowImageView.setVisibility(View.VISIBLE);
            }

            // Expandable rows point their arrow downwards
            if (!hideArrows && menuInfo.getMenuType() == 2) {
                viewHolder.rightArrowImageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), R.drawable.icon_right_arrow_red));
                viewHolder.rightArrowImageView.setRotation(90.0f);
            } else if (hideArrows && menuInfo.getMenuType() == 9) {
                viewHolder.rightArrowImageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), R.drawable.icon_right_arrow_red));
                viewHolder.rightArrowImageView.setRotation(90.0f);
            } else {
                // Rotation is reset to 0 so an arrow set above points right instead of keeping a
                // 90 rotation from an earlier bind of the same view.
                viewHolder.rightArrowImageView.setRotation(0.0f);

            }
            // The badge views of the most recently bound type 7 or 8 row are published to
            // MainActivity's static fields, so code there can update the count later; binding
            // another such row overwrites them.
            if (menuInfo.getMenuType() == 7 || menuInfo.getMenuType() == 8) {

                MainActivity.notificationBadgeText = viewHolder.textViewNotificationCount;
                MainActivity.notificationBadgeLayout = viewHolder.relativeLayoutMenuRowNotifications;
                // The badge shows only with a positive count while the session is not logged in;
                // counts above 9 are capped, so 14 displays as "9".
                if ((MainActivity.currentNotificationCount) > 0 && !AppSession.getInstance().loggedIn)
                {
                    viewHolder.relativeLayoutMenuRowNotifications.setVisibility(View.VISIBLE);
                    int currentNotifications =MainActivity.currentNotificationCount;
                    if(currentNotifications>9) currentNotifications = 9;
                    viewHolder.textViewNotificationCount.setText(currentNotifications+"");
                } else
                    viewHolder.relativeLayoutMenuRowNotifications.setVisibility(View.INVISIBLE);
            }
            // A new listener replaces the old one on each bind; it reads the adapter position at
            // click time and passes null as the item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LeftMenuAdapter.this.onItemClickListener != null) {
                        ItemSelectListener itemSelectListener = LeftMenuAdapter.this.onItemClickListener;
                        View view2 = viewHolder.itemView;
                        int itemAdapterPosition = viewHolder.getAdapterPosition();
                        LeftMenuAdapter.this.identityPosition(itemAdapterPosition);
                        itemSelectListener.onItemSelect(view2, itemAdapterPosition, null);
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Position 6 when logged out, or 5 when logged in, gets the "TV" label; any other
            // position gets the other label.
            if (!AppSession.getInstance().loggedIn) {
                headerViewHolder.textViewHeader.setText(Translator.translate(position == 6 ? "TV" : "SEÇ İZLE"));
            } else {
                headerViewHolder.textViewHeader.setText(Translator.translate(position == 5 ? "TV" : "SEÇ İZLE"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.menuItems.size();
    }

    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_left_menu_header)
        VodafoneTVTextView textViewHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds one item row's views; ButterKnife.bind fills the annotated fields in the constructor,
     * before onBindViewHolder uses them.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_left_menu_image)
        AppCompatImageView imageView;

        @BindView(R.id.text_view_left_menu_title)
        VodafoneTVTextView textViewTitle;

        @BindView(R.id.text_view_menu_row_notifications)
        VodafoneTVTextView textViewNotificationCount;

        @BindView(R.id.relative_layout_menu_row_notifications)
        RelativeLayout relativeLayoutMenuRowNotifications;

        @BindView(R.id.image_view_left_menu_right_arrow_image)
        AppCompatImageView rightArrowImageView;

        @BindView(R.id.switch_menu_row)
        Switch switchMenuRow;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
