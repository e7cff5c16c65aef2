/*
 * Shows data-usage terms and records the user's agreement. onCreate reads the origin of the visit
 * and any saved login response from the intent extras, then setupViews styles the toolbar and
 * loadDataUsageTerms fetches the title and description. Tapping agree sends the approval and, on
 * success, confirmLoginAndOpenMain confirms the login; when the origin is LOGIN it also saves the
 * login response, time and MSISDN and loads the channel list into AppSession, then opens
 * MainActivity in a new task. Every request failure hides the progress indicator and shows an
 * error popup.
 */
package tr.ixvoza.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVButton;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.ChannelInfo;

public class ApproveDataUsageActivity extends BaseActivity
{
    /**
     * Raw JSON text of the login response from the extras; parsed only when termsSource is LOGIN.
     */
    private String loginResponse;
    private enum TermsSource {LOGIN, WATCH_TV}
    /**
     * Stays null when the extra is missing; only LOGIN is tested later, so null follows the same
     * path as WATCH_TV.
     */
    private TermsSource termsSource;

    // Views
    @BindView(R.id.text_view_toolbar_title)             VodafoneTVTextView textViewToolbarTitle;
    @BindView(R.id.image_view_toolbar_menu)             AppCompatImageView imageViewToolbarMenu;
    @BindView(R.id.image_view_layout_red_background_girl) AppCompatImageView imageViewBackgroundGirl;
    @BindView(R.id.linear_layout_data_usage_holder)     LinearLayout linearLayoutUserAgreements;
    @BindView(R.id.relative_layout_toolbar_holder)      RelativeLayout relativeLayoutToolbarHolder;
    @BindView(R.id.text_view_data_usage_title) AppCompatTextView textViewDataUsageTitle;
    @BindView(R.id.text_view_data_usage_description) AppCompatTextView textViewDataUsage;
    @BindView(R.id.relative_layout_toolbar_search)      RelativeLayout relativeLayoutSearch;
    @BindView(R.id.image_view_toolbar_logo)             AppCompatImageView imageViewToolbarLogo;
    @BindView(R.id.button_data_usage_agree)             VodafoneTVButton buttonDataUsageAgree;

