/*
 * Connects each view field of a SubscriptionPackagesAdapter.ViewHolder to its child in an inflated
 * row, and later detaches them. The constructor takes the holder and the row's root view, looks up
 * thirteen ids, and stores each typed view in the matching package-private holder field. unbind
 * reverses this by nulling the same fields. ButterKnife.bind in the holder's constructor reaches
 * this class by the holder's class name, so the class name, field names and layout ids must stay
 * in step.
 */
package tr.ixvoza.app.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class SubscriptionPackagesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is set in the constructor and cleared by unbind, which uses the null
   * value to detect a second call.
   */
  private SubscriptionPackagesAdapter.ViewHolder target;

  public SubscriptionPackagesAdapter$ViewHolder_ViewBinding(SubscriptionPackagesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class,
    // and the quoted field description names the failing field in that error. Every id listed here
    // must therefore exist in the row layout the adapter inflates.
    target.linearLayoutBackground = Utils.findRequiredViewAsType(source, R.id.linear_layout_subscription_packages_background, "field 'linearLayoutBackground'", LinearLayout.class);
    target.relativeLayoutSuggested = Utils.findRequiredViewAsType(source, R.id.relative_layout_subscription_packages_suggested, "field 'relativeLayoutSuggested'", RelativeLayout.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_subscription_packages_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.text_view_subscription_packages_date, "field 'textViewDate'", VodafoneTVTextView.class);
    target.textViewPeriodAndCurrency = Utils.findRequiredViewAsType(source, R.id.text_view_subscription_packages_period_and_currency, "field 'textViewPeriodAndCurrency'", VodafoneTVTextView.class);
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.text_view_subscription_packages_description, "field 'textViewDescription'", VodafoneTVTextView.class);
    target.textViewGsm = Utils.findRequiredViewAsType(source, R.id.text_view_subscription_packages_gsm, "field 'textViewGsm'", VodafoneTVTextView.class);
    target.textViewPrice = Utils.findRequiredViewAsType(source, R.id.text_view_subscription_packages_price, "field 'textViewPrice'", VodafoneTVTextView.class);
    target.relativeLayoutActivePackage = Utils.findRequiredViewAsType(source, R.id.relative_layout_subscription_packages_active_package, "field 'relativeLayoutActivePackage'", RelativeLayout.class);
    target.buttonPurchase = Utils.findRequiredViewAsType(source, R.id.button_subscription_packages_purchase, "field 'buttonPurchase'", VodafoneTVButton.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.button_subscription_packages_cancel, "field 'buttonCancel'", VodafoneTVButton.class);
    target.relativeLayoutActivePackageView = Utils.findRequiredViewAsType(source, R.id.relative_layout_subscription_packages_active_package_view, "field 'relativeLayoutActivePackageView'", RelativeLayout.class);
    target.activePackage = Utils.findRequiredViewAsType(source, R.id.activePackage, "field 'activePackage'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionPackagesAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently passing, because this.target is cleared on the
    // first call before the fields are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the holder from referencing the row's views. This list must match
    // the assignments in the constructor.
    target.linearLayoutBackground = null;
    target.relativeLayoutSuggested = null;
    target.textViewTitle = null;
    target.textViewDate = null;
    target.textViewPeriodAndCurrency = null;
    target.textViewDescription = null;
    target.textViewGsm = null;
    target.textViewPrice = null;
    target.relativeLayoutActivePackage = null;
    target.buttonPurchase = null;
    target.buttonCancel = null;
    target.relativeLayoutActivePackageView = null;
    target.activePackage = null;
  }
}
