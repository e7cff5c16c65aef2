/*
 * Drives the phone-and-password sign-in screen. setupListeners keeps a "90" prefix in the phone
 * field and wires the keyboard, so Done on the password field runs loginTapped. loginTapped checks
 * the input, then authenticate asks for an SSO token. With a token it calls loginWithSsoToken;
 * otherwise, or when the SSO step fails, it falls back to loginWithPassword. Both server logins
 * end in handleLoginResponse, which fills AppSession and sends the user to confirmation, contracts
 * or the main screen, while error code 15 leads to openDeviceManagement. The ssoToken and
 * errorMessage fields carry results of the SSO step into the later steps.
 */
package tr.ixvoza.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.SsoAuthClient;
import tr.ixvoza.app.helpers.VucosMonitor;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.SSO.SSOTokenInfo;
import tr.ixvoza.app.infos.SubscriberInfo;
import tr.ixvoza.app.infos.SubscriptionInfo;

public class LoginActivity extends BaseActivity {
    /**
     * View fields are filled by ButterKnife.bind in onCreate (through LoginActivity_ViewBinding)
     * and must not be touched before that call.
     */
    @BindView(R.id.linear_layout_login_holder)
    LinearLayout linearLayoutLoginHolder;
    @BindView(R.id.image_view_layout_red_background_girl)
    AppCompatImageView imageViewBackgroundGirl;

    @BindView(R.id.edit_text_login_phone)
    VodafoneTVEditText editTextPhone;
    @BindView(R.id.edit_text_login_password)
    VodafoneTVEditText editTextPassword;

    @BindView(R.id.button_login_register)
    VodafoneTVButton buttonRegister;
    @BindView(R.id.button_login_password)
    VodafoneTVButton buttonForgotPassword;

    /**
     * Set only by loginWithSsoToken and never cleared, so a password-only login saves whatever an
     * earlier SSO attempt left here, or null if there was none.
     */
    private String ssoToken;
    /**
     * Translated SSO failure text, kept so that a later password-login failure (other than code
     * 15) shows this message instead of its own; it is never reset.
     */
    private String errorMessage;
    //----------------------------------------------------
    // CONFIGURATION
    //----------------------------------------------------

    private void setupListeners() {
        ViewStyler.applyBlurBackground(this, this.imageViewBackgroundGirl, this.linearLayoutLoginHolder);
        this.buttonForgotPassword.setPaintFlags(buttonForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.buttonRegister.setText(Translator.translate("Şifre alanına, Online Self Servis şifrenizi girin. Eğer şifrenizi hatırlamıyorsanız, S yazın 7000'e sms gönderin"));

        // Rebuilds the "90" prefix whenever the text drops below two characters; setText re-enters
        // this callback with the new text.
        this.editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // keep the country code prefix "90" in front of the phone number
                if (charSequence.length() < 2 && !(start==0 && before==2 && count==2)) {
                    // Typing "5" into an empty field (start 0) gives "905"; deleting the "0" of
                    // "90" leaves "9" with start 1, so the field resets to plain "90".
                    StringBuilder stringBuilder = new StringBuilder("90");
                    if (start == 0)
                        stringBuilder.append(charSequence);
                    editTextPhone.setText(stringBuilder);
                }
                // Runs on the re-entry after the prefix is restored, so the cursor lands after
                // "90" rather than before it.
                if (charSequence.length() == 2)
                    editTextPhone.setSelection(editTextPhone.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        this.editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean focus) {
                if (focus) { //is focused
                    // On focus an empty or one-character field is seeded with "90", and the cursor
                    // always goes to the end.
                    if (editTextPhone.getText().length() < 2) {
                        StringBuilder stringBuilder = new StringBuilder("90");
                        editTextPhone.setText(stringBuilder);
                    }
                    editTextPhone.setSelection(editTextPhone.getText().length());
                }
            }
        });

