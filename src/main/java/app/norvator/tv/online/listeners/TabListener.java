/*
 * Action bar tab listener that switches screens by launching a new activity and finishing the
 * current one, rather than swapping fragments. Each instance binds a host activity to a target
 * activity class. Selection does nothing until setCanSelect(true) is called, so tab selection
 * during setup cannot start activities. The VOD and catch-up landing pages receive a long
 * contentType extra, 1 and 2 respectively, and reselecting a tab on either page can restart it.
 */
package app.norvator.tv.online.listeners;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;

import app.norvator.tv.online.vod.activities.tablet.CatchupLandingPageActivity;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

public class TabListener implements ActionBar.TabListener {

    /**
     * Host that starts the target activity and is finished after a switch.
     */
    private final Activity mActivity;

    /**
     * Target activity class; null makes selection a no-op.
     */
    private final Class<?> mClass;

    /**
     * Gates both onTabSelected and onTabReselected; stays false from construction until
     * setCanSelect(true).
     */
    private boolean mCanSelect = false;

    public TabListener(Activity activity, Class<?> theClass) {
        mActivity = activity;
        mClass = theClass;
    }

    public void setCanSelect(boolean selectable) {
        mCanSelect = selectable;
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fts) {
        // Launches only when a target exists, the host is not already that class, and selection is
        // enabled, so selecting the current screen's own tab does nothing.
        if (mClass != null && mActivity.getClass() != mClass && mCanSelect) {
            Intent i = new Intent(mActivity, mClass);

            // contentType tells the landing page which content to show: 1L for VOD and 2L for
            // catch-up; any other target gets no extra.
            if (mClass.equals(VodLandingPageActivity.class)) {
                i.putExtra("contentType", 1L);
            } else if (mClass.equals(CatchupLandingPageActivity.class)) {
                i.putExtra("contentType", 2L);
            }
            mActivity.startActivity(i);
            // Zero for both animations makes the switch appear instant, and finish() keeps the old
            // screen off the back stack.
            mActivity.overridePendingTransition(0, 0);
            mActivity.finish();
        }
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fts) {
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fts) {
        // On the VOD page a reselect restarts it only while owners are not visible; the local
        // variable shadows the field, so this.mActivity still means the host.
        if (mActivity.getClass() == VodLandingPageActivity.class && mCanSelect) {
            VodLandingPageActivity mActivity = ((VodLandingPageActivity) this.mActivity);

            if (!mActivity.isOwnersVisible()) {
                Intent i = new Intent(this.mActivity, VodLandingPageActivity.class);
                i.putExtra("contentType", 1L);
                this.mActivity.startActivity(i);
                this.mActivity.overridePendingTransition(0, 0);
                this.mActivity.finish();
            }
        }
        // The catch-up page is always restarted on reselect once selection is enabled.
        if (mActivity.getClass() == CatchupLandingPageActivity.class && mCanSelect) {
            CatchupLandingPageActivity mActivity = ((CatchupLandingPageActivity) this.mActivity);
            Intent i = new Intent(this.mActivity, CatchupLandingPageActivity.class);
            i.putExtra("contentType", 2L);
            this.mActivity.startActivity(i);
            this.mActivity.overridePendingTransition(0, 0);
            this.mActivity.finish();
        }
    }

}
