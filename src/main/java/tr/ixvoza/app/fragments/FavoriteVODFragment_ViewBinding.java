/*
 * Binds a FavoriteVODFragment to its inflated layout. The constructor finds the empty-state holder
 * and the list, stores them in the fragment's fields and wires the add button to addFavoriteVOD
 * through a debouncing click listener. unbind clears both fields and detaches the listener.
 * Because the target is nulled first, a second call throws IllegalStateException and never touches
 * released views.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class FavoriteVODFragment_ViewBinding implements Unbinder {
  private FavoriteVODFragment target;

  private View addVodButton;

  public FavoriteVODFragment_ViewBinding(final FavoriteVODFragment target, View source) {
    this.target = target;

    View view;
    target.relativeLayoutEmptyHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_favorite_vod_empty_holder, "field 'relativeLayoutEmptyHolder'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_favorite_vod, "field 'recyclerView'", RecyclerView.class);
    // The description string names the bound method, so the error message points to addFavoriteVOD
    // if the button id is missing.
    view = Utils.findRequiredView(source, R.id.button_favorite_vod_add_vod, "method 'addFavoriteVOD'");
    addVodButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addFavoriteVOD();
      }
    });
  }

  @Override
  public void unbind() {
    FavoriteVODFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutEmptyHolder = null;
    target.recyclerView = null;

    addVodButton.setOnClickListener(null);
    addVodButton = null;
  }
}
