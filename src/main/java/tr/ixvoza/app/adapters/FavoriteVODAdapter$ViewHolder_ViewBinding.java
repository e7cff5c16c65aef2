/*
 * Connects a favorite-VOD row holder's header text view and nested RecyclerView fields to views
 * found by id in the row's view, and clears those fields again on unbind. Each binding object can
 * be unbound only once.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class FavoriteVODAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoriteVODAdapter.ViewHolder target;

  public FavoriteVODAdapter$ViewHolder_ViewBinding(FavoriteVODAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is absent or the view has another type, and
    // names the field in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_favorite_vod_item, "field 'recyclerView'", RecyclerView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_favorite_vod_name, "field 'textViewName'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    FavoriteVODAdapter.ViewHolder target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.textViewName = null;
  }
}
