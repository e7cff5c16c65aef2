/*
 * Binds the landing fragment's recycler view from an inflated layout and clears it again on
 * unbind, keeping the fragment as its target until then.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class LandingPageFragment_ViewBinding implements Unbinder {
  private LandingPageFragment target;

  public LandingPageFragment_ViewBinding(LandingPageFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_landing, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LandingPageFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
