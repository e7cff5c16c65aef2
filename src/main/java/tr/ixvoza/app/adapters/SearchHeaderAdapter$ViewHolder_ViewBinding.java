/*
 * Finds the header title, the result count text and the up-arrow image inside a
 * SearchHeaderAdapter.ViewHolder's row view and stores them on the holder. unbind drops those
 * three references and marks the binding as cleared.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class SearchHeaderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchHeaderAdapter.ViewHolder target;

  @UiThread
  public SearchHeaderAdapter$ViewHolder_ViewBinding(SearchHeaderAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails immediately if the id is absent or the view is not of the requested class,
    // and the error message names the field.
    target.textViewHeaderTitle = Utils.findRequiredViewAsType(source, R.id.text_view_search_header_title, "field 'textViewHeaderTitle'", VodafoneTVTextView.class);
    target.textViewHeaderCount = Utils.findRequiredViewAsType(source, R.id.text_view_search_header_count, "field 'textViewHeaderCount'", VodafoneTVTextView.class);
    target.imageViewUp = Utils.findRequiredViewAsType(source, R.id.image_view_search_header_up, "field 'imageViewUp'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    SearchHeaderAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind throw instead of running again.
    this.target = null;

    target.textViewHeaderTitle = null;
    target.textViewHeaderCount = null;
    target.imageViewUp = null;
  }
}
