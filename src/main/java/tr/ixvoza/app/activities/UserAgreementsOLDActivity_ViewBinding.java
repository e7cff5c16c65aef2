/*
 * Wires an inflated UserAgreementsOLDActivity layout to the activity. The constructor looks up
 * eight views by id, stores them in the activity's fields and routes taps on the toolbar back area
 * to toolbarBackTapped. unbind reverses all of this. Construction needs the layout to be in place
 * already, and unbind may run only once because a second call throws.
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

public class UserAgreementsOLDActivity_ViewBinding implements Unbinder {
  private UserAgreementsOLDActivity target;

  private View viewToolbarBack;

  /**
   * Each required lookup throws IllegalStateException if the id is absent from source or the view
   * has another type. The quoted description names the field or method in that error message.
   */
  public UserAgreementsOLDActivity_ViewBinding(final UserAgreementsOLDActivity target,
      View source) {
    this.target = target;

    View view;
    target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
    target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
    target.linearLayoutUserAgreements = Utils.findRequiredViewAsType(source, R.id.linear_layout_user_agreements_holder, "field 'linearLayoutUserAgreements'", LinearLayout.class);
    target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
    target.textViewUserAgreementsTitle = Utils.findRequiredViewAsType(source, R.id.text_view_user_agreements_title, "field 'textViewUserAgreementsTitle'", AppCompatTextView.class);
    target.textViewUserAgreements = Utils.findRequiredViewAsType(source, R.id.text_view_user_agreements_description, "field 'textViewUserAgreements'", AppCompatTextView.class);
    target.relativeLayoutSearch = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutSearch'", RelativeLayout.class);
    target.imageViewToolbarLogo = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_logo, "field 'imageViewToolbarLogo'", AppCompatImageView.class);
    // No activity field receives the back area, so this object keeps its own reference in
    // viewToolbarBack. That reference is what lets unbind detach the listener later.
    view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "method 'toolbarBackTapped'");
    viewToolbarBack = view;
    // The debouncing listener drops a repeat tap that arrives before the previous click has
    // finished being handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toolbarBackTapped();
      }
    });
  }

  @Override
  public void unbind() {
    UserAgreementsOLDActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewToolbarTitle = null;
    target.imageViewBackgroundGirl = null;
    target.linearLayoutUserAgreements = null;
    target.relativeLayoutToolbarHolder = null;
    target.textViewUserAgreementsTitle = null;
    target.textViewUserAgreements = null;
    target.relativeLayoutSearch = null;
    target.imageViewToolbarLogo = null;

    // The listener captured the constructor's target parameter, so clearing this.target alone
    // would leave the activity reachable from the view. Removing the listener breaks that link.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
  }
}
