/*
 * Binds a FavoritesFragment to its inflated layout by finding the empty-state holder, the list and
 * the empty-message text view and storing each in the fragment's field; no click handlers are
 * attached. unbind nulls the target before clearing the three fields, so a second call throws
 * IllegalStateException.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  public FavoritesFragment_ViewBinding(FavoritesFragment target, View source) {
    this.target = target;

    target.relativeLayoutEmptyHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_favorites_empty_holder, "field 'relativeLayoutEmptyHolder'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_favorites, "field 'recyclerView'", RecyclerView.class);
    // The empty-message view is cast to the custom text view type declared on the fragment's
    // field.
    target.textViewFavoritesEmpty = Utils.findRequiredViewAsType(source, R.id.text_view_favorites_empty, "field 'textViewFavoritesEmpty'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    FavoritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutEmptyHolder = null;
    target.recyclerView = null;
    target.textViewFavoritesEmpty = null;
  }
}
