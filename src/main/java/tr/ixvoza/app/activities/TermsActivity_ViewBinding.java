/*
 * Connects TermsActivity to its inflated layout. The constructor resolves the nine view fields by
 * id and wires the toolbar back control to toolbarBackTapped, the agree button to agreeTapped and
 * the disagree button to disagreeTapped. The three clickable views are kept in fields because
 * unbind needs them to remove their listeners. unbind also clears every view field in the activity
 * and the target, and it may run only once.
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

public class TermsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null value marks the binding as already undone.
     */
    private TermsActivity target;

    private View viewToolbarBack;

    private View viewTermsAgree;

    private View viewTermsDisagree;

    public TermsActivity_ViewBinding(final TermsActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType throws if the id is absent from source or the view has
        // another type, and the description string names the field in the error.
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.imageViewToolbarMenu = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_menu, "field 'imageViewToolbarMenu'", AppCompatImageView.class);
        target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
        // The terms holder id fills linearLayoutUserAgreements, the field that setupViews passes
        // to ViewStyler.
        target.linearLayoutUserAgreements = Utils.findRequiredViewAsType(source, R.id.linear_layout_terms_holder, "field 'linearLayoutUserAgreements'", LinearLayout.class);
        target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
        target.textViewTermsTitle = Utils.findRequiredViewAsType(source, R.id.text_view_terms_title, "field 'textViewTermsTitle'", AppCompatTextView.class);
        target.textViewTerms = Utils.findRequiredViewAsType(source, R.id.text_view_terms_description, "field 'textViewTerms'", AppCompatTextView.class);
        target.relativeLayoutSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutSearch'", RelativeLayout.class);
        target.imageViewToolbarLogo = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_logo, "field 'imageViewToolbarLogo'", AppCompatImageView.class);
        // The back control has no field in TermsActivity, so it is only found as a view and never
        // cast.
        view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "method 'toolbarBackTapped'");
        viewToolbarBack = view;
        // The debouncing listener ignores a repeat tap that arrives before the first has been
        // handled, which keeps a quick double tap from sending the decline request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toolbarBackTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_terms_agree, "method 'agreeTapped'");
        viewTermsAgree = view;
        // Agree starts ApproveDataUsageActivity, and debouncing keeps a quick double tap from
        // starting it twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.agreeTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_terms_disagree, "method 'disagreeTapped'");
        viewTermsDisagree = view;
        // Disagree runs the same decline-and-logout path as the toolbar back control.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.disagreeTapped();
            }
        });
    }

    @Override
    public void unbind() {
        TermsActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewToolbarTitle = null;
        target.imageViewToolbarMenu = null;
        target.imageViewBackgroundGirl = null;
        target.linearLayoutUserAgreements = null;
        target.relativeLayoutToolbarHolder = null;
        target.textViewTermsTitle = null;
        target.textViewTerms = null;
        target.relativeLayoutSearch = null;
        target.imageViewToolbarLogo = null;

        // Each clickable view loses its listener, so the views no longer reference the anonymous
        // listeners that hold the activity.
        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
        viewTermsAgree.setOnClickListener(null);
        viewTermsAgree = null;
        viewTermsDisagree.setOnClickListener(null);
        viewTermsDisagree = null;
    }
}
