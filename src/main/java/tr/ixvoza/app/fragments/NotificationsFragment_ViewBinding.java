/*
 * Looks up the notifications fragment's empty-state holder, recycler view and empty-message text
 * view by id and assigns them to its fields, then sets all three back to null on unbind.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if the id is missing from the layout
    // or the view has another type.
    target.relativeLayoutEmptyHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_notifications_empty_holder, "field 'relativeLayoutEmptyHolder'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_notifications, "field 'recyclerView'", RecyclerView.class);
    target.textViewNotificationsEmpty = Utils.findRequiredViewAsType(source, R.id.text_view_notifications_empty, "field 'textViewNotificationsEmpty'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    NotificationsFragment target = this.target;
    // Checking target before clearing it means a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutEmptyHolder = null;
    target.recyclerView = null;
    target.textViewNotificationsEmpty = null;
  }
}
