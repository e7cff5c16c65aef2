/*
 * An AlertDialog that, above API level 10, uses a themed context and replaces the standard body
 * with an inflated layout holding a title, a divider and a message. On those levels the setters
 * write into these views; on older levels every setter falls through to AlertDialog. setView swaps
 * the message for a caller's view placed below the divider, and setMessage undoes that swap. show
 * hides an empty title with its divider and restyles the buttons after the base dialog has created
 * them.
 */
package tv.norvator.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tr.ixvoza.app.R;

public class ThemedAlertDialog extends AlertDialog {
    /**
     * Fixed once when the class loads, so every dialog in the process uses the same path.
     */
    private static final boolean USE_CUSTOM_THEME = Build.VERSION.SDK_INT > 10;
    private ViewGroup mView;
    private TextView mText;
    private TextView mTitle;
    private View mDividerBar;
    private View mContentView;

    public ThemedAlertDialog(final Context context) {
        // The themed wrapper must reach the super constructor, because the dialog window takes its
        // style from the context it is built with.
        super(USE_CUSTOM_THEME ? new ContextThemeWrapper(context, R.style.norvator_AlertDialog) : context);

        if (USE_CUSTOM_THEME) {
            mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
            mText = (TextView) mView.findViewById(R.id.text);
            mTitle = (TextView) mView.findViewById(R.id.title);
            mDividerBar = mView.findViewById(R.id.divider);

            // Calls the base setView directly; the override would treat the layout as caller
            // content and hide the message text.
            super.setView(mView);
        }
    }

    public void setMessage(CharSequence message) {
        if (USE_CUSTOM_THEME) {
            mText.setVisibility(View.VISIBLE);
            if (mContentView != null) {
                // Any custom view from setView is removed, so the dialog shows either a message or
                // a custom view, never both.
                mView.removeView(mContentView);
                mContentView = null;
            }
            mText.setText(message);
        } else {
            super.setMessage(message);
        }
    }

    public void setTitle(CharSequence title) {
        if (USE_CUSTOM_THEME) {
            mTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    public void setTitle(int title) {
        if (USE_CUSTOM_THEME) {
            mTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    public void setView(View view) {
        if (USE_CUSTOM_THEME) {
            // The previous custom view is removed first, so repeated calls leave only the latest
            // view in the layout.
            if (mContentView != null) {
                mView.removeView(mContentView);
            }

            mText.setVisibility(View.GONE);
            // The view is centred horizontally and placed below the divider, which stays in the
            // layout even when hidden for an empty title.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.divider);
            mView.addView(view, params);
            mContentView = view;
        } else {
            super.setView(view);
        }
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The string is resolved through the dialog's context, which is the themed wrapper on
        // newer levels.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }

    public void show() {
        if (USE_CUSTOM_THEME) {
            // A null or zero-length title hides both the title and the divider, so no bar is left
            // over an untitled dialog.
            int visibility = mTitle.getText() == null || mTitle.getText().length() == 0 ? View.GONE : View.VISIBLE;
            mTitle.setVisibility(visibility);
            mDividerBar.setVisibility(visibility);
        }

        // The base show comes first because getButton returns null until the dialog has been
        // created.
        super.show();

        if (USE_CUSTOM_THEME) {
            // A button that was never set is null and is skipped.
            for (int btn : new int[] {BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE}) {
                Button b = getButton(btn);
                if (b != null) {
                    b.setTextColor(getContext().getResources().getColorStateList(R.color.default_text_color));
                    b.setBackgroundResource(R.drawable.selectable_background_norvator);
                }
            }
        }
    }
}
