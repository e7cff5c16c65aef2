/*
 * Decides whether the installed app is older than a version reported by the server, and offers the
 * user a way to update. getInstance keeps one shared instance and stores the latest context passed
 * in. shouldUpdate reads the app's versionCode through that static context, so getInstance must be
 * called first. The update prompt is either a non-cancelable dialog linking to the market page or
 * ForceUpdateActivity.
 */
package app.norvator.tv.online.ds.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.ForceUpdateActivity;
import app.norvator.tv.online.views.ThemedAlertDialog;

public class UpdateAppManager {

    private static UpdateAppManager instance;
    private static Context mCtx;

    public static UpdateAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateAppManager();
        }
        // The context is replaced on every call, even when the instance already exists, so the
        // most recent caller's context is the one used.
        mCtx = context;

        return instance;
    }

    /**
     * check parameter from server and compare with mobile app version parameter
     * if server app version is bigger than mobile app version, return true
     * otherwise return false
     */
    public static boolean shouldUpdate(double serverAppVersion) {

        int mobileAppVersion = getVersionCode();

        // The double server value is compared with the integer versionCode, so 42.5 against 42
        // asks for an update while 42.0 does not.
        return serverAppVersion > mobileAppVersion;
    }

    private static int getVersionCode() {
        // If the package lookup fails, versionCode stays 0, so any positive server version reports
        // an update.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public void showForceUpdateDialog(final Activity activity) {
        ThemedAlertDialog themedAlertDialog = new ThemedAlertDialog(activity);

        themedAlertDialog.setTitle(activity.getString(R.string.new_version_available));
        themedAlertDialog.setMessage(activity.getString(R.string.force_update));
        // setCancelable(false) keeps back presses and outside taps from closing the dialog,
        // leaving the market button as its only action.
        themedAlertDialog.setCancelable(false);

        themedAlertDialog.setPositiveButton(R.string.go_to_market, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market URI uses the activity's package name to open this app's store page.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });

        themedAlertDialog.show();
    }

    public void openView(FragmentActivity activity) {
        Intent intent = new Intent(activity, ForceUpdateActivity.class);
        activity.startActivity(intent);
    }
}