        this.editTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers a tap on a field that already has focus, where the focus listener does
                // not fire again.
                if (editTextPhone.getText().toString().equals("")) {
                    editTextPhone.setText("90");
                }
            }
        });

        this.editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean focus) {
                if (focus) { //is focused
                    // Every time the password field gains focus, any earlier entry is wiped, so
                    // the user retypes the full password.
                    editTextPassword.setText("");
                }
            }
        });

        this.editTextPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the phone keyboard moves to the password field; other actions keep
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editTextPassword.requestFocus();
                    return true;
                }
                return false;
            }
        });

        this.editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the password keyboard submits, just like the login button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginTapped();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Fallback login with the raw phone text and a hashed password; reached from authenticate when
     * no SSO token is available or the SSO request fails.
     */
    private void loginWithPassword() {
        VodafoneTVApplication.lastSelectedIndex = 2;
        Map<String, Object> requestObject = new HashMap<>();
        requestObject.put("Msisdn", editTextPhone.getText().toString());
        requestObject.put("DeviceId", AppHelper.getAndroidId(this));
        requestObject.put("DeviceInfo", AppHelper.getDeviceInfo());
        requestObject.put("DeviceType", 1);
        requestObject.put("Password", AppHelper.md5(editTextPassword.getText().toString()));

        // The progress indicator shown by loginTapped is hidden in both callbacks before anything
        // else happens.
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.LOGIN, requestObject, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                handleLoginResponse(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                // error 15 leads to the device management screen
                if (errorCode == 15) {
                    // Code 15 always uses the server's own message, and confirming the dialog
                    // opens device management.
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(LoginActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(errorMessage));
                    popupDialogBuilder.setDoneListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDeviceManagement();
                        }
                    });
                    popupDialogBuilder.show();
                }
                else if (LoginActivity.this.errorMessage != null) {
                    // An earlier SSO failure message takes precedence over this error's text.
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(LoginActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, LoginActivity.this.errorMessage);
                    popupDialogBuilder.show();
                } else {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(LoginActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(errorMessage));
                    popupDialogBuilder.show();
                }
            }
        });
    }

    /**
     * First step of a login; records index 3 (loginWithPassword records 2) and asks SsoAuthClient
     * for a token with the typed credentials.
     */
    private void authenticate() {
        VodafoneTVApplication.lastSelectedIndex = 3;
        SsoAuthClient ssoAuthClient = new SsoAuthClient();
        ssoAuthClient.requestToken(editTextPhone.getText().toString(), editTextPassword.getText().toString(), null, new SsoAuthClient.SsoCallback() {
            @Override
            public void onSuccess2(Map<String, Object> mapping) {
                // A missing token object or a null tokenId both fall back to password login, just
                // as an error does.
                SSOTokenInfo ssoTokenInfo = (SSOTokenInfo) mapping.get("token");
                if (ssoTokenInfo != null && ssoTokenInfo.tokenId != null)
                    loginWithSsoToken(ssoTokenInfo.tokenId);
                else
                    loginWithPassword();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                // Kept for loginWithPassword's error dialog, which runs next.
                LoginActivity.this.errorMessage = Translator.translate(errorMessage);
                loginWithPassword();
            }
        });
    }

    private void loginWithSsoToken(String ssoToken) {
        // Saved so handleLoginResponse can store it in preferences on a successful login.
        this.ssoToken = ssoToken;
        Map<String, Object> requestObject = new HashMap<>();
        requestObject.put("Msisdn", editTextPhone.getText().toString());
        requestObject.put("SSOToken", ssoToken);
        requestObject.put("CommunicationChannel", 3);
        requestObject.put("DeviceId", AppHelper.getAndroidId(this));
        requestObject.put("DeviceInfo", AppHelper.getDeviceInfo());
        requestObject.put("DeviceType", 1);
        requestObject.put("Operator", 1);

        // Same session endpoint mechanism as the password path, but with SSO_LOGIN and the token
        // in place of a password.
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.SSO_LOGIN, requestObject, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                handleLoginResponse(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(LoginActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(errorMessage));
                // The dialog is shown for every error, but only code 15 opens device management
                // when it is confirmed.
                popupDialogBuilder.setDoneListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (errorCode == 15)
                            openDeviceManagement();
                    }
                });
                popupDialogBuilder.show();
            }
        });
    }

    /**
     * Hands the phone number to AppSession before opening DeviceManagementActivity, which runs
     * without a completed login.
     */
    private void openDeviceManagement() {
        AppSession.getInstance().setMsisdn(editTextPhone.getText().toString());
        AppSession.getInstance().setSessionToken(editTextPassword.getText().toString());
        startActivity(new Intent(LoginActivity.this, DeviceManagementActivity.class));
    }

    /**
     * Parses the login JSON into AppSession and chooses the next screen; the subscriber checks are
     * ordered, so SMS activation is tested before suspension, and suspension before contract
     * approval.
     */
    private void handleLoginResponse(Object response) {
        try {
            JSONObject jsonResponse = (JSONObject) response;
            AppSession appSession = AppSession.getInstance();

            // A missing "Subscriptions" key throws JSONException, which skips all navigation and
            // only reports the exception.
            List<SubscriptionInfo> subscriptionInfos = new Gson().fromJson(jsonResponse.getString("Subscriptions"), new TypeToken<List<SubscriptionInfo>>() {
            }.getType());
            appSession.setSubscriptions(subscriptionInfos);

            SubscriberInfo subscriber = new Gson().fromJson(jsonResponse.getString("Subscriber"), new TypeToken<SubscriberInfo>() {
            }.getType());

            // If Gson returns a null subscriber, subscriptions are still set but the user stays on
            // this screen with no message.
            if (subscriber != null) {
                appSession.setMsisdn(editTextPhone.getText().toString());
                appSession.setSubscriber(subscriber);

                if (!subscriber.isSmsActivated()) {
                    // Unconfirmed phone numbers go to registration confirmation with the number
                    // and the call-confirmation flag.
                    Intent intent = new Intent(LoginActivity.this, RegistrationConfirmActivity.class);
                    intent.putExtra("tr.ixvoza.appPHONE_NUMBER", editTextPhone.getText().toString());
                    intent.putExtra("tr.ixvoza.appCALL_CONFIRMATION", true);
                    startActivity(intent);
                } else if (subscriber.isSuspend()) {
                    // Suspended accounts see an alert and remain on the login screen.
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(LoginActivity.this, null);
                    popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.login_suspend_alert);
                    popupDialogBuilder.show();
                } else if (subscriber.isContractsApproved()) {
                    // Only this approved-contracts path saves the full login response, phone
                    // number, login time, user key and token, with commit writing them before the
                    // next screen starts.
                    SharedPreferences preferences = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putString("tr.ixvoza.appMSISDN", editTextPhone.getText().toString());
                    preferencesEditor.putString("tr.ixvoza.appLOGIN_RESPONSE", jsonResponse.toString());
                    preferencesEditor.putLong("tr.ixvoza.appLOGIN_TIME", new Date().getTime());
                    preferencesEditor.putString("tr.ixvoza.appUSER_KEY", jsonResponse.getString("UserKey"));
                    preferencesEditor.putString("tr.ixvoza.appTOKEN", ssoToken);
                    preferencesEditor.commit();

                    // Channels are parsed only on this path, because ContractsActivity receives
                    // the raw response instead.
                    List<ChannelInfo> channels = new Gson()
                            .fromJson(jsonResponse.getString("Channels"), new TypeToken<List<ChannelInfo>>() {
                            }.getType());
                    appSession.setChannels(channels);

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the login screen from the back
                    // stack, so Back from MainActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Unapproved contracts: only the user key is stored now, and the whole
                    // response goes to ContractsActivity with LOGIN as the source.
                    SharedPreferences preferences = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putString("tr.ixvoza.appUSER_KEY", jsonResponse.getString("UserKey"));
                    preferencesEditor.commit();

                    Intent intent = new Intent(LoginActivity.this, ContractsActivity.class);
                    intent.putExtra("tr.ixvoza.appLOGIN_RESPONSE", jsonResponse.toString());
                    intent.putExtra("tr.ixvoza.appTERMS_FROM_TYPE", ContractsActivity.SourceType.LOGIN.ordinal());
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // Parsing failures are only reported; progress was already hidden by the caller, so
            // the screen stays usable.
            CrashHandler.reportException(e);
        }
    }


    //----------------------------------------------------
    // ACTIVITY INITIALIZATION
    //----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must come before setupListeners, which uses the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Every visit to this screen resets the requester cache and AppSession's selectedIndex
        // before any new login.
        ApiRequester.getInstance(this).resetCacheAndLogin(null);
        AppSession.getInstance().selectedIndex = -1;
        this.setupListeners();
    }

    //----------------------------------------------------
    // LOGIN
    //----------------------------------------------------

    @OnClick(R.id.button_login)
    public void loginTapped() {
        hideKeyboard();
        VodafoneTVApplication.appStartTime = new Date().getTime();

        // A valid phone is "90" plus ten digits, so exactly 12 characters; "905321234567" passes,
        // while "90532123456" (11 characters) shows the alert.
        if (!editTextPhone.getText().toString().equals("") && !editTextPassword.getText().toString().equals("") && editTextPhone.getText().toString().length() == 12) {
            showProgressDelayed();
            // The monitor session is restarted for each login attempt, before the SSO request
            // starts.
            VucosMonitor.getInstance(LoginActivity.this).restartSession();
            authenticate();
        } else {
            PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(LoginActivity.this, null);
            popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.login_username_password_alert);
            popupDialogBuilder.show();
        }
    }

    @OnClick(R.id.linear_layout_login_phone)
    public void phoneLayoutTapped() {
        // Taps on the surrounding row make the matching field focusable.
        this.editTextPhone.setFocusable(true);
    }

    @OnClick(R.id.linear_layout_login_password)
    public void passwordLayoutTapped() {
        this.editTextPassword.setFocusable(true);
    }

    @OnClick(R.id.button_login_register)
    public void registerTapped() {
    }

    @OnClick(R.id.button_login_password)
    public void passwordButtonTapped() {
        // Clearing focus stops the phone focus listener from acting before OTPActivity opens with
        // the typed number.
        this.editTextPhone.clearFocus();
        Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
        intent.putExtra("tr.ixvoza.appPHONE_NUMBER", editTextPhone.getText().toString());
        startActivity(intent);
    }
}
