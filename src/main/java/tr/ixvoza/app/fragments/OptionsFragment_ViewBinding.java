/*
 * Connects OptionsFragment's view fields to the views in its inflated layout, routes three button
 * clicks to its handler methods, and undoes both on unbind. The constructor looks up each required
 * id in source and casts it to the field's type, so a missing id or a wrong type fails while
 * binding, and the error carries the quoted field name. The three clickable views are also kept in
 * this object, so unbind can detach their listeners after the target's fields have been cleared.
 * The expected order is one construction followed by one unbind; a second unbind throws.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class OptionsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind sets it to null, which is how a repeated unbind is detected.
   */
  private OptionsFragment target;

  /**
   * Kept here as well as in the target's field, because unbind nulls the target's fields first and
   * still needs this view to remove its listener.
   */
  private View viewEmailSaveButton;

  private View viewLanguageTurkishButton;

  private View viewLanguageEnglishButton;

  public OptionsFragment_ViewBinding(final OptionsFragment target, View source) {
    this.target = target;

    // Reused for each clickable id: the view is found once, cast into the target field, remembered
    // in this object's own field, then given its listener.
    View view;
    target.linearLayoutHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_options_holder, "field 'linearLayoutHolder'", LinearLayout.class);
    target.linearLayoutSmsHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_options_sms_holder, "field 'linearLayoutSmsHolder'", LinearLayout.class);
    target.linearLayoutLanguageHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_options_language_holder, "field 'linearLayoutLanguageHolder'", LinearLayout.class);
    target.switchCompatSms = Utils.findRequiredViewAsType(source, R.id.switch_compat_options_sms, "field 'switchCompatSms'", SwitchCompat.class);
    target.editTextEMail = Utils.findRequiredViewAsType(source, R.id.edit_text_options_email, "field 'editTextEMail'", VodafoneTVEditText.class);
    target.emailHintTextView = Utils.findRequiredViewAsType(source, R.id.emailHintTextView, "field 'emailHintTextView'", VodafoneTVTextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", VodafoneTVTextView.class);
    target.smsTextView = Utils.findRequiredViewAsType(source, R.id.smsTextView, "field 'smsTextView'", VodafoneTVTextView.class);
    target.languageTextView = Utils.findRequiredViewAsType(source, R.id.languageTextView, "field 'languageTextView'", VodafoneTVTextView.class);
    target.languageChooseTextView = Utils.findRequiredViewAsType(source, R.id.languageChooseTextView, "field 'languageChooseTextView'", VodafoneTVTextView.class);
    // The description names both the field and the method, so a failed lookup reports both
    // bindings that depend on this id.
    view = Utils.findRequiredView(source, R.id.button_options_email_save, "field 'emailSaveButton' and method 'eMailSaveTapped'");
    target.emailSaveButton = Utils.castView(view, R.id.button_options_email_save, "field 'emailSaveButton'", VodafoneTVButton.class);
    viewEmailSaveButton = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before calling
    // doClick, so a double tap does not save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eMailSaveTapped();
      }
    });
    // Same find, cast, remember and listen sequence as the save button, for the first language
    // button.
    view = Utils.findRequiredView(source, R.id.button_options_language_turkish, "field 'languageTurkishButton' and method 'changeLanguageToTurkish'");
    target.languageTurkishButton = Utils.castView(view, R.id.button_options_language_turkish, "field 'languageTurkishButton'", VodafoneTVButton.class);
    viewLanguageTurkishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeLanguageToTurkish();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_options_language_english, "field 'languageEnglishButton' and method 'changeLanguageToEnglish'");
    target.languageEnglishButton = Utils.castView(view, R.id.button_options_language_english, "field 'languageEnglishButton'", VodafoneTVButton.class);
    viewLanguageEnglishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeLanguageToEnglish();
      }
    });
    // Lookups run in order, so if one id is missing the constructor stops and fields bound earlier
    // stay assigned.
    target.linearLayoutDeviceHolder = Utils.findRequiredViewAsType(source, R.id.linear_layout_device_holder, "field 'linearLayoutDeviceHolder'", LinearLayout.class);
    target.deviceManagementTextView = Utils.findRequiredViewAsType(source, R.id.device_management_text_view, "field 'deviceManagementTextView'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the field can be nulled before the target's views are
    // cleared; a second call finds null and throws IllegalStateException.
    OptionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutHolder = null;
    target.linearLayoutSmsHolder = null;
    target.linearLayoutLanguageHolder = null;
    target.switchCompatSms = null;
    target.editTextEMail = null;
    target.emailHintTextView = null;
    target.emailTextView = null;
    target.smsTextView = null;
    target.languageTextView = null;
    target.languageChooseTextView = null;
    target.emailSaveButton = null;
    target.languageTurkishButton = null;
    target.languageEnglishButton = null;
    target.linearLayoutDeviceHolder = null;
    target.deviceManagementTextView = null;

    // Listeners are removed so the views no longer reach the fragment through the anonymous
    // listener classes.
    viewEmailSaveButton.setOnClickListener(null);
    viewEmailSaveButton = null;
    viewLanguageTurkishButton.setOnClickListener(null);
    viewLanguageTurkishButton = null;
    viewLanguageEnglishButton.setOnClickListener(null);
    viewLanguageEnglishButton = null;
  }
}
