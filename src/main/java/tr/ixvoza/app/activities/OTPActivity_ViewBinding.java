/*
 * Binds the OTP screen's views by id into the activity's fields and routes debounced clicks on the
 * OTP button to otpButtonTapped; unbind clears those fields and detaches the listener, and may run
 * only once.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mukesh.OtpView;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class OTPActivity_ViewBinding implements Unbinder {
    private OTPActivity target;

    /**
     * Button view kept here so unbind can remove its click listener after the activity's buttonOTP
     * field has been cleared.
     */
    private View buttonOtpView;

    public OTPActivity_ViewBinding(final OTPActivity target, View source) {
        this.target = target;

        target.otpView = Utils.findRequiredViewAsType(source, R.id.otp_view, "field 'otpView'", OtpView.class);
        target.otpMessage = Utils.findRequiredViewAsType(source, R.id.text_view_otp_message, "field 'otpMessage'", VodafoneTVTextView.class);
        target.timeLeft = Utils.findRequiredViewAsType(source, R.id.text_view_otp_time_left, "field 'timeLeft'", VodafoneTVTextView.class);
        target.editTextOTPPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_otp_phone, "field 'editTextOTPPhone'", VodafoneTVEditText.class);
        target.relativeLayoutOTPInput = Utils.findRequiredViewAsType(source, R.id.relative_layout_otp_input, "field 'relativeLayoutOTPInput'", RelativeLayout.class);
        target.relativeLayoutOTPVerification = Utils.findRequiredViewAsType(source, R.id.relative_layout_otp_verification, "field 'relativeLayoutOTPVerification'", RelativeLayout.class);
        View view;
        // Fetched untyped so the same view serves both the typed buttonOTP field and listener
        // cleanup; the description names the field and the handler for lookup errors.
        view = Utils.findRequiredView(source, R.id.button_otp, "field 'buttonOTP' and method 'otpButtonTapped'");
        target.buttonOTP = Utils.castView(view, R.id.button_otp, "field 'buttonOTP'", VodafoneTVButton.class);
        buttonOtpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.otpButtonTapped();
            }
        });
    }

    @Override
    public void unbind() {
        OTPActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.otpView = null;
        target.otpMessage = null;
        target.timeLeft = null;
        target.editTextOTPPhone = null;
        target.relativeLayoutOTPInput = null;
        target.relativeLayoutOTPVerification = null;
        target.buttonOTP = null;

        // Removing the listener drops its captured reference to the activity.
        buttonOtpView.setOnClickListener(null);
        buttonOtpView = null;
    }
}
