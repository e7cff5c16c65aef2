/*
 * Builds alert dialogs that, on API levels above 10, place the title, message and any custom view
 * inside one inflated layout with fixed text and button colours. On older levels each setter falls
 * back to the plain AlertDialog call. setMessage and setView share mContentView, so a custom view
 * replaces the message text and a later message removes that view again. Title visibility and
 * button colours are settled in show(), so callers must set them before calling it.
 */
package app.norvator.tv.online.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;

public class ThemedAlertDialog extends AlertDialog {

    /**
     * Evaluated once per process. True means API 11 or higher, and only then are the view fields
     * below non-null.
     */
    private static final boolean USE_CUSTOM_THEME = Build.VERSION.SDK_INT > 10;

    private ViewGroup mView;
    private TextView mText, mTitle;
    private View mDividerBar;
    private View mContentView;

    public ThemedAlertDialog(Context context) {
        super(context);

        if (USE_CUSTOM_THEME) {
            mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
            mText = (TextView) mView.findViewById(R.id.text);
            mText.setTextColor(context.getResources().getColor(R.color.primary_text));
            mTitle = (TextView) mView.findViewById(R.id.title);
            mTitle.setTextColor(context.getResources().getColor(R.color.primary_text));
            mDividerBar = mView.findViewById(R.id.divider);
            // Calls the superclass directly, because the overridden setView would add this layout
            // into itself as content.
            super.setView(mView);
        }

    }


    public void setMessage(CharSequence message) {
        if (USE_CUSTOM_THEME) {
            mText.setVisibility(View.VISIBLE);

            // Removes any view placed by setView so the message is not stacked over it.
            if (mContentView != null) {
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
            // The message text stays hidden while a custom view takes its place, until setMessage
            // shows it again.
            mText.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The view is anchored under the divider, which show() hides when the title is empty.
            params.addRule(RelativeLayout.BELOW, R.id.divider);

            mView.addView(view, params);
            mContentView = view;
        } else {
            super.setView(view);
        }
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(resId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(resId), listener);
    }

    @Override
    public void show() {
        if (getContext() == null) {
            return;
        }
        if (USE_CUSTOM_THEME) {
            // An unset or empty title, for example after setTitle(""), hides both the title and
            // its divider bar.
            int visibility = mTitle.getText() == null || mTitle.getText().length() == 0 ? View.GONE : View.VISIBLE;
            mTitle.setVisibility(visibility);
            mDividerBar.setVisibility(visibility);
        }
        // If super.show() throws, the exception is printed and swallowed, so the button styling
        // below still runs.
        try {
            super.show();
        }catch(Exception e){
        e.printStackTrace();
    }
        // Colours are applied only after show(), because getButton returns null until the dialog
        // has created its buttons. A button that was never set stays null and is skipped.
        if (USE_CUSTOM_THEME) {
            for (int btn : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
                Button b = getButton(btn);
                if (b != null) {
                    b.setTextColor(getContext().getResources().getColorStateList(R.color.primary_text));
                    b.setBackgroundResource(R.color.background_material_light);
                }
            }
        }
    }

    public void setMessageTextColor(int color) {
        if (USE_CUSTOM_THEME)
            mText.setTextColor(color);
    }

}
