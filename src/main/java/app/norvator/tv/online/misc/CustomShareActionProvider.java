/*
 * ShareActionProvider subclass that reports submenu visibility to a ShareMenuListener. While a
 * process-wide flag says the player is showing, it also tries to give the action view a
 * player-specific share icon. The icon is set by reflection on the chooser view class; any failure
 * is only logged, and the default view is returned.
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.ShareActionProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import app.norvator.tv.online.R;
import app.norvator.tv.online.listeners.ShareMenuListener;

import java.lang.reflect.Method;

public class CustomShareActionProvider extends ShareActionProvider {

    private ShareMenuListener mListener;
    /**
     * Static, so setIsInsidePlayer affects every instance, and it must be set before the action
     * view is created to have any effect.
     */
    protected static boolean mIsInsidePlayer;

    public CustomShareActionProvider(Context context) {
        super(context);
    }

    @Override
    public void subUiVisibilityChanged(boolean isVisible) {
        super.subUiVisibilityChanged(isVisible);
        // mListener has no null check, so setShareMenuListener must be called before the submenu
        // is shown or hidden.
        mListener.onMenuVisibilityChanged(isVisible);
    }

    @Override
    public View onCreateActionView(MenuItem forItem) {
        View v = super.onCreateActionView(forItem);
        if (mIsInsidePlayer) {
            Drawable d = getContext().getResources().getDrawable(
                    R.drawable.ic_action_share_player);
            try {
                Class<?> acv;
                acv = Class.forName("android.support.v7.internal.widget.ActivityChooserView");
                // The setter is looked up by name and Drawable parameter type, then invoked on the
                // view returned by the superclass.
                Method m = acv.getMethod("setExpandActivityOverflowButtonDrawable",
                        new Class[] {
                            Drawable.class
                        });
                m.invoke(v, d);
            } catch (Exception e) {
                // Any lookup or invocation failure leaves v with its default icon.
                Log.e(CustomShareActionProvider.class.getSimpleName(), "" + e);
            }
        }
        return v;
    }

    public void setShareMenuListener(ShareMenuListener listener) {
        mListener = listener;
    }

    public static void setIsInsidePlayer(boolean isInsidePlayer) {
        mIsInsidePlayer = isInsidePlayer;
    }
}
