/*
 * Runs a two-step one-time-password screen. The user types a phone number that is kept behind a
 * fixed "90" prefix, and requestOtp posts it as a form to the SSO generatePassword endpoint. The
 * parsed reply either reports success directly or switches to a code-entry panel with an expiry
 * countdown. Once every digit is typed, verifyOtp posts the number and the code, then either
 * closes the screen after a confirmation dialog or clears the code for another try. The countdown
 * timer runs on its own thread but changes views only through the UI thread.
 */
package tr.ixvoza.app.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.SsoAuthClient;
import tr.ixvoza.app.infos.SSO.SSOGenericResponseInfo;
import tr.ixvoza.app.infos.SSO.SSOOTPParametersInfo;
import tr.ixvoza.app.c.Translator;

public class OTPActivity extends BaseActivity {

    @BindView(R.id.button_otp)
    VodafoneTVButton buttonOTP;

    @BindView(R.id.edit_text_otp_phone)
    VodafoneTVEditText editTextOTPPhone;

    @BindView(R.id.relative_layout_otp_input)
    RelativeLayout relativeLayoutOTPInput;

    @BindView(R.id.relative_layout_otp_verification)
    RelativeLayout relativeLayoutOTPVerification;

    @BindView(R.id.text_view_otp_time_left)
    VodafoneTVTextView timeLeft;

    @BindView(R.id.text_view_otp_message)
    VodafoneTVTextView otpMessage;

    @BindView(R.id.otp_view)
    OtpView otpView;

    /**
     * Seconds the sent code stays valid, taken from the server's expiry period and decremented
     * once per countdown tick on the UI thread.
     */
    private int timeLeftSeconds;
    /**
     * Number of code boxes to show, taken from the server's OTP parameters; it is set only on
     * result code "300".
     */
    private int otpDigitCount;
    /**
     * Starts as the number passed in the intent and is replaced by the validated field text before
     * requestOtp; verifyOtp sends this stored value, so edits made after the request do not change
     * it.
     */
    private String phoneNumber;

    /**
     * Null until the code panel is shown; both the last tick and onDestroy cancel it, and a second
     * cancel has no further effect.
     */
    Timer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        ButterKnife.bind(this);

        // With no extras phoneNumber stays null and setText(null) leaves the field empty; the
        // click listener below restores the prefix on the first tap.
        if (getIntent().getExtras() != null) {
            phoneNumber = getIntent().getExtras().getString("tr.ixvoza.appPHONE_NUMBER");
        }
        editTextOTPPhone.setText(phoneNumber);

