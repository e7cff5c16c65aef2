/*
 * Connects RemindersFragment to its inflated layout. The constructor looks up the empty holder,
 * the list and the add button, and routes button clicks to addReminder. unbind reverses each of
 * these steps.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class RemindersFragment_ViewBinding implements Unbinder {
  private RemindersFragment target;

  private View viewAddReminder;

  /**
   * The findRequired lookups throw when a view id is missing from the layout or has another type,
   * so a mismatched layout fails as soon as binding starts.
   */
  public RemindersFragment_ViewBinding(final RemindersFragment target, View source) {
    this.target = target;

    View view;
    target.relativeLayoutEmptyHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_reminders_empty_holder, "field 'relativeLayoutEmptyHolder'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_reminders, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_reminders_add_reminder, "method 'addReminder'");
    viewAddReminder = view;
    // The debouncing listener drops repeated clicks that arrive before the current one is handled,
    // so a double tap navigates once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addReminder();
      }
    });
  }

  @Override
  public void unbind() {
    RemindersFragment target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutEmptyHolder = null;
    target.recyclerView = null;

    // Removing the listener stops the button from keeping the fragment reachable after unbind.
    viewAddReminder.setOnClickListener(null);
    viewAddReminder = null;
  }
}
