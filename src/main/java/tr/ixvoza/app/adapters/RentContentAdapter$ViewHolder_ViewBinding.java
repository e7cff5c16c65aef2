/*
 * Finds a RentContentAdapter.ViewHolder's nested RecyclerView and title text view in the row view
 * and assigns them to the holder. unbind nulls both fields so the holder no longer references
 * those views.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class RentContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RentContentAdapter.ViewHolder target;

  @UiThread
  public RentContentAdapter$ViewHolder_ViewBinding(RentContentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_rent_content_item, "field 'recyclerView'", RecyclerView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_rent_content_name, "field 'textViewName'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    RentContentAdapter.ViewHolder target = this.target;
    // Only the first unbind succeeds; target is cleared before the fields, so any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.textViewName = null;
  }
}
