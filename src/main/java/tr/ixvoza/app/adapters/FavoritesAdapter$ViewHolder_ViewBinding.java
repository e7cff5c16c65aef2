/*
 * Connects a favorite-channel holder's logo, icon and name fields to views found by id, and sets
 * them back to null on unbind. The binding can be released only once.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class FavoritesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoritesAdapter.ViewHolder target;

  public FavoritesAdapter$ViewHolder_ViewBinding(FavoritesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view is not of the requested
    // class.
    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_favorites_logo, "field 'imageViewLogo'", AppCompatImageView.class);
    target.imageViewIcon = Utils.findRequiredViewAsType(source, R.id.image_view_favorites_icon, "field 'imageViewIcon'", AppCompatImageView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_favorites_name, "field 'textViewName'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    FavoritesAdapter.ViewHolder target = this.target;
    // target is nulled below, so calling unbind again throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewLogo = null;
    target.imageViewIcon = null;
    target.textViewName = null;
  }
}
