/*
 * Collects a phone number, a password typed twice and acceptance of the terms, then submits a
 * registration. setupViews styles the screen and installs listeners that keep the phone field
 * starting with the 90 prefix and clear the password fields whenever they gain focus.
 * nextStepButtonTapped checks the terms switch and the fields locally, then sends the request
 * through ApiRequester with a progress indicator. On success it opens RegistrationConfirmActivity
 * with the entered number, and errors appear in single-button popups.
 */
package tr.ixvoza.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.helpers.ApiRequester;

public class RegistrationActivity extends BaseActivity {

    @BindView(R.id.image_view_layout_red_background_girl)
    AppCompatImageView imageViewBackgroundGirl;

    @BindView(R.id.linear_layout_registration_holder)
    LinearLayout linearLayoutRegistrationHolder;

    @BindView(R.id.edit_text_registration_phone)
    VodafoneTVEditText editTextPhone;

    @BindView(R.id.edit_text_registration_password)
    VodafoneTVEditText editTextPassword;

    @BindView(R.id.edit_text_registration_re_password)
    VodafoneTVEditText editTextRePassword;

    @BindView(R.id.switch_registration_terms_of_use)
    SwitchCompat switchTermsOfUse;

    @BindView(R.id.linear_layout_red_back)
    LinearLayout linearLayoutRedBack;

    @BindView(R.id.text_view_layout_red_title)
    AppCompatTextView textViewRedTitle;

    @BindView(R.id.text_view_layout_back_title)
    AppCompatTextView textViewBackTitle;

    @BindView(R.id.text_view_layout_red_logo)
    AppCompatImageView imageViewRedLogo;

    /**
     * Runs after ButterKnife.bind. The back title's layout text is used as the Translator key.
     */
    private void setupViews()
    {
        ViewStyler.applyBlurBackground(this, imageViewBackgroundGirl,
                linearLayoutRegistrationHolder);
        imageViewRedLogo.setVisibility(View.GONE);
        linearLayoutRedBack.setVisibility(View.VISIBLE);
        textViewRedTitle.setText(Translator.translate("Kayıt Olun"));
        textViewBackTitle.setText(Translator.translate(textViewBackTitle.getText().toString()));

        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keep the "90" country prefix at the start of the phone number
                if (s.length() < 2)
                {
                    // Entered when an edit leaves fewer than two characters. For example, with
                    // "90" shown, deleting the 0 gives s="9" and start=1, so the text is reset to
                    // "90" without appending s. When the edit began at position 0, the remaining
                    // text is kept after a fresh prefix.
                    if (!(start == 0 && before == 2 && count == 2))
                    {
                        StringBuilder stringBuilder = new StringBuilder().append("90");

                        if (start == 0)
                        { stringBuilder.append(s); }

                        // When the result is exactly "90", setText re-enters this watcher with a
                        // two-character text. The outer branch is then skipped and the next check
                        // moves the cursor to the end.
                        editTextPhone.setText(stringBuilder);
                    }
                }
                // Keeps new digits going after the prefix instead of before it.
                if (s.length() == 2)
                { editTextPhone.setSelection(editTextPhone.getText().length()); }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field puts the cursor after any existing text, so typing never
                // lands inside the prefix.
                if (hasFocus)
                { editTextPhone.setSelection(editTextPhone.getText().length()); }
            }
        });

        editTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets the prefix on tap, so the user starts typing after 90.
                if (editTextPhone.getText().toString().equals(""))
                { editTextPhone.setText("90"); }
            }
        });

        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As on the password screen, focusing either password field wipes it, so after a
                // mismatch both entries are typed again.
                if (hasFocus)
                { editTextPassword.setText(""); }
            }
        });

        editTextRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                { editTextRePassword.setText(""); }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * Only marks the field focusable. Focus itself comes from touching the field.
     */
    @OnClick(R.id.linear_layout_registration_phone)
    public void phoneLayoutTapped()
    {
        editTextPhone.setFocusable(true);
    }

    @OnClick(R.id.linear_layout_registration_password)
    public void passwordLayoutTapped()
    {
        editTextPassword.setFocusable(true);
    }

    @OnClick(R.id.text_view_registration_user_agreements)
    public void userAgreementsTapped()
    {
        // Opens the agreements screen on top. This activity stays below it, so the form is intact
        // on return.
        startActivity(new Intent(this, UserAgreementsActivity.class));
    }

    @OnClick(R.id.linear_layout_red_back)
    public void backTapped()
    {
        onBackPressed();
    }

    @OnClick(R.id.button_registration_next_step)
    public void nextStepButtonTapped()
    {
        // The switch is checked first, so an unchecked switch reports only the agreements alert,
        // whatever the fields contain. A valid form needs non-empty, identical passwords and a
        // phone of exactly 12 characters, for example 90 followed by 10 digits.
        if (switchTermsOfUse.isChecked())
        {
            if (!editTextPhone.getText().toString().equals("") &&
                    !editTextPassword.getText().toString().equals("") &&
                    !editTextRePassword.getText().toString().equals("") &&
                    editTextPassword.getText().toString().equals(editTextRePassword.getText().toString()) &&
                    editTextPhone.getText().toString().length() == 12)
            {
                showProgressDelayed();

                Map<String, Object> parameters = new HashMap<>();
                // The numeric channel and operator values are sent as given. IsTermsAccepted is
                // always true here because this branch requires the switch.
                parameters.put("CommunicationChannel", 3);
                parameters.put("Operator", 1);
                parameters.put("Msisdn", editTextPhone.getText().toString());
                // The password goes through AppHelper.md5 before sending. The number is sent as
                // typed, prefix included.
                parameters.put("Password", AppHelper.md5(editTextPassword.getText().toString()));
                parameters.put("IsTermsAccepted", true);

                ApiRequester.getInstance(this).requestSession(ApiEndpoints.REGISTRATION, parameters, new ApiRequester.ApiCallback() {
                    @Override
                    public void onError(int statusCode, String message) {
                        hideProgress();

                        PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                                RegistrationActivity.this, null);
                        popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single,
                                R.string.error, message);
                        popupDialogBuilder.show();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        hideProgress();

                        // The confirm screen receives the number under this key. This activity is
                        // not finished, so pressing back returns to the filled form.
                        Intent intent = new Intent(RegistrationActivity.this,
                                RegistrationConfirmActivity.class);
                        intent.putExtra("tr.ixvoza.appPHONE_NUMBER", editTextPhone.getText().toString());
                        startActivity(intent);
                    }
                });
            }
            else
            {
                // A mismatch is reported first. Every other failure, such as an empty field or a
                // phone that is not 12 characters long, gets the shared username/password alert.
                if (!editTextPassword.getText().toString().equals(editTextRePassword.getText().toString()))
                {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                            this, null);
                    popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                            R.string.error, R.string.registration_password_match_alert);
                    popupDialogBuilder.show();
                }
                else
                {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                            this, null);
                    popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                            R.string.error, R.string.registration_username_password_alert);
                    popupDialogBuilder.show();
                }
            }
        }
        else
        {
            PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                    this, null);
            popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                    R.string.error, R.string.registration_user_agreements_alert);
            popupDialogBuilder.show();
        }
    }
}
