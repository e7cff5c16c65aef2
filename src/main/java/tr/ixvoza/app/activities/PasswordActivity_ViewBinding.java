/*
 * Connects PasswordActivity's annotated fields and tap handlers to the inflated layout.
 * ButterKnife.bind in onCreate builds it with the activity's content view, and the constructor
 * looks up each id and assigns the matching field. Clickable views are remembered so that unbind
 * can later detach their listeners and clear every reference. Taps reach the activity's handler
 * methods through debouncing listeners.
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

public class PasswordActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected and rejected.
   */
  private PasswordActivity target;

  /**
   * These view references are kept only so unbind can remove their listeners. The activity's own
   * fields are cleared separately.
   */
  private View viewRedBack;

  private View viewDoneButton;

  private View viewActivationLayout;

  private View viewPasswordLayout;

  private View viewRePasswordLayout;

  public PasswordActivity_ViewBinding(final PasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the layout lacks the id or the view has
    // another type. A renamed or retyped view therefore shows up at bind time, not as a later
    // NullPointerException.
    target.imageViewBackgroundGirl = Utils.findRequiredViewAsType(source, R.id.image_view_layout_red_background_girl, "field 'imageViewBackgroundGirl'", AppCompatImageView.class);
    target.linearLayoutPasswordHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_password_holder, "field 'linearLayoutPasswordHolder'", LinearLayout.class);
    target.editTextActivation = Utils.findRequiredViewAsType(source, R.id.edit_text_password_activation, "field 'editTextActivation'", VodafoneTVEditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password_password, "field 'editTextPassword'", VodafoneTVEditText.class);
    target.editTextRePassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password_re_password, "field 'editTextRePassword'", VodafoneTVEditText.class);
    // The back row is both a field and a click target, so it is found once, cast for the field and
    // reused for the listener.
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
    target.imageViewRedLogo = Utils.findRequiredViewAsType(source, R.id.text_view_layout_red_logo, "field 'imageViewRedLogo'", AppCompatImageView.class);
    target.textViewBackTitle = Utils.findRequiredViewAsType(source, R.id.text_view_layout_back_title, "field 'textViewBackTitle'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.button_password_done, "method 'doneButtonTapped'");
    viewDoneButton = view;
    // The debouncing listener drops further taps until the main thread has run once after the
    // previous tap. This keeps an instant double tap on done from sending two updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_password_activation, "method 'activationLayoutTapped'");
    viewActivationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activationLayoutTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_password_password, "method 'passwordLayoutTapped'");
    viewPasswordLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passwordLayoutTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_layout_password_re_password, "method 'rePasswordLayoutTapped'");
    viewRePasswordLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rePasswordLayoutTapped();
      }
    });
  }

  /**
   * Reading and nulling target first makes the method one-shot. Fields are nulled before listeners
   * are detached, and the view references are dropped last.
   */
  @Override
  public void unbind() {
    PasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewBackgroundGirl = null;
    target.linearLayoutPasswordHolder = null;
    target.editTextActivation = null;
    target.editTextPassword = null;
    target.editTextRePassword = null;
    target.linearLayoutRedBack = null;
    target.textViewRedTitle = null;
    target.imageViewRedLogo = null;
    target.textViewBackTitle = null;

    // Each anonymous listener captures the activity. Removing the listeners keeps the views from
    // holding the activity after unbinding.
    viewRedBack.setOnClickListener(null);
    viewRedBack = null;
    viewDoneButton.setOnClickListener(null);
    viewDoneButton = null;
    viewActivationLayout.setOnClickListener(null);
    viewActivationLayout = null;
    viewPasswordLayout.setOnClickListener(null);
    viewPasswordLayout = null;
    viewRePasswordLayout.setOnClickListener(null);
    viewRePasswordLayout = null;
  }
}
