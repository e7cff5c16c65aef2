/*
 * Connects each of the activity's eight view fields to the view with the matching id under a
 * source view, and sets them back to null on unbind. The constructor fills all eight fields at
 * once. unbind may run only once per instance.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class DeviceManagementActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind. Null marks the bindings as already cleared.
     */
    private DeviceManagementActivity target;

    public DeviceManagementActivity_ViewBinding(DeviceManagementActivity target, View source) {
        this.target = target;

        // Each lookup is required. The quoted text names the field in the error raised when the id
        // is absent or the view has a different type.
        target.continueLayout = Utils.findRequiredViewAsType(source, R.id.linear_layout_toolbar_forward, "field 'continueLayout'", LinearLayout.class);
        target.toolbarMenu = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_menu, "field 'toolbarMenu'", AppCompatImageView.class);
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
        target.relativeLayoutSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutSearch'", RelativeLayout.class);
        target.linearLayoutToolbarBack = Utils.findRequiredViewAsType(source, R.id.linear_layout_toolbar_back, "field 'linearLayoutToolbarBack'", LinearLayout.class);
        target.devicesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_device_management, "field 'devicesRecyclerView'", RecyclerView.class);
        target.imageViewToolbarLogo = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_logo, "field 'imageViewToolbarLogo'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        DeviceManagementActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind hit the exception above.
        this.target = null;

        // Nulling the fields drops the activity's references to the views of its layout.
        target.continueLayout = null;
        target.toolbarMenu = null;
        target.textViewToolbarTitle = null;
        target.relativeLayoutToolbarHolder = null;
        target.relativeLayoutSearch = null;
        target.linearLayoutToolbarBack = null;
        target.devicesRecyclerView = null;
        target.imageViewToolbarLogo = null;
    }
}
