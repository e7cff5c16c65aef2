/*
 * Hosts the subscription packages screen. onCreate inflates the layout, binds the toolbar views,
 * hides the toolbar search area, starts the app parameter fetch, and then places a
 * SubscriptionPackagesFragment into the content frame. setToolbarTitle is a public entry point
 * that changes the toolbar text and also hides the back control. A tap on the back control goes
 * through the activity's normal back handling.
 */
package tr.ixvoza.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.fragments.SubscriptionPackagesFragment;
import tr.ixvoza.app.helpers.CrashHandler;

public class SubscriptionPackagesActivity extends BaseActivity {

    @BindView(R.id.relative_layout_toolbar_search)
    RelativeLayout relativeLayoutSearch;

    @BindView(R.id.text_view_toolbar_title)
    VodafoneTVTextView textViewToolbarTitle;

    @BindView(R.id.linear_layout_toolbar_back)
    LinearLayout linearLayoutToolbarBack;

    @BindView(R.id.relative_layout_toolbar_holder)
    RelativeLayout relativeLayoutToolbarHolder;

    /**
     * Hides unnecessary search icon in toolbar.
     */
    private void hideSearch() {
        // INVISIBLE keeps the search area's space in the toolbar layout, so the other toolbar
        // items do not shift; GONE would collapse that space.
        relativeLayoutSearch.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.linear_layout_toolbar_back)
    public void toolbarBackTapped() {
        // Uses the same handling as the system back key, so nothing extra happens on this screen
        // when leaving through the toolbar.
        this.onBackPressed();
    }

    public void setToolbarTitle(String toolbarTitle) {
        // The text is passed through Translator before display, so callers pass the untranslated
        // title.
        textViewToolbarTitle.setText(Translator.translate(toolbarTitle));
        // GONE removes the back control and its space, so after a title is set here the toolbar
        // offers no back tap.
        linearLayoutToolbarBack.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription_packages);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout, and hideSearch below needs the bound field.
        ButterKnife.bind(this);

        hideSearch();
        // The purchase code popup takes its length and expiry from the app parameters, which
        // nothing before this screen has fetched on the way from the registration.
        fetchAppParameters();

        try {
            // Class.newInstance builds the fragment by reflection through its public no-argument
            // constructor, which is why the two reflection exceptions below must be caught.
            Fragment subscriptionPackagesFragment = SubscriptionPackagesFragment.class.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out any fragment already in the content frame, and the transaction is
            // not added to the back stack, so back does not step to an empty frame.
            fragmentTransaction.replace(R.id.frame_layout_subscription_packages_content, subscriptionPackagesFragment);
            fragmentTransaction.commit();

        } catch (InstantiationException e) {
            // On either failure the exception is only reported, and the content frame stays empty
            // while the activity stays open.
            CrashHandler.reportException(e);
        } catch (IllegalAccessException e) {
            CrashHandler.reportException(e);
        }
    }
}
