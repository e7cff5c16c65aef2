/*
 * Connects RentContentFragment to its layout by assigning its list view, which must exist with the
 * RecyclerView type, and clears that field again on unbind. A second unbind throws.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class RentContentFragment_ViewBinding implements Unbinder {
  private RentContentFragment target;

  public RentContentFragment_ViewBinding(RentContentFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_rent_content, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RentContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
