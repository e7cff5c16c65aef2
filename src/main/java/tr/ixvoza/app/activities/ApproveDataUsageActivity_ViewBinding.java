/*
 * Connects ApproveDataUsageActivity's annotated fields and click handlers to the views of an
 * inflated layout, and undoes it on unbind. The constructor looks up each id under source and
 * attaches debouncing click listeners that call agreeTapped and toolbarBackTapped. unbind nulls
 * every bound field and detaches both listeners, and may run only once.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ApproveDataUsageActivity_ViewBinding implements Unbinder
{
    /**
     * A null value marks the bindings as already cleared.
     */
    private ApproveDataUsageActivity target;

    /**
     * Kept only so unbind can detach the click listeners.
     */
    private View agreeButtonView;
    private View toolbarBackView;

    public ApproveDataUsageActivity_ViewBinding(final ApproveDataUsageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has another type; the description string names the field in that message.
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.imageViewToolbarMenu = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_menu, "field 'imageViewToolbarMenu'", AppCompatImageView.class);
        target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
        target.linearLayoutUserAgreements = Utils.findRequiredViewAsType(source, R.id.linear_layout_data_usage_holder, "field 'linearLayoutUserAgreements'", LinearLayout.class);
        target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
        target.textViewDataUsageTitle = Utils.findRequiredViewAsType(source, R.id.text_view_data_usage_title, "field 'textViewDataUsageTitle'", AppCompatTextView.class);
        target.textViewDataUsage = Utils.findRequiredViewAsType(source, R.id.text_view_data_usage_description, "field 'textViewDataUsage'", AppCompatTextView.class);
        target.relativeLayoutSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutSearch'", RelativeLayout.class);
        target.imageViewToolbarLogo = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_logo, "field 'imageViewToolbarLogo'", AppCompatImageView.class);
        // One lookup serves both the field and the click binding, so the cast to VodafoneTVButton
        // is a separate step.
        view = Utils.findRequiredView(source, R.id.button_data_usage_agree, "field 'buttonDataUsageAgree' and method 'agreeTapped'");
        target.buttonDataUsageAgree = Utils.castView(view, R.id.button_data_usage_agree, "field 'buttonDataUsageAgree'", VodafoneTVButton.class);
        agreeButtonView = view;
        // DebouncingOnClickListener shares one enabled flag across all such listeners and
        // re-enables it through a post to the main thread, so a quick double tap calls agreeTapped
        // once and sends a single approval request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.agreeTapped();
            }
        });
        // The back control is bound only for its click, so no activity field receives it.
        view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "method 'toolbarBackTapped'");
        toolbarBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.toolbarBackTapped();
            }
        });
    }

    @Override public void unbind() {
        ApproveDataUsageActivity target = this.target;
        // A second unbind throws instead of failing later on the already-null listener views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewToolbarTitle = null;
        target.imageViewToolbarMenu = null;
        target.imageViewBackgroundGirl = null;
        target.linearLayoutUserAgreements = null;
        target.relativeLayoutToolbarHolder = null;
        target.textViewDataUsageTitle = null;
        target.textViewDataUsage = null;
        target.relativeLayoutSearch = null;
        target.imageViewToolbarLogo = null;
        target.buttonDataUsageAgree = null;

        // Detaching the listeners stops the views from keeping the activity reachable through the
        // click handlers.
        agreeButtonView.setOnClickListener(null);
        agreeButtonView = null;
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
    }
}
