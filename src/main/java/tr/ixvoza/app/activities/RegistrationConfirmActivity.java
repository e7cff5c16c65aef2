/*
 * Runs the registration confirmation screen, where the user enters a six-character code for the
 * phone number passed in the launching intent. When the intent also carries the call-confirmation
 * flag, the screen first asks the server to confirm by call. A valid code is sent with the number
 * to the registration-confirm endpoint. On success the number goes into the app session, the
 * returned UserKey goes into private shared preferences, and SubscriptionPackagesActivity opens in
 * a fresh task. Each failure shows a single-button error popup, and onCreate must bind the views
 * before setUpViews touches them.
 */
package tr.ixvoza.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;

public class RegistrationConfirmActivity extends BaseActivity {

    @BindView(R.id.image_view_layout_red_background_girl)
    AppCompatImageView imageViewBackgroundGirl;

    @BindView(R.id.linear_layout_registration_confirm_holder)
    LinearLayout linearLayoutRegistrationConfirmHolder;

    @BindView(R.id.edit_text_registration_confirm_activation)
    VodafoneTVEditText editTextActivation;


    @BindView(R.id.linear_layout_red_back)
    LinearLayout linearLayoutRedBack;
    @BindView(R.id.text_view_layout_red_title)
    AppCompatTextView textViewRedTitle;
    @BindView(R.id.text_view_layout_red_logo)
    AppCompatImageView imageViewRedLogo;
    @BindView(R.id.text_view_layout_back_title)
    AppCompatTextView textViewBackTitle;

    /**
     * Read from the launching intent's extras in onCreate and left null when there are no extras
     * or the key is absent. It is sent as Msisdn in both requests and stored in the session after
     * a successful confirmation.
     */
    private String phoneNumber;

    /**
     * Styles the screen after binding: blurred background, hidden logo, visible back row, and
     * translated titles. The back title is translated from whatever text the layout already gave
     * it, so changing that layout text changes the lookup key.
     */
    private void setUpViews() {
        ViewStyler.applyBlurBackground(this, imageViewBackgroundGirl, linearLayoutRegistrationConfirmHolder);

        imageViewRedLogo.setVisibility(View.GONE);
        linearLayoutRedBack.setVisibility(View.VISIBLE);
        textViewRedTitle.setText(Translator.translate("Kaydınızı Tamamlayın"));
        textViewBackTitle.setText(Translator.translate(textViewBackTitle.getText().toString()));

        // Clears the field every time it gains focus, so returning to it discards any partly typed
        // code.
        editTextActivation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    editTextActivation.setText("");
                }
            }
        });

    }

    /**
     * Sends only the phone number to the authenticated call-confirmation endpoint and ignores the
     * success result. On error it shows a popup with the server's message. onCreate calls it only
     * when the intent flag is true.
     */
    private void requestCallConfirmation() {
        // The double-brace initializer creates an anonymous HashMap subclass, and it reads
        // phoneNumber at the moment the map is built.
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("Msisdn", phoneNumber);
            }
        };

        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.REQUEST_CALL_CONFIRMATION, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object res) {

            }

            @Override
            public void onError(int code, String message) {
                PopupDialogBuilder builder = new PopupDialogBuilder(RegistrationConfirmActivity.this, null);
                builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                builder.show();
            }
        });
    }

    @OnClick(R.id.button_registration_confirm_activation)
    public void activationButtonTapped() {

        // The length test alone decides validity, since a six-character string is never empty; any
        // characters pass, not only digits. For example, "12345" shows the alert and "123456"
        // sends the request.
        if (!editTextActivation.getText().toString().equals("") && editTextActivation.getText().toString().length() == 6) {
            // Progress is shown before the request and hidden first thing in both callbacks, so
            // every outcome dismisses it.
            showProgressDelayed();

            HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("Msisdn", phoneNumber);
                    put("ConfirmationCode", editTextActivation.getText().toString());
                }
            };

            ApiRequester.getInstance(this).requestSession(ApiEndpoints.CONFIRM_REGISTRATION, params, new ApiRequester.ApiCallback() {
                @Override
                public void onSuccess(Object responseObject) {
                    hideProgress();
                    // The number is stored before parsing, so a response without UserKey still
                    // records the session number and still navigates on.
                    AppSession.getInstance().setMsisdn(phoneNumber);

                    // Save the user key
                    try {
                        // The cast expects a JSONObject response. A missing UserKey raises
                        // JSONException, which is reported and then ignored.
                        JSONObject response = (JSONObject) responseObject;
                        SharedPreferences preferences = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("tr.ixvoza.appUSER_KEY", response.getString("UserKey"));
                        // commit writes synchronously, so the key is on disk before the next
                        // activity starts.
                        editor.commit();
                    } catch (JSONException ex) {
                        CrashHandler.reportException(ex);
                    }

                    trackAdjustEvent("w0uthv");

                    Intent intent = new Intent(RegistrationConfirmActivity.this, SubscriptionPackagesActivity.class);
                    // Clearing the task removes this screen and earlier ones from the back stack,
                    // so Back cannot return to code entry.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onError(int code, String message) {
                    hideProgress();

                    PopupDialogBuilder builder = new PopupDialogBuilder(RegistrationConfirmActivity.this, this);
                    builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    builder.show();
                }
            });
        } else {
            PopupDialogBuilder builder = new PopupDialogBuilder(this, null);
            builder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.registration_confirm_activation_empty_alert);
            builder.show();
        }
    }

    @OnClick(R.id.linear_layout_registration_confirm_activation)
    public void activationLayoutTapped() {
        // Only makes the field focusable; it does not request focus, so the clearing focus
        // listener has not fired yet.
        editTextActivation.setFocusable(true);
    }

    @OnClick(R.id.linear_layout_red_back)
    public void backTapped() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registeration_confirm);
        // Binding must follow setContentView and come before setUpViews, which dereferences the
        // bound fields.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            phoneNumber = bundle.getString("tr.ixvoza.appPHONE_NUMBER");

            // A missing flag defaults to false and skips the call request. The request is
            // asynchronous, so its error popup can appear after setup finishes.
            if (bundle.getBoolean("tr.ixvoza.appCALL_CONFIRMATION", false)) {
                requestCallConfirmation();
            }
        }

        setUpViews();
    }
}
