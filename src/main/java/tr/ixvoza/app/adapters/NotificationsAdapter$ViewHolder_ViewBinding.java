/*
 * Fills the title, body, date and indicator view fields of a notifications row holder from its
 * layout and releases them in unbind. Each lookup goes by id and expected type and fails if the
 * view is absent or of another type. Unbind clears the target first, so a second call throws
 * instead of nulling the fields twice.
 */
package tr.ixvoza.app.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class NotificationsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NotificationsAdapter.ViewHolder target;

    public NotificationsAdapter$ViewHolder_ViewBinding(NotificationsAdapter.ViewHolder target, View source) {
        this.target = target;
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_notification_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        target.textViewBody = Utils.findRequiredViewAsType(source, R.id.text_view_notification_body, "field 'textViewBody'", VodafoneTVTextView.class);
        target.textViewDate = Utils.findRequiredViewAsType(source, R.id.text_view_notification_date, "field 'textViewDate'", VodafoneTVTextView.class);
        // The quoted field name matches the holder's field as spelled there; it is used only in
        // the error message when the lookup fails.
        target.relativeLayoutNotificationRowInicator = Utils.findRequiredViewAsType(source, R.id.relative_layout_notification_row_indicator, "field 'relativeLayoutNotificationRowInicator'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        NotificationsAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolder.textViewTitle = null;
        viewHolder.textViewBody = null;
        viewHolder.textViewDate = null;
        viewHolder.relativeLayoutNotificationRowInicator = null;
    }
}
