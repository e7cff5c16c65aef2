/*
 * Settings screen for the current subscriber: language, SMS information switch, e-mail address and
 * a link to device management. onCreateView binds the views and wires the listeners only after
 * resetCacheAndLogin answers, on success or error alike, while each resume reloads subscriptions
 * and the subscriber into AppSession and copies the e-mail and SMS flag into the form. SMS and
 * e-mail changes go to session endpoints and, on success, are written into the held subscriber and
 * stored back in the session. Choosing a language stores it in preferences, sets the default
 * locale and restarts the app through the splash activity.
 */
package tr.ixvoza.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.DeviceManagementActivity;
import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVEditText;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.infos.SubscriberInfo;
import tr.ixvoza.app.infos.SubscriptionInfo;

public class OptionsFragment extends ChannelPlaybackFragment {
    /**
     * The holder layouts get blur backgrounds in setupListeners; the text views and buttons below
     * get their listeners and captions there.
     */
    @BindView(R.id.linear_layout_options_holder)
    LinearLayout linearLayoutHolder;

    @BindView(R.id.linear_layout_options_sms_holder)
    LinearLayout linearLayoutSmsHolder;

    @BindView(R.id.linear_layout_options_language_holder)
    LinearLayout linearLayoutLanguageHolder;

    @BindView(R.id.switch_compat_options_sms)
    SwitchCompat switchCompatSms;

    @BindView(R.id.edit_text_options_email)
    VodafoneTVEditText editTextEMail;

    @BindView(R.id.button_options_email_save)
    VodafoneTVButton emailSaveButton;

    @BindView(R.id.linear_layout_device_holder)
    LinearLayout linearLayoutDeviceHolder;

    @BindView(R.id.device_management_text_view)
    VodafoneTVTextView deviceManagementTextView;

    @BindView(R.id.languageTextView)
    VodafoneTVTextView languageTextView;

    @BindView(R.id.emailTextView)
    VodafoneTVTextView emailTextView;

    @BindView(R.id.smsTextView)
    VodafoneTVTextView smsTextView;

    @BindView(R.id.emailHintTextView)
    VodafoneTVTextView emailHintTextView;

    @BindView(R.id.languageChooseTextView)
    VodafoneTVTextView languageChooseTextView;

    @BindView(R.id.button_options_language_turkish)
    VodafoneTVButton languageTurkishButton;

    @BindView(R.id.button_options_language_english)
    VodafoneTVButton languageEnglishButton;

    /**
     * Filled by loadSubscriber from the session; after a successful SMS or e-mail change it is
     * updated in place and stored back.
     */
    private SubscriberInfo subscriber;
    /**
     * Logo view used as the blur source; while it is null the blur backgrounds have not been
     * applied yet.
     */
    private AppCompatImageView imageView;

