/*
 * Provides shared behaviour for fragments hosted in the main activity: starting live channel
 * playback, a delayed loading indicator, navigation helpers and analytics. Playback starts from
 * fetchChannelInfo or fetchChannelAtTime. The response is checked for a subscription and parsed
 * into channels. The first channel then passes through an adult-content confirmation, a check of
 * the network type against the networks the channel allows, and a stream request whose answer
 * launches VideoPlayerActivity. startLoadingIndicator and stopLoadingIndicator bracket each
 * request and share the loadingRequested flag and progressDialog, while channelTimestamp, set by
 * fetchChannelAtTime, is read when the player intent is built.
 */
package tr.ixvoza.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.BaseActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.SubscriberVodReplayInfo;

public abstract class ChannelPlaybackFragment extends Fragment {
    /**
     * Milliseconds to wait before showing the progress dialog; a request that finishes sooner
     * never shows one.
     */
    private int progressShowDelay = 100;
    /**
     * Milliseconds the dialog stays up after loading stops, before it is dismissed.
     */
    private int progressHideDelay = 500;
    /**
     * Set when loading starts and cleared when it stops or when the dialog appears; the delayed
     * show task checks it so that a finished request does not pop up a dialog.
     */
    private boolean loadingRequested = false;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    /**
     * Seconds since the epoch for a requested start time, sent to the player. It stays 0 until
     * fetchChannelAtTime runs and keeps its last value for later fetches.
     */
    private long channelTimestamp;

