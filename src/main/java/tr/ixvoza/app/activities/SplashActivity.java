/*
 * Starts the app: after a short delay it refreshes the API session, loads localization strings and
 * then decides where the user goes next. The destination is the main screen from a saved login, a
 * contracts or profile-selection step, an SSO login when ssoManager reports a suitable network, or
 * the login screen. Control moves only through callbacks: onCreate schedules initializeApp, then
 * loadLocalizations, then routeStartup. From there either restoreSession or
 * applyOrientationSetting runs, and the path ends in resolveStartDestination or validateSession.
 * The saved login lives in private SharedPreferences under the MSISDN, LOGIN_RESPONSE and
 * LOGIN_TIME keys; handleSubscriberResponse writes them and the routing methods read them.
 */
package tr.ixvoza.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.LocalizationHolder;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.fragments.ProfileSelectionFragment;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.SsoAuthClient;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.Contract;
import tr.ixvoza.app.infos.LocalizationInfo;
import tr.ixvoza.app.infos.SSO.SSOTokenInfo;
import tr.ixvoza.app.infos.SubscriberInfo;
import tr.ixvoza.app.infos.SubscriptionInfo;

public class SplashActivity extends BaseActivity {

    /**
     * Detects the network and requests SSO tokens, for loginWithSso and resolveStartDestination.
     */
    private SsoAuthClient ssoManager = new SsoAuthClient();
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SharedPreferences.Editor editor = getSharedPreferences("tr.ixvoza.app", MODE_PRIVATE)
                .edit();
        editor.putBoolean("tr.ixvoza.appPERMISSION_LOCATION", true);
        editor.commit();
    }
    /**
     * Set in onCreate. When true, routeStartup goes straight to destination resolution and skips
     * the saved-session contract check and profile selection.
     */
    boolean skipProfileSelection = false;

    @Override
    public void applyOrientationSetting(int orientation) {
        super.applyOrientationSetting(orientation);
        if (VodafoneTVApplication.appStartTime != -1)
            VodafoneTVApplication.appStartTime = new Date().getTime();
        CrashHandler.install();
        handleDeepLink(getIntent());
        if (orientation == 1) {
            ApiRequester.getInstance(this).resetCacheAndLogin(new ApiRequester.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    resolveStartDestination();
                }

                @Override
                public void onError(int code, String message) {
                    resolveStartDestination();
                }
            });
        } else {
            resolveStartDestination();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Profile selection is skipped when the caller requests it or AppSession already holds a
        // selected index. Otherwise the session is reset to index 0 and marked logged out.
        skipProfileSelection = getIntent().getBooleanExtra("tr.ixvoza.appSKIP_PROFILE_SELECTION", false);
        if (AppSession.getInstance().selectedIndex > -1) {
            skipProfileSelection = true;
        } else {
            AppSession.getInstance().selectedIndex = 0;
            AppSession.getInstance().loggedIn = false;
        }
        // Created on the main thread, so initializeApp runs there 500 ms after the layout is set.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeApp();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link delivered to the running instance goes through the same handling as the
        // launch intent.
        handleDeepLink(intent);
    }

    @Override
    public void onBackPressed() {

    }

    private void loginWithSso() {
        // Requests a token without credentials. A token leads to requestLogin with its id and
        // username. A missing token or an error opens the login screen.
        ssoManager.requestToken(null, null, null, new SsoAuthClient.SsoCallback() {
            @Override
            public void onSuccess2(Map<String, Object> data) {
                if (data.get("token") != null) {
                    SSOTokenInfo token = (SSOTokenInfo) data.get("token");
                    SplashActivity.this.requestLogin(token.tokenId, token.username);
                } else {
                    SplashActivity.this.openLogin();
                }
            }

            @Override
            public void onError(int code, String message) {
                SplashActivity.this.openLogin();
            }
        });
    }
    /**
     * Kept from requestLogin until an approved login saves it under the TOKEN key.
     */
    private String ssoToken;

    private void restoreSession() {
        SharedPreferences settings = getSharedPreferences("tr.ixvoza.app", MODE_PRIVATE);

        // Both longs come from LOGIN_TIME, so the sum is positive exactly when a positive login
        // time is stored. The saved response and MSISDN must also exist before contracts are
        // checked; otherwise destination resolution runs directly.
        long loginTime = settings.getLong("tr.ixvoza.appLOGIN_TIME", 0);
        final long ttl = settings.getLong("tr.ixvoza.appLOGIN_TIME", 0);
        if (loginTime + ttl > 0 && settings.contains("tr.ixvoza.appLOGIN_RESPONSE") && settings.contains("tr.ixvoza.appMSISDN")) {
            validateSession();
        } else {
            applyOrientationSetting(-1);
        }
    }

    private void validateSession() {
        // Fetches contracts for the session MSISDN. A non-empty list is handed to
        // ContractsActivity through its static field and that screen opens. An empty list or an
        // error shows profile selection in the splash container.
        showProgressDelayed();

        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.CONTRACTS, new HashMap<String, Object>() {
            {
                put("Msisdn", AppSession.getInstance().getMsisdn());
                put("validateStatus", true);
            }
        }, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                JSONArray array = (JSONArray) response;
                Gson gson = new Gson();
                List<Contract> contracts = gson.fromJson(array.toString(), new TypeToken<List<Contract>>() {
                }.getType());
                if (contracts != null && contracts.size() > 0) {
                    ContractsActivity.contracts = contracts;
                    Intent intent = new Intent(SplashActivity.this, ContractsActivity.class);
                    intent.putExtra("tr.ixvoza.appTERMS_FROM_TYPE", ContractsActivity.SourceType.SPLASH.ordinal());
                    startActivity(intent);
                } else {
                    showProfileSelection(R.id.splash_fragment_container);
                }
            }

            @Override
            public void onError(int code, String message) {
                hideProgress();
                showProfileSelection(R.id.splash_fragment_container);
            }
        });
    }

    private void handleDeepLink(Intent intent) {
        // Only intents with both an action and data are looked at, and only ACTION_VIEW with an
        // http scheme is stored. The known web prefix is swapped for the app scheme; any other
        // http URL is stored unchanged. A URI that fails to parse is reported and ignored.
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (action == null || uri == null) {
            return;
        }
        try {
            URI url = new URI(uri.toString());
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                if (url.getScheme().equals("http")) {
                    // Map web links onto the app's own scheme
                    String uriString = url.toString().replace("http://app.example/vftv/", "vftv://");
                    URI deepLink = URI.create(uriString);

                    AppSession.getInstance().setPendingUri(deepLink);
                }
            }
        } catch (URISyntaxException e) {
            CrashHandler.reportException(e);
        }
    }

    private void initializeApp() {
        // Whether the cache reset and login succeed or fail, the initial progress is hidden and
        // localizations load next.
        ApiRequester.getInstance(this).resetCacheAndLogin(new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                hideInitialProgress();

                loadLocalizations();
            }

            @Override
            public void onError(int code, String message) {
                hideInitialProgress();

                loadLocalizations();
            }
        });
    }

    private void routeStartup() {
        // With profile selection skipped, destination resolution runs immediately; otherwise the
        // saved session is checked first.
        if (skipProfileSelection) {
            applyOrientationSetting(-1);
        } else {
            restoreSession();
        }
    }

    private void requestLogin(String token, final String msisdn) {
        // Exchanges the SSO token for a session. It sends fixed channel, device type and operator
        // codes plus this device's id and info. Success goes to handleSubscriberResponse. Error 15
        // shows the translated server message and, when the dialog is confirmed, stores the MSISDN
        // before opening device management. Any other error opens login.
        ssoToken = token;

        String url = ApiEndpoints.SSO_LOGIN;

        Map<String, Object> params = new HashMap<>();
        params.put("Msisdn", msisdn);
        params.put("SSOToken", token);
        params.put("CommunicationChannel", 3);
        params.put("DeviceId", AppHelper.getAndroidId(this));
        params.put("DeviceInfo", AppHelper.getDeviceInfo());
        params.put("DeviceType", 1);
        params.put("Operator", 1);

        ApiRequester.getInstance(this).requestSession(url, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleSubscriberResponse(response, msisdn);
            }

            @Override
            public void onError(int code, String message) {
                // Code 15: the account needs its devices managed before login can continue
                if (code == 15) {
                    PopupDialogBuilder dialogBuilder = new PopupDialogBuilder(SplashActivity.this, null);
                    dialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(message));
                    dialogBuilder.setDoneListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSession.getInstance().setMsisdn(msisdn);

                            openDeviceManagement();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    openLogin();
                }
            }
        });
    }

    private void openMain() {
        // Clears the restart flag and restores the saved login into the session. It then opens
        // main and finishes the splash, so back cannot return here.
        VodafoneTVApplication.isRestarting = false;

        AppHelper.restoreLoginSession(this);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    private void openDeviceManagement() {
        // The splash stays in the back stack here, unlike openLogin and openMain.
        startActivity(new Intent(SplashActivity.this, DeviceManagementActivity.class));
    }

    private void openLogin() {
        AppLogger.error("Alex ","Splash To Login");
        // Finishes the splash so login replaces it.
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));

        finish();
    }

    private void handleSubscriberResponse(Object response, String msisdn) {
        // Loads subscriptions and the subscriber into the session, then routes by subscriber
        // state. Not SMS-activated opens call confirmation, and suspended shows an alert. Approved
        // contracts save the login and channels, then open main. Anything else saves the user key
        // and opens ContractsActivity with the raw response. A missing Subscriptions, Subscriber,
        // UserKey or Channels field throws JSONException, which is only reported. A null
        // subscriber leaves the screen as it is.
        try {
            JSONObject object = (JSONObject) response;
            Gson gson = new Gson();

            AppSession session = AppSession.getInstance();
            String data = object.getString("Subscriptions");
            List<SubscriptionInfo> subscriptions = gson.fromJson(data, new TypeToken<List<SubscriptionInfo>>() {
                }.getType());
            session.setSubscriptions(subscriptions);

            data = object.getString("Subscriber");
            SubscriberInfo subscriber = gson.fromJson(data, new TypeToken<SubscriberInfo>() {
                }.getType());
            if (subscriber != null) {
                session.setMsisdn(msisdn);
                session.setSubscriber(subscriber);

                if (!subscriber.isSmsActivated()) {
                    Intent intent = new Intent(this, RegistrationConfirmActivity.class);
                    intent.putExtra("tr.ixvoza.appPHONE_NUMBER", msisdn);
                    intent.putExtra("tr.ixvoza.appCALL_CONFIRMATION", true);
                    startActivity(intent);
                } else if (subscriber.isSuspend()) {
                    PopupDialogBuilder dialogBuilder = new PopupDialogBuilder(SplashActivity.this, null);
                    dialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.login_suspend_alert);
                    dialogBuilder.show();
                } else if (subscriber.isContractsApproved()) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SharedPreferences.Editor editor = getSharedPreferences("tr.ixvoza.app", MODE_PRIVATE).edit();
                    // These values are what restoreSession and resolveStartDestination later treat
                    // as a stored login. LOGIN_TIME is the current time in epoch milliseconds.
                    editor.putString("tr.ixvoza.appMSISDN", msisdn);
                    editor.putString("tr.ixvoza.appLOGIN_RESPONSE", object.toString());
                    editor.putLong("tr.ixvoza.appLOGIN_TIME", new Date().getTime());
                    editor.putString("tr.ixvoza.appUSER_KEY", object.getString("UserKey"));
                    editor.putString("tr.ixvoza.appTOKEN", this.ssoToken);
                    editor.commit();
                    data = object.getString("Channels");
                    List<ChannelInfo> channels = gson.fromJson(data, new TypeToken<List<ChannelInfo>>() {
                }.getType());
                    session.setChannels(channels);
                    // Main is started only after a further cache reset, and it starts whether that
                    // reset succeeds or fails.
                    ApiRequester.getInstance(this).resetCacheAndLogin(new ApiRequester.ApiCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // NEW_TASK with CLEAR_TASK removes the splash and everything under it,
                            // so main becomes the root of a fresh task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(int code, String message) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("tr.ixvoza.app", MODE_PRIVATE).edit();
                    editor.putString("tr.ixvoza.appUSER_KEY", object.getString("UserKey"));
                    editor.commit();

                    Intent intent = new Intent(SplashActivity.this, ContractsActivity.class);
                    intent.putExtra("tr.ixvoza.appLOGIN_RESPONSE", object.toString());
                    intent.putExtra("tr.ixvoza.appTERMS_FROM_TYPE", ContractsActivity.SourceType.LOGIN.ordinal());
                    startActivity(intent);

                    finish();
                }
            }
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
    }

    private void loadLocalizations() {
        // Fetches localizations with no parameters. On success they are stored in
        // LocalizationHolder before routing. On error, routing continues without them. A response
        // without a Localizations field is reported, and routing does not continue.
        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.LOCALIZATIONS, null, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();

                try {
                    JSONObject object = (JSONObject) response;
                    String data = object.getString("Localizations");
                    Gson gson = new Gson();
                    List<LocalizationInfo> localizations = gson.fromJson(data, new TypeToken<List<LocalizationInfo>>() {
                }.getType());
                    LocalizationHolder.getInstance().setLocalizations(localizations);

                    routeStartup();
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                }
            }

            @Override
            public void onError(int code, String message) {
                hideProgress();

                routeStartup();
            }
        });
    }

    private void resolveStartDestination() {
        // Applies the same stored-login test as restoreSession. A stored login opens main with
        // lastSelectedIndex 1, or opens login with 2 if that throws. Without a stored login, a
        // network that ssoManager accepts sets 3, clears the session index to -1 and tries SSO;
        // any other network opens login.
        SharedPreferences prefs = getSharedPreferences("tr.ixvoza.app", MODE_PRIVATE);
        String msisdn = prefs.getString("tr.ixvoza.appMSISDN", "");
        String token = prefs.getString("tr.ixvoza.appTOKEN", "");

        long loginTime = prefs.getLong("tr.ixvoza.appLOGIN_TIME", 0);
        final long ttl = prefs.getLong("tr.ixvoza.appLOGIN_TIME", 0);
        if (loginTime + ttl > 0 && prefs.contains("tr.ixvoza.appLOGIN_RESPONSE") && prefs.contains("tr.ixvoza.appMSISDN")) {
            try {
                VodafoneTVApplication.lastSelectedIndex = 1;
                openMain();
            } catch (Exception exc) {
                VodafoneTVApplication.lastSelectedIndex = 2;

                openLogin();
            }
        } else {
            if (ssoManager.isVodafoneNetwork()) {
                VodafoneTVApplication.lastSelectedIndex = 3;
                AppSession.getInstance().selectedIndex = -1;

                loginWithSso();
            } else {
                openLogin();
            }
        }
    }

    public void showProfileSelection(int containerId) {
        // The fragment is shown only while the app is in the foreground. commitAllowingStateLoss
        // lets the commit proceed even after state was saved. In the background the splash simply
        // finishes.
        if (VodafoneTVApplication.inForeground) {
            ProfileSelectionFragment fragment = new ProfileSelectionFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(containerId, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            finish();
        }
    }
}
