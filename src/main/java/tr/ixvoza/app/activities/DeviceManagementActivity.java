/*
 * Lists the devices registered to the session's MSISDN and removes one on the server when its row
 * is tapped. After at least one removal, the continue button logs in again. That login goes
 * through requestSsoToken, which leads to loginWithToken when a token id comes back and to
 * registerDevice otherwise. Both paths feed handleLoginResponse, which fills AppSession and opens
 * the SMS confirmation screen, a suspend alert, the main screen or the contracts screen. State is
 * shared through the devices list, the devicesRemoved flag, the SSO error text in errorMessage and
 * ssoToken.
 */
package tr.ixvoza.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.DeviceManagementAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.SsoAuthClient;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.DeviceManagementInfo;
import tr.ixvoza.app.infos.SSO.SSOTokenInfo;
import tr.ixvoza.app.infos.SubscriberInfo;
import tr.ixvoza.app.infos.SubscriptionInfo;

public class DeviceManagementActivity  extends BaseActivity {

    /**
     * Built once by setupAdapter. removeDevice calls refresh on it, which is only reachable after
     * it exists, because rows can only be tapped once it has been set on the RecyclerView.
     */
    private DeviceManagementAdapter adapter;
    /**
     * Replaced by the Gson result in loadDevices. The initial empty list is only what exists
     * before that response arrives.
     */
    private ArrayList<DeviceManagementInfo> devices = new ArrayList<>();
    private String ssoToken;
    /**
     * Set only by a successful removal and never reset. While it is false, the continue button
     * shows a warning instead of logging in.
     */
    private boolean devicesRemoved = false;
    /**
     * Stays null unless requestSsoToken's error callback fired. It is never cleared, so later
     * attempts still see the first SSO failure.
     */
    private String errorMessage;
    /**
     * Taken from the "inApp" extra. When true, setupViews neither makes the continue button
     * visible nor gives it a listener.
     */
    private boolean inApp = false;

    @BindView(R.id.linear_layout_toolbar_forward)
    LinearLayout continueLayout;

    @BindView(R.id.image_view_toolbar_menu)
    AppCompatImageView toolbarMenu;

    @BindView(R.id.text_view_toolbar_title)
    VodafoneTVTextView textViewToolbarTitle;

    @BindView(R.id.relative_layout_toolbar_holder)
    RelativeLayout relativeLayoutToolbarHolder;

    @BindView(R.id.relative_layout_toolbar_search)
    RelativeLayout relativeLayoutSearch;

    @BindView(R.id.linear_layout_toolbar_back)
    LinearLayout linearLayoutToolbarBack;

    @BindView(R.id.recycler_view_device_management)
    RecyclerView devicesRecyclerView;

