/*
 * Connects SubscriptionPackagesActivity to its inflated layout. The constructor looks up the four
 * toolbar views by id, stores them in the activity's fields, and wires the back control to
 * toolbarBackTapped. unbind undoes all of this, and the back control's view is kept so its
 * listener can be removed then.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class SubscriptionPackagesActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null target means the binding has already been undone.
     */
    private SubscriptionPackagesActivity target;

    private View viewToolbarBack;

    public SubscriptionPackagesActivity_ViewBinding(final SubscriptionPackagesActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from source or the view has another type, so a
        // layout change fails here instead of leaving a null field.
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
        target.relativeLayoutSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutSearch'", RelativeLayout.class);
        // One view serves both a field and a click method, so it is found once and then cast to
        // LinearLayout.
        view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "field 'linearLayoutToolbarBack' and method 'toolbarBackTapped'");
        target.linearLayoutToolbarBack = Utils.castView(view, R.id.linear_layout_toolbar_back, "field 'linearLayoutToolbarBack'", LinearLayout.class);
        viewToolbarBack = view;
        // The debouncing listener ignores a repeat tap that arrives before the first has been
        // handled, so a quick double tap does not call onBackPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toolbarBackTapped();
            }
        });
    }

    @Override
    public void unbind() {
        SubscriptionPackagesActivity target = this.target;
        // A second call throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewToolbarTitle = null;
        target.relativeLayoutToolbarHolder = null;
        target.relativeLayoutSearch = null;
        target.linearLayoutToolbarBack = null;

        // Removing the listener drops the view's reference to the anonymous listener, which holds
        // the activity through target.
        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
    }
}
