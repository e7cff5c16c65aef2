/*
 * Extends the ActionBarSherlock share provider only to pass submenu visibility changes on to an
 * optional listener, after the superclass has handled them.
 */
package tv.norvator.app.misc;

import android.content.Context;

import com.actionbarsherlock.widget.ShareActionProvider;

import app.norvator.tv.online.listeners.ShareMenuListener;

/**
 * Share action of the player's menu (menu_player): tells the player when its share submenu opens
 * or closes, so the action bar is not hidden meanwhile.
 */
public class CustomShareActionProvider extends ShareActionProvider {

    private ShareMenuListener mListener;

    public CustomShareActionProvider(Context context) {
        super(context);
    }

    @Override
    public void subUiVisibilityChanged(boolean isVisible) {
        super.subUiVisibilityChanged(isVisible);
        // Without a listener the provider behaves exactly like the superclass.
        if (mListener != null) {
            mListener.onMenuVisibilityChanged(isVisible);
        }
    }

    public void setShareMenuListener(ShareMenuListener listener) {
        mListener = listener;
    }
}
