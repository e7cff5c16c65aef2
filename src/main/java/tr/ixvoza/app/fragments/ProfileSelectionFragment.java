/*
 * Shows the profile choice screen and passes the chosen profile's tag to the hosting activity. On
 * view creation it sets the screen header (only when hosted by MainActivity), binds views and
 * clears the static fetch times and cached data held in BaseActivity. While resumed it keeps the
 * main navigation drawer locked closed and unlocks it on pause. Only the first tap on either
 * profile row in each fragment instance reaches the activity.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.BaseActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.c.Translator;

public class ProfileSelectionFragment extends ChannelPlaybackFragment {
    /**
     * Set on the first profile tap and never reset in this class, so each instance forwards at
     * most one selection.
     */
    boolean clickLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_profile_selection, container, false);
        // Exact class comparison, so a subclass of MainActivity does not get the header; the title
        // text goes through Translator.
        if (getActivity().getClass() == MainActivity.class)
            openMainPageWithOptions(Translator.translate("Profil Seç"), true, true, true);

        ButterKnife.bind(this, layout);
        // Zeroing the fetch times and nulling the caches leaves no cached device, user or extra
        // data in these shared static fields for whatever reads them next.
        BaseActivity.lastConfigFetchTime = 0;
        BaseActivity.cachedDeviceInfo = null;

        BaseActivity.lastUserInfoFetchTime = 0;
        BaseActivity.cachedUserInfo = null;

        BaseActivity.lastRequestTime = 0;
        BaseActivity.cachedExtra = null;
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both checks are needed because the fragment may be detached, and only layouts containing
        // drawer_layout_main have the drawer.
        if (getActivity() != null)
            if (getActivity().findViewById(R.id.drawer_layout_main) != null)
                ((DrawerLayout)getActivity().findViewById(R.id.drawer_layout_main)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer stays closed and cannot be swiped open while this screen is in front; onPause
        // undoes it.
        if (getActivity() != null)
            if (getActivity().findViewById(R.id.drawer_layout_main) != null)
                ((DrawerLayout)getActivity().findViewById(R.id.drawer_layout_main)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Both profile rows share this handler and are told apart only by the tag on the clicked view.
     */
    @OnClick({R.id.rl_user_profile_adult, R.id.rl_user_profile_child})
    public void profileSelected(View view) {
        if (!clickLocked) {
            // The lock is set before the call, so clicks stay locked even if the call throws. The
            // tag must be a String holding an integer, or the cast or Integer.valueOf throws.
            clickLocked = true;
            ((BaseActivity)getActivity()).applyOrientationSetting(Integer.valueOf((String)view.getTag()));
        }
    }
}
