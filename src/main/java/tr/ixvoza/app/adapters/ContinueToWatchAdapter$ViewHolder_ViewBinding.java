/*
 * Attaches a ContinueToWatchAdapter.ViewHolder to its nested RecyclerView and its section-name
 * text view, looked up by id under source. unbind nulls both fields and the target, and a repeated
 * unbind throws IllegalStateException.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ContinueToWatchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContinueToWatchAdapter.ViewHolder target;

  public ContinueToWatchAdapter$ViewHolder_ViewBinding(ContinueToWatchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Fails with an exception naming recyclerView if the id is absent or the view is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_continue_to_watch_item, "field 'recyclerView'", RecyclerView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_continue_to_watch_name, "field 'textViewName'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    ContinueToWatchAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.textViewName = null;
  }
}