    @OnClick(R.id.button_data_usage_agree) public void agreeTapped() {
        acceptDataUsage(true);
    }
    @OnClick(R.id.linear_layout_toolbar_back) public void toolbarBackTapped() { backTapped(); }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_data_usage);

        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            Object value = extras.get("tr.ixvoza.appTERMS_FROM_TYPE");

            if (value != null) {

                // Example: an extra of 1 gives WATCH_TV, while 0 or any other int leaves LOGIN.
                this.termsSource = TermsSource.LOGIN;

                int terms = extras.getInt("tr.ixvoza.appTERMS_FROM_TYPE");

                if (terms == 1) {

                    this.termsSource = TermsSource.WATCH_TV;
                }
            }

            Object loginResponse = extras.get("tr.ixvoza.appLOGIN_RESPONSE");

            if(loginResponse != null)
            {
                this.loginResponse = extras.getString("tr.ixvoza.appLOGIN_RESPONSE");
            }
        }
        // Runs after ButterKnife.bind because it uses the bound views.
        setupViews();
    }

    private void setupViews()
    {
        ViewStyler.applyBlurBackground(this, imageViewBackgroundGirl, linearLayoutUserAgreements);
        relativeLayoutSearch.setVisibility(View.INVISIBLE);
        textViewToolbarTitle.setText(Translator.translate("Vodafone TV"));
        imageViewToolbarLogo.setVisibility(View.INVISIBLE);
        imageViewToolbarMenu.setVisibility(View.INVISIBLE);
        buttonDataUsageAgree.setText(Translator.translate("Tamam"));

        // Get the data usage terms
        loadDataUsageTerms();
    }

    /**
     * Sends Msisdn and IsAccepted. On success the progress indicator stays visible, since it is
     * hidden only inside confirmLoginAndOpenMain's callbacks; only this request's error hides it
     * here.
     */
    private void acceptDataUsage(boolean accepted) {

        showProgressDelayed();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Msisdn", AppSession.getInstance().getMsisdn());
        params.put("IsAccepted", accepted);

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.DATA_USAGE_APPROVAL, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                confirmLoginAndOpenMain();
            }

            @Override
            public void onError(int statusCode, String errorDetails) {


                ApproveDataUsageActivity.this.hideProgress();

                PopupDialogBuilder popup = new PopupDialogBuilder(ApproveDataUsageActivity.this, null);
                popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorDetails);
                popup.show();
            }
        });
    }
    private void confirmLoginAndOpenMain()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Msisdn", AppSession.getInstance().getMsisdn());

        // Called without a callback, so the confirmation request below does not wait for its
        // result.
        ApiRequester.getInstance(this).resetCacheAndLogin(null);

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.LOGIN_CONFIRMATION, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {

                hideProgress();

                try
                {
                    // Only the LOGIN origin persists session data and loads channels; WATCH_TV
                    // goes straight to MainActivity.
                    if(ApproveDataUsageActivity.this.termsSource == TermsSource.LOGIN)
                    {
                        JSONObject responseJson = new JSONObject(ApproveDataUsageActivity.this.loginResponse);
                        SharedPreferences sharedPrefs = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        long logintime = new Date().getTime();
                        editor.putLong("tr.ixvoza.appLOGIN_TIME", logintime);
                        editor.putString("tr.ixvoza.appLOGIN_RESPONSE", responseJson.toString());
                        editor.putString("tr.ixvoza.appMSISDN", AppSession.getInstance().getMsisdn());
                        editor.commit();

                        // The anonymous TypeToken subclass keeps the generic List<ChannelInfo>
                        // type, so Gson builds ChannelInfo objects rather than maps.
                        Type fooType = new TypeToken<List<ChannelInfo>>()
                        {
                        }.getType();
                        Gson gson = new Gson();
                        // getString returns the JSON text of the "Channels" value, which Gson then
                        // parses into the list.
                        final List<ChannelInfo> channels = gson.fromJson(responseJson.getString("Channels"), fooType);

                        // Channels are stored in both outcomes of the re-login, from inside the
                        // callback, which may run after MainActivity has already been started
                        // below.
                        ApiRequester.getInstance(ApproveDataUsageActivity.this).resetCacheAndLogin(new ApiRequester.ApiCallback() {
                            @Override
                            public void onSuccess(Object responseObject) {

                                AppSession.getInstance().setChannels(channels);
                            }

                            @Override
                            public void onError(final int statusCode, final String errorDetails) {

                                AppSession.getInstance().setChannels(channels);
                            }
                        });
                    }

                    Intent mainScreen = new Intent(ApproveDataUsageActivity.this, MainActivity.class);
                    // CLEAR_TASK removes this screen and the login screens, so Back from
                    // MainActivity cannot return here.
                    mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainScreen);
                }
                catch(JSONException compo)
                {
                    // Reached before navigation, so the user stays on this screen with progress
                    // already hidden.
                    CrashHandler.reportException(compo);
                }
            }

            @Override
            public void onError(int statusCode, String errorDetails) {

                hideProgress();

                PopupDialogBuilder popup = new PopupDialogBuilder(ApproveDataUsageActivity.this, null);
                popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorDetails);
                popup.show();

            }
        });
    }

    private void backTapped() {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void loadDataUsageTerms()
    {
        showProgressDelayed();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ContentType", "4");
        params.put("DeviceType", 1);

        // On success fills the title and description from the response; a missing key is reported
        // to CrashHandler and leaves the texts unchanged.
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.CONTENT_TEXT, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {

                ApproveDataUsageActivity.this.hideProgress();

                JSONObject response = (JSONObject) responseObject;

                try
                {
                    ApproveDataUsageActivity.this.textViewDataUsageTitle.setText(response.getString("Title"));
                    ApproveDataUsageActivity.this.textViewDataUsage.setText(response.getString("Description"));

                    // The movement method makes link spans clickable, and Linkify then turns plain
                    // web URLs in the text already set into such spans.
                    ApproveDataUsageActivity.this.textViewDataUsage.setMovementMethod(LinkMovementMethod.getInstance());
                    Linkify.addLinks(ApproveDataUsageActivity.this.textViewDataUsage, Linkify.WEB_URLS);
                }
                catch(JSONException compo)
                {
                    CrashHandler.reportException(compo);
                }
            }

            @Override
            public void onError(int statusCode, String errorDetails) {

                ApproveDataUsageActivity.this.hideProgress();

                PopupDialogBuilder popup = new PopupDialogBuilder(ApproveDataUsageActivity.this, null);
                popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorDetails);
                popup.show();
            }
        });
    }
}