    @BindView(R.id.image_view_toolbar_logo)
    AppCompatImageView imageViewToolbarLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_management);
        // Binding must come before initRecyclerView, because setupViews touches the bound toolbar
        // views.
        ButterKnife.bind(this);

        // inApp has to be read before initRecyclerView, because setupViews uses it to decide
        // whether to wire the continue button.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            inApp = extras.getBoolean("inApp", false);
        }

        initRecyclerView();
        loadDevices();
    }

    private void loadDevices() {
        // Each callback of this request hides the progress indicator again.
        showProgressDelayed();
        // The anonymous HashMap subclass fills its single Msisdn entry in an instance initializer.
        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.DEVICE_LIST, new HashMap<String, Object>() {
            {
                put("Msisdn", AppSession.getInstance().getMsisdn());
            }
        }, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // The server's message is shown untranslated, unlike the login error paths that
                // pass it through Translator.
                hideProgress();
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(DeviceManagementActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorMessage);
                popupDialogBuilder.show();
            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                try {
                    // The response's string form is parsed as a JSON array of device objects. Any
                    // parse failure lands in the catch, and its localized message is shown instead
                    // of a list.
                    String json = response.toString();
                    Type type = new TypeToken<List<DeviceManagementInfo>>() { }.getType();
                    devices = new Gson().fromJson(json, type);
                    setupAdapter();
                } catch (Exception e) {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(DeviceManagementActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    popupDialogBuilder.show();
                }
            }
        });
    }

    private void initRecyclerView() {
        setupViews();
        devicesRecyclerView.setHasFixedSize(true);
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Fallback login used when no SSO token id is available. It posts the device identity and, as
     * Password, the MD5 of the session token to LOGIN, and hands a success to the same
     * handleLoginResponse as the token path.
     */
    private void registerDevice() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Msisdn", AppSession.getInstance().getMsisdn());
        params.put("DeviceId", AppHelper.getAndroidId(this));
        params.put("DeviceInfo", AppHelper.getDeviceInfo());
        // DeviceType 1 is sent in each request here, as it is in removeDevice and loginWithToken.
        params.put("DeviceType", 1);
        params.put("Password", AppHelper.md5(AppSession.getInstance().getSessionToken()));

        ApiRequester.getInstance(this).postForm(ApiEndpoints.LOGIN, params, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();

                // Error 15 or no earlier SSO error: show this request's message, else the SSO error
                if (errorCode == 15 || DeviceManagementActivity.this.errorMessage == null) {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(DeviceManagementActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(errorMessage));
                    popupDialogBuilder.show();
                } else {
                    PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(DeviceManagementActivity.this, null);
                    popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, DeviceManagementActivity.this.errorMessage);
                    popupDialogBuilder.show();
                }
            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                handleLoginResponse(response);
            }
        });
    }

    /**
     * Reached only from the continue button, after a removal and with a non-null session token. An
     * SSO error stores its translated text in errorMessage and then falls back to registerDevice.
     */
    private void requestSsoToken() {
        SsoAuthClient client = new SsoAuthClient();
        client.requestToken(AppSession.getInstance().getMsisdn(), AppSession.getInstance().getSessionToken(), null, new SsoAuthClient.SsoCallback() {
            @Override
            public void onError(int error, String errorDescription) {
                hideProgress();
                errorMessage = Translator.translate(errorDescription);
                registerDevice();
            }

            @Override
            public void onSuccess2(Map<String, Object> response) {
                // A missing "token" entry casts to null and takes the same registerDevice fallback
                // as a token without an id.
                SSOTokenInfo token = (SSOTokenInfo) response.get("token");

                if (token == null || token.tokenId == null) {
                    registerDevice();
                    return;
                }

                loginWithToken(token.tokenId);
            }
        });
    }

    /**
     * Sends REMOVE_DEVICE for the tapped device, with brand, model and name nested as a JSONObject
     * under DeviceInfo. Only a success removes it locally, refreshes the adapter and sets
     * devicesRemoved. A failure just hides the progress indicator and shows no message.
     */
    private void removeDevice(DeviceManagementInfo device) {
        try {
            // A JSONException from building this object is reported below, and in that case no
            // request is sent.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("Brand", device.getDeviceBrand());
            deviceInfo.put("Model", device.getDeviceModel());
            deviceInfo.put("DeviceName", device.getDeviceName());

            showProgressDelayed();
            ApiRequester.getInstance(this).postForm(ApiEndpoints.REMOVE_DEVICE, new HashMap<String, Object>() {
                {
                    put("Msisdn", AppSession.getInstance().getMsisdn());
                    put("DeviceType", 1);
                    put("DeviceId", device.getDeviceId());
                    put("DeviceInfo", deviceInfo);
                }
            }, new ApiRequester.ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                }

                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    // The device is the instance taken from devices in the click handler, so
                    // ArrayList.remove finds it by identity even without an equals override.
                    devices.remove(device);
                    adapter.refresh();
                    devicesRemoved = true;
                }
            });
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The token is kept in a field because handleLoginResponse saves it under
     * "tr.ixvoza.appTOKEN". On the registerDevice path the field keeps whatever it held before,
     * null if no token login happened.
     */
    private void loginWithToken(String ssoToken) {
        this.ssoToken = ssoToken;

        Map<String, Object> params = new HashMap<>();
        params.put("Msisdn", AppSession.getInstance().getMsisdn());
        params.put("SSOToken", ssoToken);
        params.put("CommunicationChannel", 3);
        params.put("DeviceId", AppHelper.getAndroidId(this));
        params.put("DeviceInfo", AppHelper.getDeviceInfo());
        params.put("DeviceType", 1);
        params.put("Operator", 1);

        ApiRequester.getInstance(this).postForm(ApiEndpoints.SSO_LOGIN, params, new ApiRequester.ApiCallback() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(DeviceManagementActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(errorMessage));
                popupDialogBuilder.show();
            }

            @Override
            public void onSuccess(Object response) {
                hideProgress();
                handleLoginResponse(response);
            }
        });
    }

    /**
     * Subscriptions are stored before the subscriber check, so a null subscriber still updates
     * them and then does nothing else. The checks then run in a fixed order: SMS not activated,
     * then suspended, then contracts approved, then the contracts screen. A missing key throws a
     * JSONException, which is reported while any session values already set are kept.
     */
    private void handleLoginResponse(Object response) {
        try {
            JSONObject loginResponse = (JSONObject) response;
            AppSession session = AppSession.getInstance();

            Type type = new TypeToken<List<SubscriptionInfo>>(){}.getType();
            List<SubscriptionInfo> subscriptions = new Gson().fromJson(loginResponse.getString("Subscriptions"),type);
            session.setSubscriptions(subscriptions);

            type = new TypeToken<SubscriberInfo>(){}.getType();
            SubscriberInfo subscriber = new Gson().fromJson(loginResponse.getString("Subscriber"), type);

            if (subscriber == null) {
                return;
            }

            session.setMsisdn(AppSession.getInstance().getMsisdn());
            session.setSubscriber(subscriber);

            if (subscriber.isSmsActivated() == false) {
                Intent confirmIntent = new Intent(this, RegistrationConfirmActivity.class);
                // Starts the confirmation screen with the session MSISDN and the call-confirmation
                // flag set, and stops before the suspend and contract checks.
                confirmIntent.putExtra("tr.ixvoza.appPHONE_NUMBER", AppSession.getInstance().getMsisdn());
                confirmIntent.putExtra("tr.ixvoza.appCALL_CONFIRMATION", true);
                startActivity(confirmIntent);
                return;
            }

            if (subscriber.isSuspend()) {
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(this, null);
                popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.login_suspend_alert);
                popupDialogBuilder.show();
                return;
            }

            if (subscriber.isContractsApproved()) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences prefs = getSharedPreferences("tr.ixvoza.app", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("tr.ixvoza.appMSISDN", AppSession.getInstance().getMsisdn());
                editor.putString("tr.ixvoza.appLOGIN_RESPONSE", loginResponse.toString());
                editor.putLong("tr.ixvoza.appLOGIN_TIME", new Date().getTime());
                editor.putString("tr.ixvoza.appUSER_KEY", loginResponse.getString("UserKey"));
                editor.putString("tr.ixvoza.appTOKEN", ssoToken);
                // commit writes synchronously, so the stored login is in place before
                // resetCacheAndLogin starts and MainActivity opens.
                editor.commit();

                // Both outcomes open MainActivity as a new task that clears the back stack, so the
                // result of this call does not change where the user lands.
                ApiRequester.getInstance(this).resetCacheAndLogin(new ApiRequester.ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Intent mainIntent = new Intent(DeviceManagementActivity.this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        Intent mainIntent = new Intent(DeviceManagementActivity.this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    }
                });

                // Channels are parsed after the call above has been started. A missing Channels
                // key throws here, after the preferences were already committed.
                type = new TypeToken<List<ChannelInfo>>(){}.getType();
                List<ChannelInfo> channels = new Gson().fromJson(loginResponse.getString("Channels"),type);
                session.setChannels(channels);
                return;
            }

            // When contracts are not approved, only the user key is persisted. The full response
            // goes to ContractsActivity as a string extra, together with the LOGIN source ordinal.
            SharedPreferences prefs = getSharedPreferences("tr.ixvoza.app", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("tr.ixvoza.appUSER_KEY", loginResponse.getString("UserKey"));
            editor.commit();

            Intent contractsIntent = new Intent(this, ContractsActivity.class);
            contractsIntent.putExtra("tr.ixvoza.appLOGIN_RESPONSE", loginResponse.toString());
            contractsIntent.putExtra("tr.ixvoza.appTERMS_FROM_TYPE", ContractsActivity.SourceType.LOGIN.ordinal());
            startActivity(contractsIntent);
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Only the first call creates the adapter. A later call would leave the existing adapter and
     * its listener as they are.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new DeviceManagementAdapter(devices);
            adapter.setClickListener(new ItemSelectListener<DeviceManagementInfo>() {
                @Override
                public void onItemSelect(View view, int position, DeviceManagementInfo item) {
                    // Looks up by position in devices rather than using the item argument. A tap
                    // removes that device at once, with no confirmation.
                    removeDevice(devices.get(position));
                }
            });
            devicesRecyclerView.setAdapter(adapter);
        }
    }

    private void setupViews() {
        // INVISIBLE keeps these toolbar items' space in the layout while hiding them.
        relativeLayoutSearch.setVisibility(View.INVISIBLE);
        toolbarMenu.setVisibility(View.INVISIBLE);
        imageViewToolbarLogo.setVisibility(View.INVISIBLE);
        linearLayoutToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (inApp == false) {
            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a session token there is nothing to log in with, so the flow
                    // restarts at SplashActivity and this screen closes.
                    if (devicesRemoved) {
                        if (AppSession.getInstance().getSessionToken() == null) {
                            Intent splashIntent = new Intent(DeviceManagementActivity.this, SplashActivity.class);
                            startActivity(splashIntent);
                            finish();
                        } else {
                            requestSsoToken();
                        }
                    } else {
                        PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(DeviceManagementActivity.this, null);
                        // A fixed warning text is passed through Translator before being shown.
                        popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.warning, Translator.translate("Lütfen en az bir cihazdan çıkış yapın."));
                        popupDialogBuilder.show();
                    }
                }
            });
        }
    }
}
