/*
 * Shows a four-digit PIN entry dialog and reports the outcome to a PGConfirmationCallback. Each
 * digit field keeps one character and moves focus forward as it fills. When the last field is
 * filled, the digits are joined into a code, with empty fields counted as "0". In smartcard mode
 * the code goes straight to the callback as an integer. In every other mode ParentalControlManager
 * compares it with the PIN fetched from the server: a match accepts and dismisses the dialog, and
 * a mismatch shows the warning and clears the fields.
 */
package app.norvator.tv.online.parentalcontrol;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.android.text.method.CharToDotTransformationMethod;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.listeners.PGConfirmationCallback;

public class PGConfirmationDialogFragment extends DialogFragment {

    /**
     * MODE_PERMISION is the default when no arguments are given. With MODE_SMARTCARD_PIN, the
     * server check is skipped and the typed digits are handed over as the accepted value.
     */
    public static final int MODE_PERMISION = 99;
    public static final int MODE_SMARTCARD_PIN = 999;

    public static final String KEY_MODE = "mode";
    /**
     * True only when the no-argument constructor ran, which is how the framework rebuilds a
     * fragment after recreation. In that case no callback exists, so onResume dismisses the
     * dialog.
     */
    private final boolean mUnhandledRecreation;
    private int mOrientation;
    private String mParentalPin;
    /**
     * Four single-character fields, in on-screen order. Filling the last one (index 3) is what
     * submits the code.
     */
    private EditText[] mCodeText;
    private View mPairView;
    private View mLoadingBar;
    private View mMainLayout;
    private TextView mPairingMsg;
    private TextView mMsg;
    private TextView mTextViewInfo;
    private PGConfirmationCallback callback = null;
    private Button mCancelButton;
    private LinearLayout llWarning;
    private int mMode;
    private boolean mShowWarning;

    /**
     * The callback is held only in this instance and is not saved in arguments, so it is lost if
     * the fragment is recreated.
     */
    @SuppressLint("ValidFragment")
    public PGConfirmationDialogFragment(PGConfirmationCallback callback) {
        this.callback = callback;
        mUnhandledRecreation = false;
    }

