/*
 * Attaches a ChooseAndWatchAdapter.ViewHolder to the views of its inflated row, and later detaches
 * it. The constructor finds the nested RecyclerView and the two text views by id under source and
 * stores them in the holder's fields. unbind clears those fields and the stored target.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ChooseAndWatchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChooseAndWatchAdapter.ViewHolder target;

  public ChooseAndWatchAdapter$ViewHolder_ViewBinding(ChooseAndWatchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is not under source or the view found is not of the requested
    // class, and the message names the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_choose_and_watch_item, "field 'recyclerView'", RecyclerView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_choose_and_watch_name, "field 'textViewName'", VodafoneTVTextView.class);
    target.textViewAll = Utils.findRequiredViewAsType(source, R.id.text_view_choose_and_watch_all, "field 'textViewAll'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    ChooseAndWatchAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.textViewName = null;
    target.textViewAll = null;
  }
}
