/*
 * Lets a user set a new password for the phone number passed in the starting intent. onCreate
 * binds the views, reads the number and calls setupViews. setupViews styles the screen, wires the
 * password fields and at once asks the server, through requestActivationCode, to issue an
 * activation code. The user then types that code and the new password twice. doneButtonTapped
 * checks the three fields locally and only then sends them to the update endpoint. Both server
 * calls go through ApiRequester with a progress indicator that each callback hides, and success or
 * failure is reported in single-button popups.
 */
package tr.ixvoza.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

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

public class PasswordActivity extends BaseActivity {

    @BindView(R.id.image_view_layout_red_background_girl)
    AppCompatImageView imageViewBackgroundGirl;

    @BindView(R.id.linear_layout_password_holder)
    LinearLayout linearLayoutPasswordHolder;

    @BindView(R.id.edit_text_password_activation)
    VodafoneTVEditText editTextActivation;

    @BindView(R.id.edit_text_password_password)
    VodafoneTVEditText editTextPassword;

    @BindView(R.id.edit_text_password_re_password)
    VodafoneTVEditText editTextRePassword;

    @BindView(R.id.linear_layout_red_back)
    LinearLayout linearLayoutRedBack;

    @BindView(R.id.text_view_layout_red_title)
    AppCompatTextView textViewRedTitle;

    @BindView(R.id.text_view_layout_red_logo)
    AppCompatImageView imageViewRedLogo;

    @BindView(R.id.text_view_layout_back_title)
    AppCompatTextView textViewBackTitle;

    /**
     * Number used both for the code request and for the update. It stays null when the intent
     * carries no extras, and null is then put into both requests.
     */
    private String msisdn;

    /**
     * Must run after ButterKnife.bind, since every field it touches is a bound view. The back
     * title is translated from whatever text the layout gave it, so the layout string is the
     * lookup key.
     */
    private void setupViews()
    {
        ViewStyler.applyBlurBackground(this, imageViewBackgroundGirl,
                linearLayoutPasswordHolder);
        textViewBackTitle.setText(Translator.translate(textViewBackTitle.getText().toString()));
        imageViewRedLogo.setVisibility(View.GONE);
        linearLayoutRedBack.setVisibility(View.VISIBLE);
        textViewRedTitle.setText(Translator.translate("Şifre Güncelleme"));

        // Clearing on every focus gain means returning to either password field discards what was
        // typed there. A mismatch is therefore fixed by retyping, not by editing.
        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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

        // Called from setupViews, so a code is requested once per onCreate, including each time
        // the activity is recreated.
        requestActivationCode();
    }

    private void requestActivationCode()
    {
        showProgressDelayed();

        Map<String, Object> parameters = new HashMap<String, Object>()
        {{
            put("Msisdn", msisdn);
        }};

        // On error, dismissing the popup closes the screen through onBackPressed, because the
        // update cannot go ahead without a code. On success only the progress is hidden and the
        // form is left for the user to fill.
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.PASSWORD_ACTIVATION, parameters, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int statusCode, String message) {
                hideProgress();

                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                        PasswordActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single,
                        R.string.error, message);
                popupDialogBuilder.setDoneListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { onBackPressed(); }
                });
                popupDialogBuilder.show();
            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ButterKnife.bind(this);

        // The extras key must match the one the launching screen uses. Without extras, msisdn
        // keeps its default null.
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        { msisdn = extras.getString("tr.ixvoza.appMSISDN"); }

        setupViews();
    }

    /**
     * Tapping a row only marks its field focusable. It does not request focus.
     */
    @OnClick(R.id.linear_layout_password_activation)
    public void activationLayoutTapped()
    {
        editTextActivation.setFocusable(true);
    }

    @OnClick(R.id.linear_layout_password_password)
    public void passwordLayoutTapped()
    {
        editTextPassword.setFocusable(true);
    }

    @OnClick(R.id.linear_layout_password_re_password)
    public void rePasswordLayoutTapped()
    {
        editTextRePassword.setFocusable(true);
    }

    @OnClick(R.id.linear_layout_red_back)
    public void backTapped()
    {
        onBackPressed();
    }

    @OnClick(R.id.button_password_done)
    public void doneButtonTapped()
    {
        // Accepts only when the code is non-empty, each password is 1 to 19 characters long and
        // both are identical. For example "abc"/"abc" with any code passes, while a 20-character
        // password fails.
        if (editTextActivation.getText().toString().length() != 0 &&
                editTextPassword.getText().toString().length() > 0 &&
                editTextPassword.getText().toString().length() < 20 &&
                editTextRePassword.getText().toString().length() > 0 &&
                editTextRePassword.getText().toString().length() < 20 &&
                editTextPassword.getText().toString().equals(editTextRePassword.getText().toString()))
        {
            showProgressDelayed();

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("Msisdn", msisdn);
            parameters.put("Code", editTextActivation.getText().toString());
            // The new password goes through AppHelper.md5 before it is sent. The number and the
            // code are sent as typed.
            parameters.put("NewPassword", AppHelper.md5(editTextPassword.getText().toString()));

            ApiRequester.getInstance(this).requestSession(ApiEndpoints.PASSWORD_UPDATE, parameters, new ApiRequester.ApiCallback() {
                @Override
                public void onError(int statusCode, String message) {
                    // A failed update leaves the user on the form, so they can correct the code or
                    // password and submit again.
                    hideProgress();

                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                            PasswordActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single,
                            R.string.error, message);
                    popupDialogBuilder.show();
                }

                @Override
                public void onSuccess(Object response) {
                    hideProgress();

                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                            PasswordActivity.this, null);
                    popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                            R.string.success, R.string.password_update_success_alert);
                    // The screen closes only after the success popup is confirmed, so the user
                    // sees the result before leaving.
                    popupDialogBuilder.setDoneListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { onBackPressed(); }
                    });
                    popupDialogBuilder.show();
                }
            });
        }
        else
        {
            // The checks run in a fixed order so only the first problem is reported: empty code,
            // then a first password outside 1..19 characters, then a repeated password outside
            // that range, then a mismatch. A 20-character first password therefore gets
            // password_password_empty_alert.
            if (editTextActivation.getText().toString().length() == 0)
            {
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                        this, null);
                popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                        R.string.error, R.string.password_activation_empty_alert);
                popupDialogBuilder.show();
            }
            else
            {
                if (editTextPassword.getText().toString().length() > 0 &&
                        editTextPassword.getText().toString().length() < 20)
                {
                    if (editTextRePassword.getText().toString().length() > 0 &&
                            editTextRePassword.getText().toString().length() < 20)
                    {
                        // Reached only when both lengths are valid, so inequality is the only
                        // reason left for the outer check to have failed.
                        if (!editTextPassword.getText().toString().equals(editTextRePassword.getText().toString()))
                        {
                            PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                                    this, null);
                            popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                                    R.string.error, R.string.password_password_match_alert);
                            popupDialogBuilder.show();
                        }
                    }
                    else
                    {
                        PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(
                                this, null);
                        popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                                R.string.error, R.string.password_re_password_empty_alert);
                        popupDialogBuilder.show();
                    }
                }
                else
                {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(this, null);
                    popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single,
                            R.string.error, R.string.password_password_empty_alert);
                    popupDialogBuilder.show();
                }
            }
        }
    }
}