    public PGConfirmationDialogFragment() {
        mUnhandledRecreation = true;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches do not cancel the dialog. Back is handled by the key listener
        // set in onCreateView instead, so that the callback still hears about the cancel.
        setCancelable(false);

        Bundle bundle = this.getArguments();
        // The "externalPinError" flag lets a caller open the dialog with the wrong-PIN warning
        // already visible.
        if (bundle != null) {
            mMode = bundle.getInt(KEY_MODE);
            mShowWarning = bundle.getBoolean("externalPinError", false);
        } else {
            mMode = MODE_PERMISION;
            mShowWarning = false;
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoBackground);

        try {
            // The target fragment is used only when a callback-taking constructor received null. A
            // recreated instance skips this, because it is dismissed in onResume.
            if (callback == null && !mUnhandledRecreation) {
                callback = (PGConfirmationCallback) getTargetFragment();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }

    /**
     * Forces portrait only on a phone that is currently in landscape. Tablets and phones already
     * in portrait are left alone.
     */
    private void checkTheOrientationOftheCreen() {
        mOrientation = getActivity().getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && !UIHelper.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pin_confirmation_layout, container);

        mMainLayout = v.findViewById(R.id.mainLayout);
        mPairView = v.findViewById(R.id.pairingCodeView);
        mLoadingBar = v.findViewById(R.id.loadingBar);

        mCodeText = new EditText[4];
        mCodeText[0] = (EditText) v.findViewById(R.id.editCode1);
        mCodeText[1] = (EditText) v.findViewById(R.id.editCode2);
        mCodeText[2] = (EditText) v.findViewById(R.id.editCode3);
        mCodeText[3] = (EditText) v.findViewById(R.id.editCode4);
        mPairingMsg = (TextView) v.findViewById(R.id.textPairingMsg);
        mTextViewInfo = (TextView) v.findViewById(R.id.textInstruction1);
        // Any mode other than the two constants gets the generic pairing instruction, filled with
        // the brand name.
        if (mMode == MODE_PERMISION)
            mTextViewInfo.setText(R.string.to_enable_content_write_pin);
        else if (mMode == MODE_SMARTCARD_PIN)
            mTextViewInfo.setText(R.string.to_enable_content_write_smartcard_pin);
        else
            mTextViewInfo.setText(getString(R.string.pair_instruction_1, getString(R.string.brand_name)));
        mCancelButton = (Button) v.findViewById(R.id.btnCancel);
        llWarning = (LinearLayout) v.findViewById(R.id.ll_warning);
        if (mShowWarning)
            llWarning.setVisibility(View.VISIBLE);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.cancel();
                dismiss();
            }
        });
        prepareCodeFields();

        // Because the dialog is not cancelable, back presses arrive here. Returning true consumes
        // them so the dialog closes only through this path. Other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.cancel();
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mUnhandledRecreation) {
            Log.w("PGConfirmationDialog", "cannot handle recreation -- dismissing");
            dismiss();
        }
    }

    private void prepareCodeFields() {
        for (int i = 0; i < mCodeText.length; i++) {
            prepareCodeField(i);
        }
    }

    /**
     * Dots replace the shown characters. The watcher keeps each field to its newest single
     * character and chains focus to the next field.
     */
    private void prepareCodeField(final int position) {
        mCodeText[position].setTransformationMethod(new CharToDotTransformationMethod());
        mCodeText[position].addTextChangedListener(new TextWatcher() {

            // Holds the field's last one-character content, so afterTextChanged can strip it when
            // a second character is typed.
            protected CharSequence mLastTypedText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing into fields 0 to 2 moves focus to the next field. Clearing a field
                // (length 0) leaves focus where it is.
                if (position < mCodeText.length - 1) {
                    if (s.length() != 0) {
                        mCodeText[position + 1].requestFocus();
                    }
                } else {
                    if (s.length() != 0) {
                        mCodeText[0].requestFocus();

                        // getPairCode always returns at least four characters, since empty fields
                        // become "0". For example, fields "1", "", "3", "4" give "1034", which
                        // submits.
                        if (getPairCode().length() == 4) {
                            // Integer.parseInt drops leading zeros, so "0042" is passed as 42.
                            if (mMode == MODE_SMARTCARD_PIN)
                                callback.accepted(Integer.parseInt(getPairCode()));
                            else
                                ParentalControlManager.getInstance().confirmChange(getActivity(), getPairCode(), new ParentalControlManager.PGCallback() {
                                    @Override
                                    public void successfully(boolean isSet) {
                                        if (isSet) {
                                            if(callback != null)
                                                callback.accepted(mMode);
                                            dismiss();
                                        } else {
                                            // On a mismatch the fields are cleared. The resulting
                                            // empty-text changes never submit, because submission
                                            // needs a non-empty last field.
                                            llWarning.setVisibility(View.VISIBLE);
                                            clearCodeFields();
                                        }
                                    }

                                    @Override
                                    public void returnPGlevel(int level) {

                                    }
                                });
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When a second character lands in a field, the previous one is removed. For
                // example, "5" followed by typing "7" gives "57", which becomes "7". setText
                // re-enters this watcher with length 1 and records "7". replaceFirst treats the
                // old text as a regex.
                if (1 < s.length()) {
                    String code = s.toString().replaceFirst(mLastTypedText.toString(), "");
                    mCodeText[position].setText(code);
                } else {
                    mLastTypedText = s.toString();
                }
            }
        });
    }

    private void clearCodeFields() {
        for (int i = 0; i < mCodeText.length; i++) {
            mCodeText[i].setText("");
        }
    }

    /**
     * Joins the four fields in order, substituting "0" for each empty field.
     */
    private String getPairCode() {
        StringBuffer sb = new StringBuffer();
        String number;

        for (int i = 0; i < mCodeText.length; i++) {
            number = mCodeText[i].getEditableText().toString();
            if (number == null || number.length() == 0) {
                number = "0";
            }
            sb.append(number);
        }
        return sb.toString();
    }
}
