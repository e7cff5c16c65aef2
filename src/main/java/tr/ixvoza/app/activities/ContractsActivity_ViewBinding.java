/*
 * Connects the activity's toolbar and tab views to its fields and wires the back area to
 * toolbarBackTapped; unbind clears them again. Each required lookup fails with the given field
 * description when the view is missing from the layout.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ContractsActivity_ViewBinding implements Unbinder {
    private ContractsActivity target;

    /**
     * Kept so unbind can remove the click listener later.
     */
    private View viewToolbarBack;

    @UiThread
    public ContractsActivity_ViewBinding(final ContractsActivity target, View source) {
        this.target = target;

        View view;
        target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_logo, "field 'imageViewLogo'", AppCompatImageView.class);
        target.imageViewToolbarMenu = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_menu, "field 'imageViewToolbarMenu'", AppCompatImageView.class);
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.relativeLayoutToolbarSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutToolbarSearch'", RelativeLayout.class);
        target.tablayout = Utils.findRequiredViewAsType(source, R.id.contracts_tablayout, "field 'tablayout'", TabLayout.class);

        view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "method 'toolbarBackTapped'");
        viewToolbarBack = view;
        // Repeated taps in quick succession are dropped, so only one back action runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.toolbarBackTapped();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractsActivity target = this.target;
        // A second unbind throws, since the first call clears target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewLogo = null;
        target.imageViewToolbarMenu = null;
        target.textViewToolbarTitle = null;
        target.relativeLayoutToolbarSearch = null;
        target.tablayout = null;

        // Removing the listener drops its reference to the activity.
        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
    }
}
