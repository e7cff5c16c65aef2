/*
 * Binds RegistrationConfirmActivity's view fields by layout id and wires three clickable views to
 * the activity's handlers through debouncing listeners, which drop rapid repeat clicks. Lookups
 * throw if a view is missing or has the wrong type, so the constructor needs the inflated content
 * view. It keeps each clicked view so unbind can detach the listeners. unbind nulls the fields and
 * listeners, and a second call throws.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVEditText;

public class RegistrationConfirmActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private RegistrationConfirmActivity target;

  /**
   * These three view references exist only so unbind can remove their click listeners.
   */
  private View viewActivationButton;

  private View viewRedBack;

  private View viewActivationLayout;

  public RegistrationConfirmActivity_ViewBinding(final RegistrationConfirmActivity target,
      View source) {
    this.target = target;

    View view;
    target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
    target.linearLayoutRegistrationConfirmHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_registration_confirm_holder, "field 'linearLayoutRegistrationConfirmHolder'", LinearLayout.class);
    target.editTextActivation = Utils.findRequiredViewAsType(source, R.id.edit_text_registration_confirm_activation, "field 'editTextActivation'", VodafoneTVEditText.class);
    // This view is both a field and a click target, so it is found once generically and then cast.
    // The description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.linear_layout_red_back, "field 'linearLayoutRedBack' and method 'backTapped'");
    target.linearLayoutRedBack = Utils.castView(view, R.id.linear_layout_red_back, "field 'linearLayoutRedBack'", LinearLayout.class);
    viewRedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backTapped();
      }
    });
    target.textViewRedTitle = Utils.findRequiredViewAsType(source, R.id.text_view_layout_red_title, "field 'textViewRedTitle'", AppCompatTextView.class);
    target.imageViewRedLogo = Utils.findRequiredViewAsType(source, R.id.text_view_layout_red_logo, "field 'imageViewRedLogo'", AppCompatImageView.class);
    target.textViewBackTitle = Utils.findRequiredViewAsType(source, R.id.text_view_layout_back_title, "field 'textViewBackTitle'", AppCompatTextView.class);
    // The activation button has a click handler but no field, so it is stored only in
    // viewActivationButton.
    view = Utils.findRequiredView(source, R.id.button_registration_confirm_activation, "method 'activationButtonTapped'");
    viewActivationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.activationButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_registration_confirm_activation, "method 'activationLayoutTapped'");
    viewActivationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.activationLayoutTapped();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationConfirmActivity target = this.target;
    // Clearing target before the other work makes any later unbind call fail fast instead of
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewBackgroundGirl = null;
    target.linearLayoutRegistrationConfirmHolder = null;
    target.editTextActivation = null;
    target.linearLayoutRedBack = null;
    target.textViewRedTitle = null;
    target.imageViewRedLogo = null;
    target.textViewBackTitle = null;

    // Removing the listeners stops these views from calling back into an activity whose fields are
    // already null.
    viewRedBack.setOnClickListener(null);
    viewRedBack = null;
    viewActivationButton.setOnClickListener(null);
    viewActivationButton = null;
    viewActivationLayout.setOnClickListener(null);
    viewActivationLayout = null;
  }
}
