/*
 * Builds an about screen that shows the installed app version, the stored login and a
 * device/server identifier, and lets the user share those same lines as plain text. onCreateView
 * fills mAppVersion, mUser and mId, and shareAppInfo reads them later, so sharing relies on the
 * view having been created first. The server part comes from the in-memory web service base URL,
 * falling back to the one saved in preferences.
 */
package tv.norvator.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class AboutFragment extends SherlockFragment {

    /**
     * Set only when the package lookup succeeds; otherwise the screen shows "???" and this stays
     * unset.
     */
    private String mAppVersion;
    private String mUser;
    private String mId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_fragment_layout, container, false);
        TextView txtVersion = (TextView) rootView.findViewById(R.id.version);
        TextView txtUserName = (TextView) rootView.findViewById(R.id.userName);
        rootView.findViewById(R.id.shareUserDataBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAppInfo();
            }
        });


        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            PackageInfo pInfo = getSherlockActivity().getPackageManager().getPackageInfo(getSherlockActivity().getPackageName(), 0);
            mAppVersion = "v" + pInfo.versionName;
            txtVersion.setText(mAppVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            txtVersion.setText("???");
        }

        // With the empty default, a device that has no saved login still gets a user line, with an
        // empty name.
        String userLogin = getSherlockActivity().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getString("kLogin", "");


        mUser = getString(R.string.settings_user, userLogin);
        // Combines the device id with the short server name, which is empty before any base URL is
        // known.
        mId = getString(R.string.settings_user_id, SystemHelper.getDeviceId(getSherlockActivity(), true), getServerName());

        // User and id go on separate lines, in the same order as in the shared text.
        txtUserName.setText(mUser + "\n" + mId);

        return rootView;
    }

    /**
     * Keeps only the first host label and the first path segment, with "iphone" removed; host
     * "a.b.c" and path "/xiphone/y" give "a/x". Before the first logon there is no base URL and
     * no server to name.
     */
    private String getServerName() {
        String baseUrl = WebServiceRequest.baseUrl != null ? WebServiceRequest.baseUrl
                : SharedPreferencesHelper.getBaseUrl(getSherlockActivity());
        if (baseUrl == null) {
            return "";
        }
        Uri parsed = Uri.parse(baseUrl);
        String firstSection = parsed.getHost().split("\\.")[0];
        String secondSection = parsed.getPathSegments().get(0).replace("iphone", "");
        return firstSection + "/" + secondSection;
    }

    private void shareAppInfo() {
        String subject = getString(R.string.settings_share_subject);
        String text = getString(R.string.settings_share_content_start_norvator, mAppVersion) + "\n" + mUser + "\n" + mId;


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick a target app each time instead of using a remembered
        // default.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.abs__share_action_provider_share_with)));
    }
}
