/*
 * Connects UserAgreementsActivity to its inflated layout. The constructor resolves the seven view
 * fields by id and wires the toolbar back control to toolbarBackTapped. The back control's view is
 * kept in a field because unbind needs it to remove the listener. unbind clears every view field
 * in the activity and the target, and it may run only once.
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
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class UserAgreementsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null value marks the binding as already undone.
     */
    private UserAgreementsActivity target;

    /**
     * Kept only so unbind can reach the back control and remove its listener, since the activity
     * has no field for it.
     */
    private View viewToolbarBack;

    public UserAgreementsActivity_ViewBinding(final UserAgreementsActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType throws if the id is absent from source or the view has
        // another type, so a layout missing one of these ids fails during binding.
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
        // The holder id fills linearLayoutUserAgreements, which setupViews passes to ViewStyler
        // together with the background image.
        target.linearLayoutUserAgreements = Utils.findRequiredViewAsType(source, R.id.linear_layout_user_agreements_holder, "field 'linearLayoutUserAgreements'", LinearLayout.class);
        target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
        target.textViewUserAgreementsTitle = Utils.findRequiredViewAsType(source, R.id.text_view_user_agreements_title, "field 'textViewUserAgreementsTitle'", AppCompatTextView.class);
        target.textViewUserAgreements = Utils.findRequiredViewAsType(source, R.id.text_view_user_agreements_description, "field 'textViewUserAgreements'", AppCompatTextView.class);
        target.relativeLayoutSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutSearch'", RelativeLayout.class);
        // The back control is only a click target here, so it is found as a plain view and never
        // cast.
        view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "method 'toolbarBackTapped'");
        viewToolbarBack = view;
        // The debouncing listener ignores a repeat tap that arrives before the first has been
        // handled, so a quick double tap calls toolbarBackTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toolbarBackTapped();
            }
        });
    }

    @Override
    public void unbind() {
        UserAgreementsActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewToolbarTitle = null;
        target.imageViewBackgroundGirl = null;
        target.linearLayoutUserAgreements = null;
        target.relativeLayoutToolbarHolder = null;
        target.textViewUserAgreementsTitle = null;
        target.textViewUserAgreements = null;
        target.relativeLayoutSearch = null;

        // Removing the listener drops the view's reference to the anonymous listener, which holds
        // the activity through target.
        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
    }
}