        editTextOTPPhone.requestFocus();
        // The keyboard's send action submits the same way as the button; returning true consumes
        // the event.
        editTextOTPPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    otpButtonTapped();
                    return true;
                }
                return false;
            }
        });

        // Keeps the "90" country prefix in front of the phone number
        editTextOTPPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit that leaves fewer than two characters rebuilds the text from "90".
                // Deleting the "0" of "90" gives "9" with start 1, so the text resets to "90";
                // clearing the field gives "" with start 0, which yields "90". The setText call
                // re-enters this watcher, but at length 2 this branch is skipped, which ends the
                // recursion.
                if (charSequence.length() < 2
                        && !(start == 0 && before == 2 && count == 2)) {
                    StringBuilder text = new StringBuilder("90");
                    // Only an edit at the start keeps the remaining characters after the prefix;
                    // an edit further right drops them and leaves just "90".
                    if (start == 0) {
                        text.append(charSequence);
                    }
                    editTextOTPPhone.setText(text);
                }
                // When only the prefix remains, the cursor moves past it so the next digit lands
                // after "90" rather than before it.
                if (charSequence.length() == 2) {
                    editTextOTPPhone.setSelection(editTextOTPPhone.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Focusing the field puts the cursor at the end, after the prefix and any digits.
        editTextOTPPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    editTextOTPPhone.setSelection(editTextOTPPhone.getText().length());
                }
            }
        });

        editTextOTPPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets the prefix on tap, which covers the case where no number
                // came in the intent.
                if(editTextOTPPhone.getText().toString().equals("")) {
                    editTextOTPPhone.setText("90");
                }
            }
        });

        editTextOTPPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    editTextOTPPhone.setSelection(editTextOTPPhone.getText().length());
                }
            }
        });

        toggleKeyboard();
    }

    @OnClick(R.id.button_otp)
    void otpButtonTapped() {
        // Accepts exactly 12 characters, the two-character prefix plus ten more; anything else,
        // including just "90", shows an error dialog instead of sending.
        if(!editTextOTPPhone.getText().toString().equals("") && editTextOTPPhone.getText().toString().length() == 12) {
            phoneNumber = editTextOTPPhone.getText().toString();
            requestOtp();
        } else {
            PopupDialogBuilder dialog = new PopupDialogBuilder(this, null);
            dialog.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.login_forgot_password_alert);
            dialog.show();
        }
    }


    void requestOtp() {
        showProgressDelayed();
        // The button stays disabled while the request is in flight so repeated taps cannot send it
        // again; both callbacks re-enable it.
        buttonOTP.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("appId", "APP_ID_PLACEHOLDER");
        params.put("username", phoneNumber);
        // The base URL comes from a system property and falls back to a built-in default when that
        // property is unset.
        ApiRequester.getInstance(VodafoneTVApplication.getAppContext()).postForm(
                System.getProperty("tr.ixvoza.app.sso", "https://login.example/") + "hermes/generatePassword",
                params,
                new ApiRequester.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        buttonOTP.setEnabled(true);
                        hideProgress();
                        Map<String, Object> responses;
                        // The generate-password parser returns a map whose "response" entry holds
                        // the result, and whose "otpParameters" entry may be null.
                        responses = SsoAuthClient.parseSsoResponses(response, SsoAuthClient.SsoFlowType.GENERATE_PASSWORD_OTP);
                        SSOGenericResponseInfo responseInfo = (SSOGenericResponseInfo) responses.get("response");
                        SSOOTPParametersInfo otpParameters = (SSOOTPParametersInfo) responses.get("otpParameters");
                        // Code "100" or result "SUCCESS" shows a confirmation dialog with no code
                        // entry; code "300" with parameters opens the entry panel; any other
                        // outcome only hides the progress indicator.
                        if (responseInfo.resultCode.equals("100")
                                || responseInfo.result.equals("SUCCESS")) {
                            PopupDialogBuilder dialog = new PopupDialogBuilder(OTPActivity.this, OTPActivity.this);
                            dialog.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.warning, R.string.password_sent_alert);
                            dialog.show();
                        } else if (responseInfo.resultCode.equals("300") && otpParameters != null) {
                            // Both values must be stored before showOtpInput, which reads them to
                            // size the code boxes and start the countdown.
                            timeLeftSeconds = otpParameters.otpExpiryPeriod;
                            otpDigitCount = otpParameters.otpDigitNumber;
                            showOtpInput();
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        buttonOTP.setEnabled(true);
                        hideProgress();
                        PopupDialogBuilder dialog = new PopupDialogBuilder(OTPActivity.this, OTPActivity.this);
                        // The server's error text is shown as the dialog message.
                        dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                        dialog.show();
                    }
                });
    }

    /**
     * Called from the completion listener once every code box is filled; it sends phoneNumber from
     * the earlier request together with the typed code.
     */
    void verifyOtp(String otpCode) {
        hideKeyboard();
        showProgressDelayed();

        Map<String, String> params = new HashMap<>();
        params.put("appId", "APP_ID_PLACEHOLDER");
        params.put("username", phoneNumber);
        params.put("otp", otpCode);
        ApiRequester.getInstance(VodafoneTVApplication.getAppContext()).postForm(
                System.getProperty("tr.ixvoza.app.sso", "https://login.example/") + "hermes/generatePassword",
                params,
                new ApiRequester.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        hideProgress();
                        // Parsed with the login flow type, unlike the request step; only the
                        // "response" entry is read here.
                        Map<String, Object> responses = SsoAuthClient.parseSsoResponses(response, SsoAuthClient.SsoFlowType.LOGIN);
                        SSOGenericResponseInfo responseInfo = (SSOGenericResponseInfo) responses.get("response");
                        if (responseInfo.resultCode.equals("100")
                                || responseInfo.result.equals("SUCCESS")) {
                            PopupDialogBuilder dialog = new PopupDialogBuilder(OTPActivity.this, this);
                            dialog.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.warning, R.string.password_sent_alert);
                            // Both the done and close actions finish the activity, so the screen
                            // closes however the dialog is dismissed.
                            dialog.setDoneListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.setCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.show();
                        } else {
                            // On a rejected code the boxes are cleared and the keyboard is raised
                            // again for retyping, while the countdown keeps running.
                            otpView.setText("");
                            toggleKeyboard();
                            PopupDialogBuilder dialog = new PopupDialogBuilder(OTPActivity.this, OTPActivity.this);
                            dialog.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.password_otp_invalid_alert);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // A failed call shows the same invalid-code alert and ignores code and
                        // error, and unlike a rejected code it leaves the boxes filled.
                        hideProgress();

                        PopupDialogBuilder dialog = new PopupDialogBuilder(OTPActivity.this, OTPActivity.this);
                        dialog.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.password_otp_invalid_alert);
                        dialog.show();
                    }
                });

    }

    void showOtpInput() {
        // INVISIBLE rather than GONE keeps the input panel's space in the layout while the
        // verification panel shows.
        relativeLayoutOTPInput.setVisibility(View.INVISIBLE);
        relativeLayoutOTPVerification.setVisibility(View.VISIBLE);

        otpMessage.setText(phoneNumber + " " + Translator.translate("Nolu Telefona Gelen Tek Kullan\u0131ml\u0131k Kodu Giriniz"));

        // The box count comes from the server's digit count, so the completion listener fires only
        // after that many characters.
        otpView.setItemCount(otpDigitCount);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp(otp);
            }
        });
        otpView.requestFocus();

        // Counts down the code's validity once per second and closes the screen when it runs out
        countdownTimer = new Timer();
        // Zero delay and a 1000 ms period mean the first tick runs at once. With a 3-second expiry
        // the display shows 2, then 1 a second later, then 0, at which point the timer is
        // cancelled and the screen closes.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's background thread, so the decrement and the
                // view update are posted to the UI thread; this also means only that thread
                // touches timeLeftSeconds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeLeftSeconds--;
                        timeLeft.setText("" + timeLeftSeconds);
                        if (timeLeftSeconds < 1) {
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                            hideKeyboard();
                            finish();
                        }
                    }
                });
            }
        }, 0, 1000);
        toggleKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep calling into the destroyed activity; the null
        // check covers a screen closed before the code panel appeared.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden while the screen is in the background and raised again in
        // onResume.
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        toggleKeyboard();
    }
}
