/*
 * Displays the user agreements text fetched from the server, and the toolbar back control leaves
 * through normal back handling. onCreate inflates the layout, binds the views and calls
 * setupViews. setupViews styles the background, hides the search area, sets a translated toolbar
 * title and then calls loadUserAgreements. That method shows a delayed progress indicator and
 * requests the agreements. On success the title and body are filled and web addresses become
 * tappable; on error a dialog shows the server message.
 */
package tr.ixvoza.app.activities;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;

/**
 * This class represents view that contains user agreements.
 */
public class UserAgreementsActivity extends BaseActivity {

    @BindView(R.id.relative_layout_toolbar_search)
    RelativeLayout relativeLayoutSearch;

    @BindView(R.id.relative_layout_toolbar_holder)
    RelativeLayout relativeLayoutToolbarHolder;

    @BindView(R.id.text_view_toolbar_title)
    VodafoneTVTextView textViewToolbarTitle;

    @BindView(R.id.image_view_layout_red_background_girl)
    AppCompatImageView imageViewBackgroundGirl;

    @BindView(R.id.text_view_user_agreements_description)
    AppCompatTextView textViewUserAgreements;

    @BindView(R.id.text_view_user_agreements_title)
    AppCompatTextView textViewUserAgreementsTitle;

    @BindView(R.id.linear_layout_user_agreements_holder)
    LinearLayout linearLayoutUserAgreements;

    @OnClick(R.id.linear_layout_toolbar_back)
    public void toolbarBackTapped() {
        // Uses the same handling as the system back key; unlike TermsActivity, leaving here sends
        // no request to the server.
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreements);
        // Binding must follow setContentView, and setupViews must follow binding, because
        // setupViews uses the bound fields.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        // Passes the background image and the agreements holder to ViewStyler for the blurred
        // background styling.
        ViewStyler.applyBlurBackground(this, imageViewBackgroundGirl, linearLayoutUserAgreements);

        // Hide unnecessary search button
        relativeLayoutSearch.setVisibility(View.INVISIBLE);

        // Set toolbar title
        textViewToolbarTitle.setText(Translator.translate("Dora TV"));

        // The request starts last, so the views its callbacks fill are already set up.
        loadUserAgreements();
    }

    public void loadUserAgreements() {
        showProgressDelayed();
        Map<String, Object> requestData = new HashMap<>();
        // ContentType goes as the string "3" and DeviceType as the integer 1, the same body
        // TermsActivity.loadTerms sends to this endpoint.
        requestData.put("ContentType", "3");
        requestData.put("DeviceType", 1);

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.USER_AGREEMENTS, requestData, new ApiRequester.ApiCallback() {
            public void onSuccess(Object response) {
                // Progress is hidden before parsing, so a malformed response still clears the
                // indicator.
                hideProgress();
                JSONObject jsonResponse = (JSONObject) response;
                try {
                    // If Title is missing, nothing changes. If only Description is missing, the
                    // title stays set. In both cases the JSONException is reported and not
                    // rethrown.
                    textViewUserAgreementsTitle.setText(jsonResponse.getString("Title"));
                    textViewUserAgreements.setText(jsonResponse.getString("Description"));
                    // LinkMovementMethod makes links tappable, and Linkify then marks plain web
                    // addresses in the body as links.
                    textViewUserAgreements.setMovementMethod(LinkMovementMethod.getInstance());
                    Linkify.addLinks(textViewUserAgreements, Linkify.WEB_URLS);
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                }
            }

            @Override
            public void onError(int serviceCode, String message) {
                hideProgress();
                // Shows R.string.error with the server message in a single-button dialog, and
                // leaves the agreement views empty.
                PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(UserAgreementsActivity.this, null);
                popupDialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                popupDialogBuilder.show();
            }
        });
    }
}
