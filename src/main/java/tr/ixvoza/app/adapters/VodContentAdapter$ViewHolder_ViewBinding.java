/*
 * Finds the poster image view and the title and category text views inside a list row and assigns
 * them to the fields of a VodContentAdapter.ViewHolder. The constructor does every lookup at once,
 * and unbind nulls the same fields again; unbind works only once per binding.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear this holder; it becomes null after the first unbind.
   */
  private VodContentAdapter.ViewHolder target;

  public VodContentAdapter$ViewHolder_ViewBinding(VodContentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row layout lacks the id or the view has another type.
    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_category, "field 'textViewCategory'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    VodContentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTitle = null;
    target.textViewCategory = null;
  }
}