    /**
     * Runs from the resetCacheAndLogin callback in onCreateView, so clicks, the switch and the
     * language highlight stay unwired until that reply arrives.
     */
    private void setupListeners() {
        // The blur step runs only while imageView is null, so later calls on the same fragment
        // instance skip it.
        if (imageView == null) {
            imageView = getLogoImageView();
            ViewStyler.applyBlurBackground(getActivity(), imageView, linearLayoutHolder);
            ViewStyler.applyBlurBackground(getActivity(), imageView, linearLayoutSmsHolder);
            ViewStyler.applyBlurBackground(getActivity(), imageView, linearLayoutLanguageHolder);
            ViewStyler.applyBlurBackground(getActivity(), imageView, linearLayoutLanguageHolder);
            ViewStyler.applyBlurBackground(getActivity(), imageView, linearLayoutDeviceHolder);
        }

        languageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
            }
        });

        languageChooseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
            }
        });



        // isPressed filters out programmatic changes: the setChecked in loadSubscriber and the
        // flip back in updateSmsPreference's error path send no request; only a touch does.
        switchCompatSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    updateSmsPreference();
                }
            }
        });

        // The captions are the Turkish labels passed through Translator.translate, matching the
        // entries of the language dialog.
        languageTurkishButton.setText(Translator.translate("Türkçe"));
        languageEnglishButton.setText(Translator.translate("İngilizce"));


        // Preferences file named after the package; the language setters below write tr or en
        // under the same language key.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String appLanguage = prefs.getString("language", "");
        if(appLanguage != null){
            // An empty or absent value highlights Turkish, tr highlights Turkish, and any other
            // value, such as en, highlights English.
            if(!appLanguage.equals("")){
                if(appLanguage.equals("tr")){
                    languageTurkishButton.setBackgroundColor(getResources().getColor(R.color.red_fifty));
                }else{
                    languageEnglishButton.setBackgroundColor(getResources().getColor(R.color.red_fifty));
                }
            }else{
                languageTurkishButton.setBackgroundColor(getResources().getColor(R.color.red_fifty));
            }
        }

        deviceManagementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeviceManagement();
            }
        });
    }

    /**
     * Runs after fetchSubscriptions has stored the reply's subscriber in the session, so the form
     * shows the latest stored e-mail and SMS flag.
     */
    private void loadSubscriber() {
        subscriber = AppSession.getInstance().getSubscriber();
        editTextEMail.setText(subscriber.getEmail());
        switchCompatSms.setChecked(subscriber.isSendSmsInformation());
    }

    /**
     * Starts device management as a new activity with the inApp extra set to true, without
     * finishing this one.
     */
    private void openDeviceManagement() {
        Intent deviceActivityIntent = new Intent(getActivity(), DeviceManagementActivity.class);
        deviceActivityIntent.putExtra("inApp", true);
        startActivity(deviceActivityIntent);
    }

    /**
     * Runs on each resume with an authenticated request. The parsed list always replaces the
     * session's subscriptions, while the subscriber is replaced only when the reply holds a
     * non-null one; a Subscriber value of null, for example, keeps the previous subscriber.
     */
    private void fetchSubscriptions() {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.SUBSCRIPTIONS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                stopLoadingIndicator();
                try {
                    JSONObject resultJSON = (JSONObject)result;
                    AppSession session = AppSession.getInstance();
                    // A missing Subscriptions key throws before anything is stored; a missing
                    // Subscriber key throws after the subscriptions are stored but before the
                    // subscriber and the form are updated. Either way the catch shows the
                    // exception text.
                    List<SubscriptionInfo> subscriptions = new Gson().fromJson(resultJSON.getString("Subscriptions"), new TypeToken<List<SubscriptionInfo>>() {}.getType());
                    session.setSubscriptions(subscriptions);
                    SubscriberInfo subscriber = new Gson().fromJson(resultJSON.getString("Subscriber"), new TypeToken<SubscriberInfo>() {}.getType());
                    if (subscriber != null) {
                        session.setSubscriber(subscriber);
                    }
                    loadSubscriber();
                } catch (JSONException error) {
                    if (getActivity() != null) {
                        // Here and in the other callbacks a popup is built only while getActivity
                        // is non-null; the loading indicator is stopped either way.
                        PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                        popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error.getLocalizedMessage());
                        popupBuilder.show();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                if (getActivity() != null) {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                    popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    popupBuilder.show();
                }
            }
        });
    }

    /**
     * Sends the switch state the user has just set. On success the held subscriber takes the same
     * value and is stored in the session; on error the switch is flipped back, for example from on
     * to off, to its state before the tap.
     */
    private void updateSmsPreference() {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.SMS_PREFERENCE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("SendSmsInformation", switchCompatSms.isChecked());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                stopLoadingIndicator();
                if (getActivity() != null) {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                    popupBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.success, R.string.options_sms_update_success_alert);
                    popupBuilder.show();
                }
                if (subscriber != null) {
                    subscriber.setSendSmsInformation(switchCompatSms.isChecked());
                    AppSession.getInstance().setSubscriber(subscriber);
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                if (getActivity() != null) {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                    popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    popupBuilder.show();
                }
                switchCompatSms.setChecked(!switchCompatSms.isChecked());
            }
        });
    }

    /**
     * Shows the two languages in a list dialog without a title; the list order fixes the mapping,
     * so index 0 stores tr and index 1 stores en.
     */
    public void showLanguageDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_item_list);

        List<String> modelList = new ArrayList<>();

        modelList.add(Translator.translate("Türkçe"));
        modelList.add(Translator.translate("İngilizce"));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, modelList);

        ListView listView = dialog.findViewById(R.id.itemList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed first; if the fragment has lost its activity, nothing
                // else happens.
                dialog.dismiss();
                if (getActivity() != null) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
                    if ( i ==  1) {
                        editor.putString("language", "en");
                        Locale myLocale = new Locale("en");
                        // setDefault and updateConfiguration switch the process default and the
                        // base context's resources to the chosen locale before the restart.
                        Locale.setDefault(myLocale);
                        Configuration config = new Configuration();
                        config.locale = myLocale;
                        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                    } else if ( i ==  0) {
                        editor.putString("language", "tr");
                        Locale myLocale = new Locale("tr");
                        Locale.setDefault(myLocale);
                        Configuration config = new Configuration();
                        config.locale = myLocale;
                        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                    }
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background; the splash activity then starts with the skip-profile flag
                    // and this activity finishes, so the screens are built again.
                    editor.apply();

                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    intent.putExtra("tr.ixvoza.appSKIP_PROFILE_SELECTION",true);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        dialog.show();

    }

    /**
     * Same steps as the dialog's index 1 branch, run from the English button: stores en, sets the
     * locale and restarts through the splash activity.
     */
    @OnClick(R.id.button_options_language_english)
    public void changeLanguageToEnglish() {
        if (getActivity() != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString("language", "en");
            Locale myLocale = new Locale("en");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
            editor.apply();
            Intent intent = new Intent(getContext(), SplashActivity.class);
            intent.putExtra("tr.ixvoza.appSKIP_PROFILE_SELECTION",true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Turkish counterpart of changeLanguageToEnglish, storing tr.
     */
    @OnClick(R.id.button_options_language_turkish)
    public void changeLanguageToTurkish() {
        if (getActivity() != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString("language", "tr");
            Locale myLocale = new Locale("tr");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
            editor.apply();
            Intent intent = new Intent(getContext(), SplashActivity.class);
            intent.putExtra("tr.ixvoza.appSKIP_PROFILE_SELECTION",true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @OnClick(R.id.button_options_email_save)
    public void eMailSaveTapped() {
        // The text must be non-empty and match Patterns.EMAIL_ADDRESS, otherwise the validation
        // popup shows. An address equal to the subscriber's current e-mail shows a failure popup
        // with no request, so only a new valid address is sent.
        if (editTextEMail.getText().toString().length() > 0 && android.util.Patterns.EMAIL_ADDRESS.matcher(editTextEMail.getText().toString()).matches()) {
            // The comparison is case-sensitive, so two addresses that differ only in letter case
            // count as different and are sent.
            if (subscriber != null && subscriber.getEmail() != null && subscriber.getEmail().equals(editTextEMail.getText().toString())) {
                if (getActivity() != null) {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                    popupBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.options_email_update_failure_alert);
                    popupBuilder.show();
                }
            } else {
                startLoadingIndicator();
                // The request body takes the field's text at the moment the map is built.
                ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.EMAIL_UPDATE, new HashMap<String, Object>() {{
                    put("Msisdn", AppSession.getInstance().getMsisdn());
                    put("Email", editTextEMail.getText().toString());
                }}, new ApiRequester.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        stopLoadingIndicator();
                        if (getActivity() != null) {
                            PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                            popupBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.success, R.string.options_email_update_success_alert);
                            popupBuilder.show();
                        }
                        // The held subscriber's e-mail is taken from the field as it reads when
                        // the reply arrives, then stored in the session.
                        if (subscriber != null) {
                            subscriber.setEmail(editTextEMail.getText().toString());
                            AppSession.getInstance().setSubscriber(subscriber);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        stopLoadingIndicator();
                        if (getActivity() != null) {
                            PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                            popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                            popupBuilder.show();
                        }
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                popupBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.options_email_valid_alert);
                popupBuilder.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        openMainPage("Seçenekler", false);
        ButterKnife.bind(this, view);
        // bind has already run, so the bound views exist when setupListeners runs inside either
        // callback.
        ApiRequester.getInstance(getActivity()).resetCacheAndLogin(new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                setupListeners();
            }

            @Override
            public void onError(int code, String message) {
                setupListeners();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the form from the server through fetchSubscriptions.
        fetchSubscriptions();
    }
}
