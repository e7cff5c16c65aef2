/*
 * Connects a favorite-VOD item holder's poster image, title, pause-time text and progress view
 * fields to views found by id, and clears them on unbind. Unbinding the same binding twice throws.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class FavoriteVODItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoriteVODItemAdapter.ViewHolder target;

  public FavoriteVODItemAdapter$ViewHolder_ViewBinding(FavoriteVODItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_favorite_vod_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_favorite_vod_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewPauseTime = Utils.findRequiredViewAsType(source, R.id.text_view_favorite_vod_item_pause_time, "field 'textViewPauseTime'", VodafoneTVTextView.class);
    // Uses the untyped lookup, so viewProgress may be any View subclass, but the id must still
    // exist.
    target.viewProgress = Utils.findRequiredView(source, R.id.view_favorite_vod_item_progress, "field 'viewProgress'");
  }

  @Override
  public void unbind() {
    FavoriteVODItemAdapter.ViewHolder target = this.target;
    // Guards against a repeated unbind; the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTitle = null;
    target.textViewPauseTime = null;
    target.viewProgress = null;
  }
}
