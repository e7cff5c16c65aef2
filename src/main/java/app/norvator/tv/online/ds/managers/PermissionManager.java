/*
 * Decides whether a user action may go ahead by reading a pairing-mode integer from the app's
 * private preferences, where 0 counts as logged in. When an action is refused, isAllowed also
 * starts a logon screen, so a check can change the UI as a side effect. Dashboard actions are
 * mapped onto the same check, and only a fixed set of them is restricted.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;

import app.norvator.tv.online.activities.LogonActivity;
import app.norvator.tv.online.ds.listeners.DashboardCallback;
import app.norvator.tv.online.ds.network.LogonManagerV2;

public class PermissionManager {

    public enum Action {
        WatchLiveTv,
        WatchVod,
        SetReminder,
        SetFavChannel,
        SetVodBookmark,
        SetCatchupBookmark,
        AccessBookmarks,
        AccessReminders,
        AccessFavChannels,
        AccessRentals,
        SetRecordings,
        AccessRecordings,
        WatchOnTv,
        UseRemote,
        RateVod
    }
    
    private static final DashboardCallback.DashboardAction[] RESTRICTED_DASHBOARD_ACTIONS = {
            DashboardCallback.DashboardAction.Bookmarks, DashboardCallback.DashboardAction.Reminders,
            DashboardCallback.DashboardAction.FavChannels, DashboardCallback.DashboardAction.Rentals};

    private PermissionManager() {
    }

    /**
     * Checks if the action is allowed
     *
     * @param ctx
     * @param action
     * @return
     */
    public static boolean isAllowed(Context ctx, Action action) {
        boolean isAllowed = false;
        SharedPreferences pref = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        switch (action) {
            // Catch-up bookmarks are allowed with no login test and no prompt.
            case SetCatchupBookmark:
                isAllowed = true;
                break;
            default:
                //Check if the device is paired.
                if(pref.getInt("kPairingMode", 1) == 0) {
                    isAllowed = true;
                }

                if (!isAllowed) {
                    // From a fragment activity, the logon dialog is posted to a handler on the
                    // current thread's looper, so it opens later while this call returns false at
                    // once.
                    if (ctx instanceof FragmentActivity) {
                    	new Handler().post(new Runnable() {
                    		public void run() {
                    			LogonManagerV2.openLogonFragmentDialog(((FragmentActivity) ctx).getSupportFragmentManager(), false, false);
                    		}
                    	});
                    	
                    } else {
                        // Other contexts start the logon activity as a new task, with an extra
                        // asking it not to log in automatically.
                        ctx.startActivity(new Intent(ctx, LogonActivity.class).putExtra("noAutoLogin", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;
        }
        return isAllowed;
    }
    
    public static boolean isLoggedIn(Context ctx) {
    	if(ctx != null) {
    		SharedPreferences pref = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
    		return pref.getInt("kPairingMode", 1) == 0;
    	}
    	return false;
    }
    
    public static boolean isAllowed(Context ctx, DashboardCallback.DashboardAction dAction) {
    	for(DashboardCallback.DashboardAction action: RESTRICTED_DASHBOARD_ACTIONS) {
    		if(action.equals(dAction)) {
    			// Every restricted dashboard action is checked as AccessBookmarks, so the result
    			// is the login state and a refusal also opens the logon screen.
    			return isAllowed(ctx, Action.AccessBookmarks);
    		}
    	}
    	return true;
    }
}
