/*
 * Builds and shows a modal popup that cannot be cancelled, using one inflated layout and switching
 * which views are visible for each of five dialog kinds. Callers construct it, call one setup
 * method, optionally set listeners, button texts or disableAutoDismiss, then call show. Click
 * handlers read the listener fields when a click happens, so listeners may be set before or after
 * setup. Each click records the clicked view, and dismissAndReport later reports its text with the
 * title and message and stops any OTP countdown. The countdown lives in a static field shared by
 * every instance, so a new OTP popup resumes a count that has not yet expired.
 */
package tr.ixvoza.app.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.mukesh.OtpView;

import java.util.HashMap;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.EventTracker;

import static android.content.ClipDescription.MIMETYPE_TEXT_PLAIN;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class PopupDialogBuilder {

    /**
     * Seconds left in the OTP countdown, shared by all instances. Any negative value means no
     * count is running, and the timer treats a negative value as expired.
     */
    public static double remainingSeconds = -1;
    /**
     * Starting count taken from the app parameters during OTP setup. It stays -1 until a positive
     * code length is configured. In that case, unless an earlier count is still running, the first
     * tick finds a negative count and closes the popup.
     */
    private static double defaultTimeoutSeconds = -1;
    private View.OnClickListener closeListener;
    private View.OnClickListener doneListener;
    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;
    private Context context;
    /**
     * Its class name is sent with the dismissal event. It falls back to the context when null.
     */
    Object screenOwner;

    private VodafoneTVTextView titleView;
    private VodafoneTVTextView messageView;
    private VodafoneTVTextView timerTextView;
    private VodafoneTVEditText reportEditText;
    private AppCompatImageView closeImageView;
    private VodafoneTVButton doneButton;
    private VodafoneTVButton yesButton;
    private VodafoneTVButton noButton;
    private LinearLayout buttonsLayout;
    private OtpView otpView;
    Handler timerHandler;
    Runnable timerRunnable;
    Dialog dialog;
    /**
     * Last clicked view. Its text becomes the "button" entry of the dismissal report.
     */
    View clickedView;
    /**
     * Number of OTP digits. Both a paste and the yes button require exactly this many characters.
     * OTP setup may replace it with the configured length.
     */
    private int otpLength = 6;

    /**
     * Set by disableAutoDismiss. Only the Single type's close and done handlers check it.
     */
    private boolean autoDismissDisabled;

    /**
     * Without a context no dialog is created, and every method that guards on a null dialog then
     * does nothing.
     */
    public PopupDialogBuilder(Context context, Object screenOwner) {
        if (context != null) {
            dialog = new Dialog(context);
        }
        this.context = context;
        this.screenOwner = screenOwner;
        if (screenOwner == null) {
            this.screenOwner = context;
        }

        // The views are looked up only once here, so each setup call reconfigures these same
        // instances.
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_vodafone_tv_popup);
            titleView = (VodafoneTVTextView) dialog.findViewById(R.id.text_view_dialog_vodafone_tv_popup_title);
            messageView = (VodafoneTVTextView) dialog.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message);
            timerTextView = (VodafoneTVTextView) dialog.findViewById(R.id.text_view_otp_dialog_vodafone_tv);
            reportEditText = (VodafoneTVEditText) dialog.findViewById(R.id.edit_text_dialog_vodafone_tv_popup_message);
            closeImageView = (AppCompatImageView) dialog.findViewById(R.id.image_view_dialog_vodafone_tv_popup_close);
            doneButton = (VodafoneTVButton) dialog.findViewById(R.id.button_dialog_vodafone_tv_popup_done);
            yesButton = (VodafoneTVButton) dialog.findViewById(R.id.button_dialog_vodafone_tv_popup_yes);
            noButton = (VodafoneTVButton) dialog.findViewById(R.id.button_dialog_vodafone_tv_popup_no);
            buttonsLayout = (LinearLayout)dialog.findViewById(R.id.linear_layout_dialog_vodafone_tv_popup_multiple);
            otpView = dialog.findViewById(R.id.otp_view_dialog_vodafone_tv);
            RelativeLayout otpViewLayout = dialog.findViewById(R.id.relative_layout_otp_view_dialog_vodafone_tv);
            // Long press pastes a clipboard code of the expected length into the OTP field
            otpView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String pasteData = "";

                    // Without a primary clip, or with one that is not plain text, pasteData stays
                    // empty and the length check below rejects it.
                    if (!(clipboard.hasPrimaryClip())) {

                    } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(MIMETYPE_TEXT_PLAIN))) {

                    } else {
                        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                        pasteData = item.getText().toString();
                    }
                    if(otpView != null && pasteData!=null) {
                        // A six-character clip fills a six-item view. A longer or shorter one is
                        // ignored, but the long press is still consumed because the handler
                        // returns true.
                        if(pasteData.length() == otpLength)
                            otpView.setText(pasteData);
                    }
                    return true;
                }
            });

            // Neither the back key nor an outside touch closes the popup. It ends only through the
            // buttons, the countdown or caller code.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Looks up both string resources and translates them. setup then passes them through the
     * translator again before showing them.
     */
    public PopupDialogBuilder setupWithResources(DialogType dialogType, int title, int message){
        setup(dialogType, Translator.translate(context.getString(title)), Translator.translate(context.getString(message)));
        return this;
    }
    public PopupDialogBuilder setupWithMessageRes(DialogType dialogType, int title, String message){
        setup(dialogType, Translator.translate(context.getString(title)), Translator.translate(message));
        return this;
    }
    public PopupDialogBuilder setupWithTitleRes(DialogType dialogType, String title, int message){
        setup(dialogType, Translator.translate(title), Translator.translate(context.getString(message)));
        return this;
    }

    /**
     * Sets the title and message, hides the OTP views, then sets visibility and click handlers for
     * the chosen type. With a null dialog it returns this unchanged.
     */
    public PopupDialogBuilder setup(DialogType dialogType, String title, String message){

        if (dialog == null) {
            return this;
        }

        titleView.setText(Translator.translate(title));
        messageView.setText(Translator.translate(message));
        otpView.setVisibility(GONE);
        timerTextView.setVisibility(GONE);

        // Single shows a close icon and one done button. Both close the popup automatically unless
        // auto-dismiss is disabled.
        if(dialogType == DialogType.Single) {

            closeImageView.setVisibility(VISIBLE);
            doneButton.setVisibility(VISIBLE);
            buttonsLayout.setVisibility(GONE);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view is recorded before the listener runs, so a listener that calls
                    // dismissAndReport reports this view.
                    clickedView = view;
                    if (closeListener != null) {
                        closeListener.onClick(view);
                    }

                    // This runs after the listener, so the listener still sees the dialog open.
                    if (!autoDismissDisabled) {
                        dismissAndReport();
                    }

                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = (VodafoneTVButton)view;
                    if (doneListener != null) {
                        doneListener.onClick(view);
                    }

                    if (!autoDismissDisabled) {
                        dismissAndReport();
                    }

                }
            });

        } else if (dialogType == DialogType.Report){
            // Report shows a text field with yes and no buttons. Neither button dismisses the
            // popup, so the caller must.
            closeImageView.setVisibility(GONE);
            doneButton.setVisibility(GONE);
            buttonsLayout.setVisibility(VISIBLE);
            reportEditText.setVisibility(VISIBLE);
            reportEditText.setHintTextColor(dialog.getContext().getResources().getColor(R.color.gray));
            reportEditText.setTextColor(dialog.getContext().getResources().getColor(R.color.black));
            reportEditText.setHint(Translator.translate(dialog.getContext().getString(R.string.message)));
            reportEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open for the text field that just took focus.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = (VodafoneTVButton)view;
                    InputMethodManager mgr = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(reportEditText.getWindowToken(), 0);
                    if (yesListener != null) {
                        // The listener receives the text field instead of the button, so it can
                        // read the typed message.
                        yesListener.onClick(reportEditText);
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = (VodafoneTVButton)view;
                    InputMethodManager mgr = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(reportEditText.getWindowToken(), 0);
                    if (noListener != null) {
                        noListener.onClick(view);
                    }
                }
            });

        } else if(dialogType == DialogType.OTP){
            // OTP shows a code field, a countdown label and yes/no buttons. Like Report, it does
            // not dismiss on a button press.
            closeImageView.setVisibility(GONE);
            doneButton.setVisibility(GONE);
            buttonsLayout.setVisibility(VISIBLE);
            reportEditText.setVisibility(GONE);
            otpView.setVisibility(VISIBLE);
            timerTextView.setVisibility(VISIBLE);

            // Applies the current length first. It is replaced below when the app parameters give
            // a positive length.
            otpView.setItemCount(otpLength);
            otpView.requestFocus();
            if (AppSession.getInstance().getAppParameters() != null) {
                if (AppSession.getInstance().getAppParameters().purchaseOTPCodeLength > 0) {
                    otpLength = AppSession.getInstance().getAppParameters().purchaseOTPCodeLength;
                    defaultTimeoutSeconds = (double) AppSession.getInstance().getAppParameters().purchaseExpireDuration;
                    otpView.setItemCount(otpLength);
                }
            }

            // Only a negative count restarts from the default. A count left running by an earlier
            // OTP popup carries on.
            if (remainingSeconds < 0) {
                remainingSeconds = defaultTimeoutSeconds;
            }
            // Counts the OTP expiry down every half second and closes the dialog when it runs out
            timerHandler = new Handler();
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each tick runs every 500 ms. Once the count has gone negative, the tick
                    // closes the popup and calls noListener with a null view instead of
                    // rescheduling.
                    if (remainingSeconds < 0) {
                        dismissAndReport();
                        if (noListener != null) {
                            noListener.onClick(null);
                        }
                        return;
                    }
                    // The cast truncates. Starting from 60, the label shows 60, then 59 twice, 58
                    // twice, and so on down to 0 twice. The value then becomes -0.5, and the next
                    // tick closes the popup about 61 seconds after setup.
                    timerTextView.setText((int)remainingSeconds + " saniye");
                    remainingSeconds -= 0.5;
                    timerHandler.postDelayed(timerRunnable, 500);
                }
            };
            timerHandler.postDelayed(timerRunnable, 500);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An incomplete code is ignored silently: no listener call and no keyboard
                    // change.
                    if (otpView.getText().toString().length() == otpLength) {
                        clickedView = (VodafoneTVButton) view;
                        InputMethodManager mgr = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
                        if (yesListener != null) {
                            yesListener.onClick(otpView);
                        }
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the shared count makes the next OTP popup start from the default.
                    // If this popup is still open at the next tick, the timer sees the negative
                    // count, closes it and calls noListener again with null.
                    remainingSeconds = -1;
                    clickedView = (VodafoneTVButton)view;
                    InputMethodManager mgr = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(reportEditText.getWindowToken(), 0);
                    if (noListener != null) {
                        noListener.onClick(view);
                    }
                }
            });

        } else if(dialogType == DialogType.Multiple || dialogType == DialogType.MultipleReversedColor){

            closeImageView.setVisibility(GONE);
            doneButton.setVisibility(GONE);
            buttonsLayout.setVisibility(VISIBLE);

            // Reversed colours put the gray background on yes and the red one on no. setBackground
            // exists only from API 16, so older versions use the older setter.
            if (dialogType == DialogType.MultipleReversedColor) {
                if (Build.VERSION.SDK_INT < 16) {
                    yesButton.setBackgroundDrawable(ContextCompat.getDrawable(dialog.getContext(), R.drawable.background_rounded_gray));
                    noButton.setBackgroundDrawable(ContextCompat.getDrawable(dialog.getContext(), R.drawable.background_rounded_red));
                } else {
                    yesButton.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.background_rounded_gray));
                    noButton.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.background_rounded_red));
                }
            }

            // In Multiple, the handlers only record the click and forward it. Nothing here
            // dismisses the popup.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = (VodafoneTVButton)view;
                    if (yesListener != null) {
                        yesListener.onClick(view);
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = (VodafoneTVButton)view;
                    if (noListener != null) {
                        noListener.onClick(view);
                    }
                }
            });

        }

        return this;

    }


    /**
     * Closes the dialog, stops the OTP timer, and sends the title, message and clicked button text
     * as a screen event labelled with the owner's class name. Without a dialog it does nothing.
     */
    public void dismissAndReport() {
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
        String title = titleView.getText().toString();
        String message = messageView.getText().toString();

        String button = "-";

        // A clicked view that is not the custom button type, such as the close icon, fails the
        // cast. The exception is reported and button stays "-".
        try {
            if (clickedView != null) {
                button = ((VodafoneTVButton) clickedView).getText().toString();
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }

        HashMap<String, String> dict = new HashMap<>();
        dict.put("title", title);
        dict.put("message", message);
        dict.put("button", button);

        // Removing the pending tick keeps the countdown from firing after dismissal.
        // remainingSeconds is not touched, so a timeout leaves it negative, while other dismissals
        // keep the remaining count for the next OTP popup.
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
            timerRunnable = null;
        }
        if (screenOwner == null) {
            // Gives the event a non-null owner. Its reported class name is then that of String.
            screenOwner = "";
        }
        EventTracker.getInstance(dialog.getContext()).reportScreenEvent("15", screenOwner.getClass().getName(), dict);
    }

    /**
     * Affects only the Single type. Its close and done handlers then call their listeners without
     * closing the popup.
     */
    public PopupDialogBuilder disableAutoDismiss() {
        autoDismissDisabled = true;
        return this;
    }

    /**
     * Hides the soft keyboard for both the report field and the OTP field.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reportEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
    }

    public boolean isShowing(){
        if(dialog!=null){
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Listener for the Single close icon. It is called with the icon view.
     */
    public PopupDialogBuilder setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    /**
     * Listener for the Single done button. It is called with the button view.
     */
    public PopupDialogBuilder setDoneListener(View.OnClickListener doneListener) {
        this.doneListener = doneListener;
        return this;
    }

    /**
     * Translates the text before putting it on the no button.
     */
    public PopupDialogBuilder setNoText(String noText){
        noButton.setText(Translator.translate(noText));
        return this;
    }

    /**
     * Called with the clicked no button, or with null when the OTP countdown expires.
     */
    public PopupDialogBuilder setNoListener(View.OnClickListener noListener) {

        this.noListener = noListener;
        return this;
    }

    /**
     * Translates the text before putting it on the yes button.
     */
    public PopupDialogBuilder setYesText(String yesText){
        yesButton.setText(Translator.translate(yesText));
        return this;
    }

    /**
     * Depending on the type, this receives the report text field, the OTP view or the yes button.
     */
    public PopupDialogBuilder setYesListener(View.OnClickListener yesListener) {

        this.yesListener = yesListener;
        return this;
    }

    /**
     * Posts the show call to the UI thread of the context, which must be an Activity. A finishing
     * activity gets no popup. Failures such as a context that is not an Activity are reported, not
     * thrown.
     */
    public void show(){

        if(dialog == null){
            return;
        }

        try {
            if (context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            dialog.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }



    }

    /**
     * Moves focus to the OTP field and toggles the soft keyboard so it is forced open.
     */
    public void showKeyboard(){
        otpView.requestFocus();
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Single uses the close icon and done button. The other four use the yes/no pair: Report adds
     * a text field, OTP adds a code field and countdown, and MultipleReversedColor swaps the
     * button backgrounds.
     */
    public enum DialogType {
        Single,
        Multiple,
        MultipleReversedColor,
        Report,
        OTP,
    }

}
