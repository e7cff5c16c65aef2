/*
 * Binds the main screen. Given the activity and a root view, it finds each required view by id,
 * casts it to the type of the activity's field and stores it there. It attaches click handlers for
 * logout, toolbar back, left-menu back, subscription packages, search and the toolbar menu. The
 * constructor does every lookup up front, so a missing or mistyped view fails at once in the Utils
 * lookup rather than later at first use. unbind undoes both halves: it clears the activity's view
 * fields, then the listeners on the views kept here, and it may be called only once.
 */
package tr.ixvoza.app.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.casting.VodafonePlayerControlView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives the views; it is non-null from construction until unbind, where
     * nulling it also marks this binding as spent.
     */
    private MainActivity target;

    /**
     * Views with click handlers, kept here as well as in the activity so that unbind can still
     * detach their listeners after the activity's fields are cleared.
     */
    private View logoutView;
    private View toolbarBackView;
    private View leftMenuBackView;
    private View subscriptionPackagesView;
    private View toolbarSearchView;
    private View toolbarMenuView;

    /**
     * source is the root whose hierarchy is searched, and every id below must resolve in it;
     * target must already exist because its fields are written directly.
     */
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout_main, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view_main, "field 'navigationView'", NavigationView.class);
        target.recyclerViewLeftMenu = Utils.findRequiredViewAsType(source, R.id.recycler_view_main_left_menu, "field 'recyclerViewLeftMenu'", RecyclerView.class);
        target.imageViewBackground = Utils.findRequiredViewAsType(source, R.id.image_view_main_background, "field 'imageViewBackground'", AppCompatImageView.class);
        target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_title, "field 'textViewToolbarTitle'", VodafoneTVTextView.class);
        target.textViewToolbarNotifications = Utils.findRequiredViewAsType(source, R.id.text_view_toolbar_notifications, "field 'textViewToolbarNotifications'", VodafoneTVTextView.class);
        target.relativeLayoutToolbarNotifications = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_notifications, "field 'relativeLayoutToolbarNotifications'", RelativeLayout.class);
        // Reused holder for each clickable view: it is fetched untyped so the same instance can be
        // cast into the activity's field and also kept in this object for listener removal.
        View view;
        // The description names both the field and the handler, so a lookup failure message says
        // which binding needed the missing id.
        view = Utils.findRequiredView(source, R.id.linear_layout_left_menu_logout, "field 'linearLayoutLogout' and method 'logoutTapped'");
        target.linearLayoutLogout = Utils.castView(view, R.id.linear_layout_left_menu_logout, "field 'linearLayoutLogout'", LinearLayout.class);
        logoutView = view;
        // A debouncing listener ignores a click that comes before an earlier debounced click has
        // been let through again, so a rapid double tap calls logoutTapped once; target is
        // captured final, so the listener holds the activity until it is removed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.logoutTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_layout_toolbar_back, "field 'linearLayoutToolbarBack' and method 'toolbarBackTapped'");
        target.linearLayoutToolbarBack = Utils.castView(view, R.id.linear_layout_toolbar_back, "field 'linearLayoutToolbarBack'", LinearLayout.class);
        toolbarBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.toolbarBackTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.relative_layout_left_menu_back, "field 'relativeLayoutBack' and method 'backTapped'");
        target.relativeLayoutBack = Utils.castView(view, R.id.relative_layout_left_menu_back, "field 'relativeLayoutBack'", RelativeLayout.class);
        leftMenuBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.backTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.relative_layout_left_menu_subscription_packages, "field 'relativeLayoutSubscriptionPackages' and method 'subscriptionPackagesTapped'");
        target.relativeLayoutSubscriptionPackages = Utils.castView(view, R.id.relative_layout_left_menu_subscription_packages, "field 'relativeLayoutSubscriptionPackages'", RelativeLayout.class);
        subscriptionPackagesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.subscriptionPackagesTapped();
            }
        });
        // Lookups without handlers are mixed in with the clickable ones; each lookup is
        // independent of the others.
        target.relativeLayoutToolbarHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_toolbar_holder, "field 'relativeLayoutToolbarHolder'", RelativeLayout.class);
        target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_toolbar_logo, "field 'imageViewLogo'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.relative_layout_toolbar_search, "field 'relativeLayoutToolbarSearch' and method 'searchTapped'");
        target.relativeLayoutToolbarSearch = Utils.castView(view, R.id.relative_layout_toolbar_search, "field 'relativeLayoutToolbarSearch'", RelativeLayout.class);
        toolbarSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.searchTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_view_toolbar_menu, "field 'imageViewToolbarMenu' and method 'toolbarMenuTapped'");
        target.imageViewToolbarMenu = Utils.castView(view, R.id.image_view_toolbar_menu, "field 'imageViewToolbarMenu'", AppCompatImageView.class);
        toolbarMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.toolbarMenuTapped();
            }
        });
        target.logoutTextView = Utils.findRequiredViewAsType(source, R.id.logout_text_view, "field 'logoutTextView'", VodafoneTVTextView.class);
        target.versionTextView = Utils.findRequiredViewAsType(source, R.id.version_text_view, "field 'versionTextView'", VodafoneTVTextView.class);
        target.backMenuText = Utils.findRequiredViewAsType(source, R.id.back_menu_text, "field 'backMenuText'", VodafoneTVTextView.class);
        // The cast route button and the playback control view are bound like the other plain
        // fields, with no listener attached to them in this binding.
        target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.cast_button_toolbar, "field 'mediaRouteButton'", MediaRouteButton.class);
        target.castControlView = Utils.findRequiredViewAsType(source, R.id.cast_control_view, "field 'castControlView'", VodafonePlayerControlView.class);
    }

    @Override
    public void unbind() {
        // The field is read into a local and cleared before anything else, so a second unbind call
        // hits the null check and throws instead of touching the views twice.
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields drops its references to the view tree, so activity code
        // that reads these fields after unbind sees null.
        target.drawerLayout = null;
        target.navigationView = null;
        target.recyclerViewLeftMenu = null;
        target.imageViewBackground = null;
        target.textViewToolbarTitle = null;
        target.textViewToolbarNotifications = null;
        target.relativeLayoutToolbarNotifications = null;
        target.linearLayoutLogout = null;
        target.linearLayoutToolbarBack = null;
        target.relativeLayoutBack = null;
        target.relativeLayoutSubscriptionPackages = null;
        target.relativeLayoutToolbarHolder = null;
        target.imageViewLogo = null;
        target.relativeLayoutToolbarSearch = null;
        target.imageViewToolbarMenu = null;
        target.logoutTextView = null;
        target.versionTextView = null;
        target.backMenuText = null;
        target.mediaRouteButton = null;
        target.castControlView = null;

        // Each listener is removed before the held reference is dropped, since the anonymous
        // listeners reference the activity and would keep it reachable through the views; these
        // fields are non-null here because the constructor set all six.
        logoutView.setOnClickListener(null);
        logoutView = null;
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
        leftMenuBackView.setOnClickListener(null);
        leftMenuBackView = null;
        subscriptionPackagesView.setOnClickListener(null);
        subscriptionPackagesView = null;
        toolbarSearchView.setOnClickListener(null);
        toolbarSearchView = null;
        toolbarMenuView.setOnClickListener(null);
        toolbarMenuView = null;
    }
}