    /**
     * Adult channels require the user to accept an age warning before the connection check runs,
     * and declining only closes the dialog; other channels go straight to the check.
     */
    private void confirmAdultAccess(final ChannelInfo channel) {
        if (channel.isAdult()) {
            final PopupDialogBuilder builder = new PopupDialogBuilder(getActivity(), this);
            builder.setupWithResources(PopupDialogBuilder.DialogType.Multiple, R.string.warning, R.string.watch_tv_age_alert);
            builder.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnectionAndPlay(channel);
                    builder.dismissAndReport();
                }
            });
            builder.setNoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismissAndReport();
                }
            });
            builder.show();
        } else {
            checkConnectionAndPlay(channel);
        }
    }

    /**
     * Refuses playback with a warning when the current network type is one the channel disallows;
     * with no active network, or any other type, the stream is requested. Example: a channel whose
     * is3g is false, on a connected mobile network, gets the mobile alert and never reaches the
     * stream request.
     */
    private void checkConnectionAndPlay(final ChannelInfo channel) {
        // Without a host activity or a connectivity service nothing happens, not even a message.
        if (this.getActivity() == null || this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE) == null)
            return;


        ConnectivityManager manager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if (!channel.is3g() && activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            PopupDialogBuilder dialogBuilder = new PopupDialogBuilder(getActivity(), this);
            dialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.warning, R.string.watch_tv_mobile_alert);
            dialogBuilder.show();
        } else if (!channel.isWifi() && activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            PopupDialogBuilder dialogBuilder = new PopupDialogBuilder(getActivity(), this);
            dialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.warning, R.string.watch_tv_wifi_alert);
            dialogBuilder.show();
        } else {
            requestStreamAndPlay(channel);
        }
    }

    /**
     * Both callbacks stop the loading indicator before anything else, so the window becomes
     * touchable again whatever the outcome.
     */
    private void requestStreamAndPlay(final ChannelInfo channel) {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.streamUrl, new HashMap<String, Object>() {
            {
                put("ChannelId", channel.getChannelId());
            }
        }, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int resultCode, String explanation) {
                stopLoadingIndicator();
                // result code 7000 still opens the player
                if (resultCode == 7000) {
                    // This path launches the player without the blackout list extra that the
                    // success path adds.
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        // Each key is the package name joined directly to the key name with no
                        // separator, and the player activity has to read back the exact same
                        // strings.
                        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
                        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_TIMESTAMP", channelTimestamp);
                        startActivity(intent);
                    }
                } else if (isAdded()) {
                    // Any other code shows the server's explanation, but only while the fragment
                    // is attached.
                    final PopupDialogBuilder errorBuilder = new PopupDialogBuilder(getActivity(), this);
                    errorBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, explanation);
                    errorBuilder.show();
                }
            }

            @Override
            public void onSuccess(Object data) {
                stopLoadingIndicator();
                try {
                    // The stream URL checked belongs to the channel parsed earlier, not to this
                    // response; a null or empty value shows the upgrade alert instead of playing.
                    if (channel.getStreamUrl() == null || channel.getStreamUrl().equals("")) {
                        showPackageUpgradeAlert(channel.getMinOfferName());
                    } else {
                        JSONObject json = (JSONObject) data;
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
                        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_TIMESTAMP", channelTimestamp);
                        // If the Blackouts key is missing, JSONException is thrown, an error
                        // dialog is shown and no player opens.
                        intent.putExtra("tr.ixvoza.appBLACKOUT_LIST", json.getString("Blackouts"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    final PopupDialogBuilder errorBuilder = new PopupDialogBuilder(getActivity(), this);
                    errorBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    errorBuilder.show();
                }
            }
        });
    }

    protected void trackAdjustEvent(String eventToken) {
        // Sends a bare event identified only by the token, with no extra parameters.
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    /**
     * These fields are static, so the reset reaches every BaseActivity in the process, not
     * just this fragment's host.
     */
    public void resetPlaybackState() {
        BaseActivity.lastConfigFetchTime = 0;
        BaseActivity.cachedDeviceInfo = null;
        BaseActivity.lastUserInfoFetchTime = 0;
        BaseActivity.cachedUserInfo = null;
        BaseActivity.lastRequestTime = 0;
        BaseActivity.cachedExtra = null;
    }

    @SuppressWarnings("unused")
    protected AppCompatImageView getLogoImageView() {
        // Casts the host, so calling this from a host that is not a MainActivity throws
        // ClassCastException.
        return ((MainActivity) getActivity()).getBackgroundImageView();
    }

    /**
     * Clears the request flag and restores touches at once, but dismisses the dialog only after
     * progressHideDelay. With the 100 ms show delay, a response at 60 ms clears the flag before
     * the show task runs, so no dialog ever appears.
     */
    protected void stopLoadingIndicator() {
        loadingRequested = false;
        if (getActivity() == null) {
            return;
        }
        // Done before the attachment check so that touches are restored even after the fragment
        // has been detached.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (!isAdded()) {
            return;
        }

        // Handler() binds to the calling thread's looper, so this has to be called on a looper
        // thread such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, progressHideDelay);
    }

    protected void dismissProgressDialog() {
        // Hiding happens even when the fragment is detached so the dialog leaves the screen; full
        // dismissal and release wait for attachment.
        if (progressDialog != null)
            progressDialog.hide();
        if (!isAdded()) {
            return;
        }

        loadingRequested = false;

        if (progressDialog != null && this.isAdded()) {
            progressDialog.dismiss();
        }
        // Cleared so the next showProgressDialog creates a new dialog.
        progressDialog = null;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Translates a fixed message. If the translation has an {OFFER} placeholder and offerName is
     * non-empty, the name is substituted. If the placeholder exists but no name is given, the
     * untranslated source text remains. Without a placeholder the translation is used as it is.
     */
    protected void showPackageUpgradeAlert(String offerName) {
        String errorMessage = "Paketiniz bu içeriği kapsamamaktadır. Lütfen paketinizi yükseltin.";
        String localizedString = Translator.translate(errorMessage);
        if (localizedString.contains("{OFFER}")) {
            if (offerName != null && !offerName.equals(""))
                errorMessage = localizedString.replace("{OFFER}", offerName);
        } else {
            errorMessage = localizedString;
        }
        PopupDialogBuilder errorBuilder = new PopupDialogBuilder(getActivity(), this);
        errorBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.warning, errorMessage);
        // Confirming opens the subscription packages screen; closing does nothing beyond closing
        // the dialog.
        errorBuilder.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(SubscriptionPackagesFragment.class, null);
            }
        });

        errorBuilder.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        errorBuilder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog's window does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Runs on every resume, so the current screen is reported again each time the fragment
            // returns to the foreground.
            analytics = FirebaseAnalytics.getInstance(getActivity());
            // The screen name is the Class.toString form, so a subclass named X in this package
            // reports "class tr.ixvoza.app.fragments.X".
            analytics.setCurrentScreen(this.getActivity(), this.getClass().toString(), null);
        }
    }

    protected void navigateBack() {
        // Does nothing when the host is not a MainActivity.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).onBackPressed();
    }

    protected void navigateTo(Class nextClass, Bundle args) {
        // Skipped when detached, because getActivity would then return null.
        if (this.isAdded()) {
            ((MainActivity) getActivity()).openFragmentWithArgs(nextClass, args);
        }
    }

    @SuppressWarnings("unused")
    protected void openMainPage(String title, boolean isFavorite) {
        if (this.isAdded()) {
            ((MainActivity) getActivity()).setToolbarTitle(Translator.translate(title), isFavorite);
        }
    }

    /**
     * Has no attachment check, so the host must be an attached MainActivity.
     */
    @SuppressWarnings("unused")
    protected void openMainPageWithOptions(String title, boolean isFavorite, boolean isSettingsClicked, boolean isBackButtonVisible) {
        ((MainActivity) getActivity()).setToolbarState(Translator.translate(title), isFavorite, isSettingsClicked, isBackButtonVisible);
    }

    /**
     * Blocks all touches on the host window at once, then shows the dialog only if loading is
     * still requested after progressShowDelay.
     */
    protected void startLoadingIndicator() {
        if (!isAdded()) {
            return;
        }
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingRequested = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingRequested) {
                    showProgressDialog();
                }
            }
        }, progressShowDelay);
    }

    @SuppressWarnings("deprecation")
    protected void showProgressDialog() {
        // Clearing the flag here means one start produces at most one dialog.
        loadingRequested = false;
        // An existing dialog is kept rather than stacking a second one.
        if (progressDialog == null && this.isAdded()) {
            progressDialog = ProgressDialog.show(getActivity(), null, null, false, false);
            // The transparent window background lets the custom layout set below supply the whole
            // appearance.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            // Back can cancel the dialog even though it was created as non-cancelable.
            progressDialog.setCancelable(true);
        }
    }

    /**
     * Posts the subscriber number, the channel id and device type 1 to the channel endpoint plus
     * urlAddition. On success the subscription flag is checked, the Channels string is parsed with
     * Gson and the first channel goes to confirmAdultAccess. Setup failures, such as missing
     * package info, are reported to CrashHandler rather than shown.
     */
    public void fetchChannelInfo(final String urlAddition, final String channelId) {
        try {
            if (!isAdded()) {
                return;
            }

            final String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.channelBaseUrl + urlAddition, new HashMap<String, Object>() {
                {
                    put("Msisdn", AppSession.getInstance().getMsisdn());
                    put("ChannelId", channelId);
                    put("DeviceTypeId", 1);
                }
            }, new ApiRequester.ApiCallback() {
                @Override
                public void onError(int resultCode, String explanation) {
                    stopLoadingIndicator();
                    // Both branches show the server explanation while attached; the second builds
                    // the dialog from getContext when no activity is available.
                    if (getActivity() != null && isAdded()) {
                        final PopupDialogBuilder errorBuilder = new PopupDialogBuilder(getActivity(), this);
                        errorBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, explanation);
                        errorBuilder.show();
                    } else if (isAdded()) {
                        final PopupDialogBuilder errorBuilder = new PopupDialogBuilder(getContext(), this);
                        errorBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, explanation);
                        errorBuilder.show();
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    stopLoadingIndicator();
                    try {
                        JSONObject json = (JSONObject) data;
                        // org.json's get throws JSONException for a missing key, so a response
                        // without IsSubscribed goes to the error dialog instead of skipping the
                        // check.
                        if (json.get("IsSubscribed") != null) {
                            Boolean isSubscribed = json.getBoolean("IsSubscribed");
                            // An unsubscribed user gets the upgrade alert, naming the minimum
                            // offer when the response includes one, and playback stops here.
                            if (!isSubscribed) {
                                if (json.has("MinOfferName")) {
                                    String minOfferName = json.getString("MinOfferName");
                                    showPackageUpgradeAlert(minOfferName);
                                } else {
                                    showPackageUpgradeAlert(null);
                                }
                                return;
                            }
                            Object temp = json.get("IsContractsApproved");
                        }
                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass preserves the List<ChannelInfo> generic
                        // type for Gson.
                        Type listType = new TypeToken<List<ChannelInfo>>() {
                        }.getType();
                        // Channels holds a JSON string that is parsed in a second pass; only the
                        // first element is played.
                        List<ChannelInfo> channels = gson.fromJson(json.getString("Channels"), listType);
                        if (channels == null || channels.isEmpty()) {
                            // Reuses the JSON error path so that an empty list shows the same
                            // error dialog.
                            throw new JSONException("Channels is empty");
                        }
                        final ChannelInfo channel = channels.get(0);
                        confirmAdultAccess(channel);


                    } catch (JSONException e) {
                        if (isAdded()) {
                            final PopupDialogBuilder errorBuilder = new PopupDialogBuilder(getActivity(), this);
                            errorBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                            errorBuilder.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    public void fetchChannelAtTime(String urlAddition, String channelId, String timestamp) {
        try {
            // Parses minute-precision text and converts milliseconds to seconds with integer
            // division, so 90500 ms becomes 90. The value is stored before the fetch; a parse
            // failure is reported and no fetch happens.
            channelTimestamp = (DateUtils2.parseDate(timestamp, "yyyy-MM-dd HH:mm").getTime() / 1000);
            fetchChannelInfo(urlAddition, channelId);
        } catch (ParseException e) {
            CrashHandler.reportException(e);
        }
    }

    public void openVodDetail(SubscriberVodReplayInfo vod) {
        Bundle args = new Bundle();
        // Opens the detail screen in its non-replay mode and passes the series flag along.
        args.putString("tr.ixvoza.appVOD_ID", vod.getVodId());
        args.putBoolean("tr.ixvoza.appIS_REPLAY_SCREEN", false);
        args.putBoolean("tr.ixvoza.appIS_SERIES", vod.isSeries());
        navigateTo(VodContentDetailFragment.class, args);
    }
}
