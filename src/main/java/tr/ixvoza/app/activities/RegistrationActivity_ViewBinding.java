/*
 * Connects RegistrationActivity's annotated fields and tap handlers to its inflated layout.
 * ButterKnife.bind in onCreate builds it, and the constructor resolves each id, assigns the
 * matching activity field and attaches debouncing click listeners that call the activity's
 * handlers. The views that carry listeners are stored here so that unbind can detach them and
 * release every reference to the activity's views.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVEditText;

public class RegistrationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A second unbind sees null and throws instead of clearing again.
   */
  private RegistrationActivity target;

  /**
   * Kept only so unbind can remove the click listeners. Field references live on the activity
   * itself.
   */
  private View viewRedBack;

  private View viewNextStepButton;

  private View viewPhoneLayout;

  private View viewPasswordLayout;

  private View viewUserAgreements;

  public RegistrationActivity_ViewBinding(final RegistrationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the layout lacks the id or the view has
    // another type, so layout mismatches surface when onCreate binds.
    target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
    target.linearLayoutRegistrationHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_registration_holder, "field 'linearLayoutRegistrationHolder'", LinearLayout.class);
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_registration_phone, "field 'editTextPhone'", VodafoneTVEditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_registration_password, "field 'editTextPassword'", VodafoneTVEditText.class);
    target.editTextRePassword = Utils.findRequiredViewAsType(source, R.id.edit_text_registration_re_password, "field 'editTextRePassword'", VodafoneTVEditText.class);
    target.switchTermsOfUse = Utils.findRequiredViewAsType(source, R.id.switch_registration_terms_of_use, "field 'switchTermsOfUse'", SwitchCompat.class);
    // The back row serves as both a field and a click target, so a single lookup feeds the cast
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.linear_layout_red_back, "field 'linearLayoutRedBack' and method 'backTapped'");
    target.linearLayoutRedBack = Utils.castView(view, R.id.linear_layout_red_back, "field 'linearLayoutRedBack'", LinearLayout.class);
    viewRedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
    target.textViewRedTitle = Utils.findRequiredViewAsType(source, R.id.text_view_layout_red_title, "field 'textViewRedTitle'", AppCompatTextView.class);
    target.textViewBackTitle = Utils.findRequiredViewAsType(source, R.id.text_view_layout_back_title, "field 'textViewBackTitle'", AppCompatTextView.class);
    target.imageViewRedLogo = Utils.findRequiredViewAsType(source, R.id.text_view_layout_red_logo, "field 'imageViewRedLogo'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.button_registration_next_step, "method 'nextStepButtonTapped'");
    viewNextStepButton = view;
    // Debouncing drops further taps until the main thread has run once after the previous tap. An
    // instant double tap therefore cannot submit the registration twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStepButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_registration_phone, "method 'phoneLayoutTapped'");
    viewPhoneLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneLayoutTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_registration_password, "method 'passwordLayoutTapped'");
    viewPasswordLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordLayoutTapped();
      }
    });
    // The agreements link is a text view that is bound only for its tap, with no field on the
    // activity.
    view = Utils.findRequiredView(source, R.id.text_view_registration_user_agreements, "method 'userAgreementsTapped'");
    viewUserAgreements = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreementsTapped();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading and nulling target first makes the method one-shot. Fields are nulled, then
    // listeners detached and the stored views dropped.
    RegistrationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewBackgroundGirl = null;
    target.linearLayoutRegistrationHolder = null;
    target.editTextPhone = null;
    target.editTextPassword = null;
    target.editTextRePassword = null;
    target.switchTermsOfUse = null;
    target.linearLayoutRedBack = null;
    target.textViewRedTitle = null;
    target.textViewBackTitle = null;
    target.imageViewRedLogo = null;

    // Every anonymous listener captures the activity. Detaching them keeps the views from holding
    // the activity after unbinding.
    viewRedBack.setOnClickListener(null);
    viewRedBack = null;
    viewNextStepButton.setOnClickListener(null);
    viewNextStepButton = null;
    viewPhoneLayout.setOnClickListener(null);
    viewPhoneLayout = null;
    viewPasswordLayout.setOnClickListener(null);
    viewPasswordLayout = null;
    viewUserAgreements.setOnClickListener(null);
    viewUserAgreements = null;
  }
}
