/*
 * Binds the grid's RecyclerView into a VodContentFragment field through Butter Knife and clears it
 * on unbind; unbind follows construction once, and a second call throws.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class VodContentFragment_ViewBinding implements Unbinder {
  private VodContentFragment target;

  public VodContentFragment_ViewBinding(VodContentFragment target, View source) {
    this.target = target;

    // Required lookup: a layout without this id, or with another view type under it, throws here.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_vod_content, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VodContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
