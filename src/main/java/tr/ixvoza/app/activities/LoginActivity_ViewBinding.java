/*
 * Connects LoginActivity's annotated fields and click methods to the inflated layout. The
 * constructor looks up each view by id, stores it in the activity field and sets a debouncing
 * click listener that calls the matching method. It keeps every clicked view so unbind can detach
 * the listeners later. Calling unbind twice throws.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Held only so unbind can remove the listeners; the login button and the two row layouts have no
   * activity field.
   */
  private View viewRegister;

  private View viewForgotPassword;

  private View viewLogin;

  private View viewPhoneLayout;

  private View viewPasswordLayout;

  /**
   * Must run after setContentView, since findRequiredView fails when an id is missing from source.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The description text goes into the error raised when the view is missing or has the wrong
    // type.
    target.linearLayoutLoginHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_login_holder, "field 'linearLayoutLoginHolder'", LinearLayout.class);
    target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_login_phone, "field 'editTextPhone'", VodafoneTVEditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_login_password, "field 'editTextPassword'", VodafoneTVEditText.class);
    // One lookup serves both the field and the click method; castView checks that it is the
    // expected button type.
    view = Utils.findRequiredView(source, R.id.button_login_register, "field 'buttonRegister' and method 'registerTapped'");
    target.buttonRegister = Utils.castView(view, R.id.button_login_register, "field 'buttonRegister'", VodafoneTVButton.class);
    viewRegister = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not start two
    // screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login_password, "field 'buttonForgotPassword' and method 'passwordButtonTapped'");
    target.buttonForgotPassword = Utils.castView(view, R.id.button_login_password, "field 'buttonForgotPassword'", VodafoneTVButton.class);
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordButtonTapped();
      }
    });
    // Login has a click binding but no field, so only the listener reference is kept.
    view = Utils.findRequiredView(source, R.id.button_login, "method 'loginTapped'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_login_phone, "method 'phoneLayoutTapped'");
    viewPhoneLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneLayoutTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_login_password, "method 'passwordLayoutTapped'");
    viewPasswordLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordLayoutTapped();
      }
    });
  }

  /**
   * Clears the activity's view fields and detaches every listener, so the views stop calling back
   * into it.
   */
  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Setting target to null first makes a second call fail here instead of calling
    // setOnClickListener on views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutLoginHolder = null;
    target.imageViewBackgroundGirl = null;
    target.editTextPhone = null;
    target.editTextPassword = null;
    target.buttonRegister = null;
    target.buttonForgotPassword = null;

    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewPhoneLayout.setOnClickListener(null);
    viewPhoneLayout = null;
    viewPasswordLayout.setOnClickListener(null);
    viewPasswordLayout = null;
  }
}
