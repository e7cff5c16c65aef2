/*
 * Connects a WatchAgainDetailFragment to its layout. Two recycler views and the right arrow image
 * fill fields. The up and down arrows forward debounced clicks to the abstract handlers, so each
 * call reaches whichever subclass is bound. upView and downView are kept so unbind can detach
 * those listeners; unbind may run only once.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class WatchAgainDetailFragment_ViewBinding implements Unbinder {
  private WatchAgainDetailFragment target;

  /**
   * The up and down views have no fragment field; these references exist only to remove their
   * listeners in unbind.
   */
  private View upView;

  private View downView;

  public WatchAgainDetailFragment_ViewBinding(final WatchAgainDetailFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_watch_again_detail, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewChannel = Utils.findRequiredViewAsType(source, R.id.recycler_view_watch_again_detail_channel, "field 'recyclerViewChannel'", RecyclerView.class);
    target.imageViewRight = Utils.findRequiredViewAsType(source, R.id.image_view_watch_again_detail_right, "field 'imageViewRight'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.image_view_watch_again_detail_up, "method 'upTapped'");
    upView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_watch_again_detail_down, "method 'downTapped'");
    downView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downTapped();
      }
    });
  }

  @Override
  public void unbind() {
    WatchAgainDetailFragment target = this.target;
    // Clearing target first makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.recyclerViewChannel = null;
    target.imageViewRight = null;

    upView.setOnClickListener(null);
    upView = null;
    downView.setOnClickListener(null);
    downView = null;
  }
}
