/*
 * Fills WatchTVFragment's recyclerView from the view with id recycler_view_watch_tv, failing when
 * it is absent or of another type. unbind clears that field, and a second unbind throws
 * IllegalStateException.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class WatchTVFragment_ViewBinding implements Unbinder {
  private WatchTVFragment target;

  public WatchTVFragment_ViewBinding(WatchTVFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_watch_tv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WatchTVFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first is what makes a repeated unbind throw.
    this.target = null;

    target.recyclerView = null;
  }
}
