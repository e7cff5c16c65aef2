/*
 * Stand-in for the OtpView library (com.mukesh, "android-otpview-pinview"), which no registry serves.
 * Only what tr.ixvoza.app uses: the listener called when all digits are entered.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
