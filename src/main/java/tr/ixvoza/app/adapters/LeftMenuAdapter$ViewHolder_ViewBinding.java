/*
 * Fills the six view fields of a left menu row holder from its inflated layout and nulls them
 * again in unbind. The constructor resolves each field by id and expected type through the
 * library's required-view lookup, which fails if a view is absent or of another type. Unbind
 * clears the target before the fields, so it works once and a repeat call throws instead of
 * touching a released holder.
 */
package tr.ixvoza.app.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class LeftMenuAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LeftMenuAdapter.ViewHolder target;

    /**
     * ButterKnife.bind in the holder's constructor leads here; each quoted string only names the
     * field in the error raised when its view is missing.
     */
    public LeftMenuAdapter$ViewHolder_ViewBinding(LeftMenuAdapter.ViewHolder target, View source) {
        this.target = target;
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_left_menu_image, "field 'imageView'", AppCompatImageView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_left_menu_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        target.textViewNotificationCount = Utils.findRequiredViewAsType(source, R.id.text_view_menu_row_notifications, "field 'textViewNotificationCount'", VodafoneTVTextView.class);
        target.relativeLayoutMenuRowNotifications = Utils.findRequiredViewAsType(source, R.id.relative_layout_menu_row_notifications, "field 'relativeLayoutMenuRowNotifications'", RelativeLayout.class);
        target.rightArrowImageView = Utils.findRequiredViewAsType(source, R.id.image_view_left_menu_right_arrow_image, "field 'rightArrowImageView'", AppCompatImageView.class);
        target.switchMenuRow = Utils.findRequiredViewAsType(source, R.id.switch_menu_row, "field 'switchMenuRow'", Switch.class);
    }

    @Override
    public void unbind() {
        LeftMenuAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolder.imageView = null;
        viewHolder.textViewTitle = null;
        viewHolder.textViewNotificationCount = null;
        viewHolder.relativeLayoutMenuRowNotifications = null;
        viewHolder.rightArrowImageView = null;
        viewHolder.switchMenuRow = null;
    }
}
