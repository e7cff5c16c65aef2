/*
 * Gates user actions on the pairing mode stored in preferences: SetReminder and SetCatchupBookmark
 * always pass, every other action needs the mode to equal 0, and a refusal also opens the logon
 * UI. Dashboard actions reuse the same check through a fixed list of restricted entries.
 */
package tv.norvator.app.misc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.listeners.DashboardCallback;
import tv.norvator.app.networking.LogonManager;

public class PermissionManager  {

    public enum Action {
        WatchLiveTv, WatchVod, SetReminder, SetFavChannel, SetVodBookmark, SetCatchupBookmark, AccessBookmarks, AccessReminders, AccessFavChannels, AccessRentals, SetRecordings, AccessRecordings, WatchOnTv, UseRemote, RateVod
    };

    /**
     * Dashboard entries that need a login; any entry outside this list is allowed without reading
     * preferences.
     */
    private final static DashboardCallback.DashboardAction RESTRICTED_DASHBOARD_ACTIONS[] = { DashboardCallback.DashboardAction.Bookmarks,
            DashboardCallback.DashboardAction.Reminders, DashboardCallback.DashboardAction.FavChannels, DashboardCallback.DashboardAction.Rentals };

    private PermissionManager() {
    }

    /**
     * Not a pure query: a false result also shows the logon dialog or activity, so call it only
     * when the user is about to act.
     */
    public static boolean isAllowed(Context ctx, Action action) {
        boolean isAllowed = false;
        // check login data
        SharedPreferences pref = ctx.getSharedPreferences("kSharedPref", 0);
        switch (action) {
            case SetReminder:
            case SetCatchupBookmark:
                isAllowed = true;
                break;
            default:
                // pairing mode 0 means logged in, 1 is the default
                isAllowed = pref.getInt("kPairingMode", 1) == 0;
                if (!isAllowed) {
                    // open LogonDialog
                    if (ctx instanceof SherlockFragmentActivity) {
                        LogonManager.openLogonFragmentDialog(((SherlockFragmentActivity) ctx).getSupportFragmentManager(), false, false);
                    } else {
                        ctx.startActivity(new Intent(ctx, LogonActivity.class).putExtra("noAutoLogin", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;
        }
        return isAllowed;
    }

    public static boolean isLoggedIn(Context ctx) {
        return ctx.getSharedPreferences("kSharedPref", 0).getInt("kPairingMode", 1) == 0;
    }

    public static boolean isAllowed(Context ctx, DashboardCallback.DashboardAction action) {
        boolean isAllowed = true;
        for (DashboardCallback.DashboardAction restrictedAction : RESTRICTED_DASHBOARD_ACTIONS) {
            if (restrictedAction.equals(action)) {
                // All four restricted entries are checked as AccessBookmarks, so they share its
                // rule and its logon prompt.
                isAllowed = isAllowed(ctx, Action.AccessBookmarks);
                break;
            }
        }
        return isAllowed;
    }
}
