package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.network.BaseUrlHelper;

import java.util.List;

public class AboutFragment extends Fragment {

    private String mUser;
    private String mId;

    private String mAppVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity context = getActivity();
        View selfView = inflater.inflate(R.layout.about_fragment_layout, container, false);
        TextView version = (TextView) selfView.findViewById(R.id.version);
        TextView environment = (TextView) selfView.findViewById(R.id.enviroment);

        TextView copyright = (TextView) selfView.findViewById(R.id.cdCopyright);
        TextView userId = (TextView) selfView.findViewById(R.id.userId);


        if (PermissionManager.isLoggedIn(getActivity())) {
        }
        // Both the label and the value are set to GONE, so they take no space in the layout.
        hideUserId(selfView);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version string resource gets versionName and versionCode as its two format
            // arguments. If the package lookup fails, the field shows question marks instead.
            mAppVersion = String.format(getString(R.string.version), pInfo.versionName, pInfo.versionCode);
            version.setText(mAppVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version.setText("???");
        }

        environment.setText(getServerName());
        copyright.setText(context.getString(R.string.copyright, context.getString(R.string.brand_name)));
        return selfView;
    }

    private void hideUserId(View selfView) {
        selfView.findViewById(R.id.UserLabel).setVisibility(View.GONE);
        selfView.findViewById(R.id.userId).setVisibility(View.GONE);
    }



    private String getServerName() {
        Context ctx = getActivity();
        if (ctx == null) {
            return "???";
        }
        String baseUrl = BaseUrlHelper.getBaseUrl(ctx);
        if (baseUrl == null) {
            return "???";
        }

        Uri uri = Uri.parse(baseUrl);
        String host = uri.getHost();
        if (host == null) {
            return "???";
        }
        // Only the first dot-separated label of the host is kept, and any iphone text is removed
        // from the first path segment. For example, host label api with segment iphone2 gives
        // api/2, and a URL with no path gives api/???.
        String domain = host.split("\\.")[0];
        List<String> segs = uri.getPathSegments();
        if (segs == null || segs.isEmpty()) {
            return domain + "/???";
        }
        String iPhone = segs.get(0);
        iPhone = iPhone.replace("iphone", "");
        return domain + "/" + iPhone;
    }


    /**
     * mAppVersion is set only in onCreateView, so this must run after the view has been created
     * for the version to appear in the shared text.
     */
    private void shareAppInfo() {
        String brand = getString(R.string.brand_name);
        String subject = getString(R.string.settings_share_subject, brand);
        String content =
                getString(R.string.settings_share_content_start, brand, mAppVersion) + '\n' +
                mUser + '\n' +
                    mId;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        share.putExtra(android.content.Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(share, getString(R.string.shareactionprovider_share_with)));
    }


}
