/*
 * Finds the title text view and the poster image view in a trailer row and assigns them to a
 * VodContentDetailFilmAdapter.ViewHolder. unbind nulls both fields and throws if it is called
 * twice.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodContentDetailFilmAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind, which is how a repeat call is detected.
   */
  private VodContentDetailFilmAdapter.ViewHolder target;

  public VodContentDetailFilmAdapter$ViewHolder_ViewBinding(
      VodContentDetailFilmAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws at construction if either id is missing from the layout or the view has the wrong
    // type.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_film_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_film_poster, "field 'imageViewPoster'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    VodContentDetailFilmAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.imageViewPoster = null;
  }
}
