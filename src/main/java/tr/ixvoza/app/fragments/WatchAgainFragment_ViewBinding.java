/*
 * Fills WatchAgainFragment's recyclerView from the inflated layout through Butter Knife and nulls
 * it on unbind; a second unbind throws because target is cleared first.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class WatchAgainFragment_ViewBinding implements Unbinder {
  private WatchAgainFragment target;

  public WatchAgainFragment_ViewBinding(WatchAgainFragment target, View source) {
    this.target = target;

    // Required lookup: a layout lacking this id, or with another view type under it, throws here.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_watch_again, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WatchAgainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
