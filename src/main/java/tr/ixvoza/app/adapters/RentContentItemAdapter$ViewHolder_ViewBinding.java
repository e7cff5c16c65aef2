/*
 * Connects a RentContentItemAdapter.ViewHolder to its layout by finding the poster image and the
 * title and category text views in the row view. Each lookup names the field it fills, so the
 * error raised for a missing or mistyped view can identify it. unbind releases all three
 * references.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class RentContentItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RentContentItemAdapter.ViewHolder target;

  @UiThread
  public RentContentItemAdapter$ViewHolder_ViewBinding(RentContentItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_rent_content_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_rent_content_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.text_view_rent_content_item_category, "field 'textViewCategory'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    RentContentItemAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because the first call sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTitle = null;
    target.textViewCategory = null;
  }
}
