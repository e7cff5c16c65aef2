/*
 * Attaches a ChooseAndWatchItemAdapter.ViewHolder to the poster image and the two text views of
 * its card, and detaches it on unbind. Lookups go by id under source. unbind nulls each field and
 * the target, so a later call finds no target.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ChooseAndWatchItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChooseAndWatchItemAdapter.ViewHolder target;

  public ChooseAndWatchItemAdapter$ViewHolder_ViewBinding(ChooseAndWatchItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing under source or the view is not an AppCompatImageView; the error
    // message names the imageViewPoster field.
    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_choose_and_watch_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_choose_and_watch_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.text_view_choose_and_watch_item_category, "field 'textViewCategory'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    ChooseAndWatchItemAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws here, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTitle = null;
    target.textViewCategory = null;
  }
}
