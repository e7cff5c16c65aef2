/*
 * Binds and releases the single logo image view of a ProgramFlowChannelAdapter.ViewHolder: the
 * constructor finds it in the row view and stores it on the holder, and unbind clears that
 * reference once.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class ProgramFlowChannelAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramFlowChannelAdapter.ViewHolder target;

  @UiThread
  public ProgramFlowChannelAdapter$ViewHolder_ViewBinding(ProgramFlowChannelAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_program_flow_channel_logo, "field 'imageViewLogo'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ProgramFlowChannelAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewLogo = null;
  }
}
