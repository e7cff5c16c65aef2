/*
 * Shows the terms text fetched from the server and asks the user to agree or disagree. onCreate
 * binds the views and calls setupViews, which styles the screen and then starts loadTerms, whose
 * response fills the title and description. Agree opens ApproveDataUsageActivity and passes on
 * this activity's extras. Disagree and the toolbar back control both go through backTapped, which
 * reports the refusal to the server and then always calls logout. logout clears the stored login
 * data and restarts at LoginActivity as a fresh task.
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;

public class TermsActivity extends BaseActivity {
    @BindView(R.id.relative_layout_toolbar_search)
    RelativeLayout relativeLayoutSearch;

    @BindView(R.id.text_view_toolbar_title)
    VodafoneTVTextView textViewToolbarTitle;

    @BindView(R.id.image_view_toolbar_menu)
    AppCompatImageView imageViewToolbarMenu;

    @BindView(R.id.image_view_layout_red_background_girl)
    AppCompatImageView imageViewBackgroundGirl;

    @BindView(R.id.text_view_terms_description)
    AppCompatTextView textViewTerms;

    @BindView(R.id.text_view_terms_title)
    AppCompatTextView textViewTermsTitle;

    @BindView(R.id.linear_layout_terms_holder)
    LinearLayout linearLayoutUserAgreements;

    @BindView(R.id.image_view_toolbar_logo)
    AppCompatImageView imageViewToolbarLogo;

    @BindView(R.id.relative_layout_toolbar_holder)
    RelativeLayout relativeLayoutToolbarHolder;

    /**
     * Records where the screen was opened from, read from the TERMS_FROM_TYPE extra in onCreate.
     */
    private enum TermsOrigin {
        LOGIN,
        WATCH_TV
    }

    private void logout() {
        // Records the logout time in milliseconds since the epoch and removes the stored login
        // response, number and user key from this preference file.
        SharedPreferences preferences = getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putLong("tr.ixvoza.appLOGOUT_TIME", new Date().getTime());
        preferencesEditor.remove("tr.ixvoza.appLOGIN_RESPONSE");
        preferencesEditor.remove("tr.ixvoza.appMSISDN");
        preferencesEditor.remove("tr.ixvoza.appUSER_KEY");
        // commit writes synchronously, so the cleared values are stored before LoginActivity is
        // started.
        preferencesEditor.commit();
        // Also clears the in-memory session, so the old login survives neither in preferences nor
        // in AppSession.
        AppSession.reset();

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the current task, including
        // this one, so back from the login screen cannot return here.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    @OnClick(R.id.button_terms_agree)
    public void agreeTapped() {
        Intent approveDataUsageIntent = new Intent(this, ApproveDataUsageActivity.class);
        // Forwards every extra that opened this screen to the next one; with no extras, the intent
        // is sent without any.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            approveDataUsageIntent.putExtras(extras);
        }
        startActivity(approveDataUsageIntent);
    }

    @OnClick(R.id.button_terms_disagree)
    public void disagreeTapped() {
        backTapped();
    }

    private void setupViews() {
        // Passes the background image and the terms holder to ViewStyler for the blurred
        // background styling.
        ViewStyler.applyBlurBackground(this, imageViewBackgroundGirl, linearLayoutUserAgreements);

        // Hide unnecessary search button
        relativeLayoutSearch.setVisibility(View.INVISIBLE);

        // Set toolbar title
        textViewToolbarTitle.setText(Translator.translate("Vodafone TV"));

        // Logo and menu are hidden with INVISIBLE rather than GONE, so the toolbar keeps its
        // layout while neither can be tapped.
        imageViewToolbarLogo.setVisibility(View.INVISIBLE);
        imageViewToolbarMenu.setVisibility(View.INVISIBLE);

        // The request starts last, so the views its callbacks fill are already set up.
        loadTerms();
    }

    @OnClick(R.id.linear_layout_toolbar_back)
    public void toolbarBackTapped() {
        backTapped();
    }

    private void backTapped() {
        // The request identifies the declining user and device with the number from AppSession,
        // device type 1, the Android id and the device info.
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.TERMS_DISAGREE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceType", 1);
            put("DeviceId", AppHelper.getAndroidId(TermsActivity.this));
            put("DeviceInfo", AppHelper.getDeviceInfo());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Success and error both log out, so a failed decline request still ends the
                // session and returns to login.
                logout();
            }

            @Override
            public void onError(int serviceCode, String message) {
                logout();
            }
        });
    }

    public void loadTerms() {
        // Both callbacks call hideProgress first, so neither outcome leaves the indicator showing.
        showProgressDelayed();
        Map<String, Object> requestData = new HashMap<>();
        // ContentType goes as the string "3" and DeviceType as the integer 1, matching the
        // agreements requests in the other screens.
        requestData.put("ContentType", "3");
        requestData.put("DeviceType", 1);

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.USER_AGREEMENTS, requestData, new ApiRequester.ApiCallback() {
            public void onSuccess(Object response) {
                hideProgress();
                // The cast relies on the requester handing a JSONObject to onSuccess for this
                // endpoint.
                JSONObject jsonResponse = (JSONObject) response;
                try {

                    // Title is set before Description is read. If only Description is missing, the
                    // title stays shown, the JSONException is reported and the body keeps its
                    // previous text.
                    textViewTermsTitle.setText(jsonResponse.getString("Title"));
                    textViewTerms.setText(jsonResponse.getString("Description"));
                    // LinkMovementMethod makes links in the text tappable, and Linkify then turns
                    // plain web addresses in the description into such links.
                    textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
                    Linkify.addLinks(textViewTerms, Linkify.WEB_URLS);

                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                }
            }

            @Override
            public void onError(int serviceCode, String message) {
                hideProgress();
                // On failure the server message is shown in a single-button error dialog, while
                // the terms stay empty and the agree and disagree buttons stay active.
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(TermsActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                popupDialogBuilder.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            TermsOrigin termsOrigin = TermsOrigin.LOGIN;
            String loginResponseString = "";
            if (extras.get("tr.ixvoza.appTERMS_FROM_TYPE") != null) {
                // A TERMS_FROM_TYPE of 1 selects WATCH_TV; any other value, or a missing extra,
                // leaves LOGIN.
                termsOrigin = (extras.getInt("tr.ixvoza.appTERMS_FROM_TYPE") == 1) ? TermsOrigin.WATCH_TV : TermsOrigin.LOGIN;
            }
            if (extras.get("tr.ixvoza.appLOGIN_RESPONSE") != null) {
                // The login response is read only when present; otherwise the empty string stays.
                loginResponseString = extras.getString("tr.ixvoza.appLOGIN_RESPONSE");
            }
        }

        // setupViews runs whether or not the intent carried extras.
        setupViews();
    }
}
