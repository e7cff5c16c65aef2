/*
 * An AlertDialog that, on API levels above 10, wraps its context in a custom style and replaces
 * the standard content with an inflated dialog_generic layout holding title, divider and message
 * views. On older levels every override falls through to AlertDialog. setMessage and setView
 * switch between showing the message text and showing one custom content view inside that layout.
 * show hides the title and divider when no title was set, then restyles any existing buttons after
 * the base show.
 */
package tv.norvator.app.ui;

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
     * Evaluated once when the class loads. It is true from API 11 upward, and it picks the branch
     * in every method below.
     */
    private static final boolean USE_CUSTOM_THEME = Build.VERSION.SDK_INT>10;

    /**
     * The view last added through setView. It is tracked so that the next setView or setMessage
     * can remove it, which keeps at most one custom view in the layout.
     */
    private View mContentView;
    private TextView mText;
    private TextView mTitle;
    private ViewGroup mView;

    private View mDividerBar;

    public ThemedAlertDialog(Context context) {
        // The theme wrapper must be chosen inside the super call, because the superclass
        // constructor has to run first.
        super(USE_CUSTOM_THEME ? new ContextThemeWrapper(context, R.style.norvator_AlertDialog) : context);

        if (USE_CUSTOM_THEME) {
            mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
            mText = (TextView) mView.findViewById(R.id.text);
            mTitle = (TextView) mView.findViewById(R.id.title);
            mDividerBar = mView.findViewById(R.id.divider);
            // This calls super.setView on purpose. The class's own setView override would instead
            // add the view inside mView.
            super.setView(mView);
        }

    }

    @Override
    public void setMessage(CharSequence message) {
        // Showing a message removes any custom content view, so message and custom view never
        // appear together.
        if (USE_CUSTOM_THEME) {
            mText.setVisibility(View.VISIBLE);
            if (mContentView != null) {
                mView.removeView(mContentView);
                mContentView = null;
            }

            mText.setText(message);
        } else {
            super.setMessage(message);
        }

    }

    @Override
    public void setTitle(CharSequence text) {
        if (USE_CUSTOM_THEME) {
            mTitle.setText(text);
        } else {
            super.setTitle(text);
        }
    }

    @Override
    public void setTitle(int resId) {
        if (USE_CUSTOM_THEME) {
            mTitle.setText(resId);
        } else {
            super.setTitle(resId);
        }
    }

    @Override
    public void setView(View view) {
        if (USE_CUSTOM_THEME) {
            if (mContentView != null) {
                mView.removeView(mContentView);
            }

            // The message text is hidden while a custom view is shown. The view is centered and
            // placed below the divider, and these rules take effect only if the inflated root lays
            // out its children as a RelativeLayout.
            mText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.divider);
            mView.addView(view, params);
            mContentView = view;
       } else {
            super.setView(view);
        }
    }

    /**
     * Convenience overloads that resolve a string resource through the dialog's context and then
     * register the listener for the given button slot.
     */
    public void setPositiveButton(int textId, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }

    @Override
    public void show() {
        if (USE_CUSTOM_THEME) {
            // A null or empty title hides both the title and the divider. For example, a dialog
            // built only with setMessage shows no title bar.
            boolean titleExists = mTitle.getText() != null && mTitle.getText().length() != 0;
            final int titleVisibility = titleExists ? View.VISIBLE : View.GONE;
            mTitle.setVisibility(titleVisibility);
            mDividerBar.setVisibility(titleVisibility);
        }

        // Buttons are restyled only after super.show, because getButton returns null until the
        // dialog has been created.
        super.show();

        if (USE_CUSTOM_THEME) {
            for (int btn : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
                Button b = getButton(btn);
                // The null check skips button slots that were never set, such as the neutral
                // button in a yes/no dialog.
                if (b != null) {
                    b.setTextColor(getContext().getResources().getColorStateList(R.color.default_text_color));
                    b.setBackgroundResource(R.drawable.selectable_background_norvator);
                }
            }
        }
    }
}
