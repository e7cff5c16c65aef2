/*
 * Attaches a DeviceManagementAdapter.ViewHolder to the device-name text, the date text and the
 * exit button of its row. The views are found by id under source. unbind clears all three fields
 * and the target.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class DeviceManagementAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceManagementAdapter.ViewHolder target;

  public DeviceManagementAdapter$ViewHolder_ViewBinding(DeviceManagementAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws with a message naming textViewTitle if the id is missing or the view is not a
    // VodafoneTVTextView.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.device_name_text_view, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.device_date_text_view, "field 'textViewDate'", VodafoneTVTextView.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.device_exit_button, "field 'buttonCancel'", VodafoneTVButton.class);
  }

  @Override
  public void unbind() {
    DeviceManagementAdapter.ViewHolder target = this.target;
    // Rejects a second unbind, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewDate = null;
    target.buttonCancel = null;
  }
}
