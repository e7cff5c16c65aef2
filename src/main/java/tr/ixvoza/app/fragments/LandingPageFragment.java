/*
 * Reloads the landing rows from the server on every resume, unless a pending deep link has already
 * opened another screen. It binds the rows to a LandingAdapter and sends each tap to one of
 * several places: channel playback, a VOD detail screen, a category grid, the package list or
 * direct VOD playback. The row's type is checked before the item's banner type. The static
 * savedListState is shared by every instance: it is saved on each pause and restored each time a
 * new adapter is set. Network callbacks come back on the main thread, and each one checks isAdded
 * before it uses the activity.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.adapters.landing.LandingAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.infos.Landing.LandingContentInfo;
import tr.ixvoza.app.infos.VodContentParentInfo;
import tr.ixvoza.app.infos.VodReplayInfo;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;

/**
 * The home screen: rows of banners, live channels, VOD categories and continue-watching items
 * from the server, each row a horizontal list (LandingAdapter). It also opens a pending deep link
 * (from a push, a notification or a web link) when it comes to the front.
 */
public class LandingPageFragment extends ChannelPlaybackFragment {

    /**
     * Scroll position of the rows, kept while another screen is on top; the VOD player clears it.
     */
    public static Parcelable savedListState;

    /**
     * Nothing in this class assigns it directly; onCreateView relies on ButterKnife.bind having
     * filled it before setLayoutManager is called.
     */
    RecyclerView recyclerView;

    /**
     * Replaced as a whole by each successful landing load, and null until the first one.
     */
    private List<LandingContentCategoryInfo> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_landing_page, container, false);
        ButterKnife.bind(this, layout);
        // The layout manager is set once, here; onPause saves through it and setupAdapter restores
        // through it, and both call getLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        openMainPageWithOptions("", false, false, false);
        // The deep link is handled first. The rows load only when it opened no screen, and a
        // channel link also counts as "no screen", so the rows still load behind it.
        if (!openPendingDeepLink()) {
            loadCategories();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Overwritten on every pause, so it always holds the position of the most recent
            // visit.
            savedListState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    private void loadCategories() {
        startLoadingIndicator();
        // The body carries Msisdn and DeviceType 1; ApiRequester also adds the session headers.
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.LANDING_PAGE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                // The indicator stops before the isAdded check, so it stops even when the fragment
                // has already left.
                if (!isAdded()) {
                    return;
                }
                // Data is expected to be a JSON array of categories; toString turns it back into
                // text, which Gson then parses.
                categories = new Gson().fromJson(response.toString(), new TypeToken<List<LandingContentCategoryInfo>>() {
                }.getType());
                setupAdapter();
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                // 7000: nothing to show yet.
                if (code != 7000 && isAdded()) {
                    // Any other code opens an error popup, but only while the fragment is
                    // attached.
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), LandingPageFragment.this);
                    popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    popupBuilder.show();
                }
            }
        });
    }

    private void setupAdapter() {
        LandingAdapter adapter = new LandingAdapter(categories, getActivity());
        adapter.setCategoryClickListener(new ItemSelectListener<LandingContentCategoryInfo>() {
            @Override
            public void onItemSelect(View view, int position, LandingContentCategoryInfo category) {
                // The header of a live-TV row opens the channel list and ignores the row's items;
                // a VOD row with no items opens nothing.
                if (category.getType() == LandingContentCategoryInfo.ContentType.LIVE_TV) {
                    navigateTo(WatchTVFragment.class, null);
                } else if (category.getContents() != null && !category.getContents().isEmpty()) {
                    // A VOD row: its items carry the address of the category's pages.
                    openCategory(category.getTitle(), category.getContents().get(0).getContentUrl());
                }
            }
        });
        adapter.setContentClickListener(new ContentClickListener<LandingContentInfo>() {
            @Override
            public void onItemClick(View view, int row, int position, LandingContentInfo item) {
                // A banner tap takes its route from the item's own type alone.
                openBanner(item);
            }

            @Override
            public void onContentClick(View view, int row, int position, LandingContentInfo item, LandingContentCategoryInfo.ContentType contentType) {
                // In a LIVE_TV or CONTINUE_WATCH row the row type decides and the item's banner
                // type is ignored. Elsewhere the banner type decides, and any type other than the
                // three VOD ones does nothing.
                if (contentType == LandingContentCategoryInfo.ContentType.LIVE_TV) {
                    startLoadingIndicator();
                    // Only the indicator is started here; the channel is looked up by the item's
                    // content id.
                    fetchChannelInfo("Channel/GetById", item.getContentId());
                } else if (contentType == LandingContentCategoryInfo.ContentType.CONTINUE_WATCH) {
                    playVod(item);
                } else if (item.getType() == LandingContentInfo.BannerType.VOD_CATEGORY) {
                    openCategory(item.getTitle(), item.getContentUrl());
                } else if (item.getType() == LandingContentInfo.BannerType.VOD_CONTENT || item.getType() == LandingContentInfo.BannerType.VOD_SERIES) {
                    openVod(item.getContentId(), item.getType() == LandingContentInfo.BannerType.VOD_SERIES);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The position is restored after the adapter is set, so that it applies to the new rows.
        // Once the VOD player has cleared it, the rows start at the top.
        if (savedListState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(savedListState);
        }
    }

    /**
     * A banner leads where its type says: a channel is played, a VOD or series opens its detail, a
     * category its VOD grid, a package banner the package list; NO_REDIRECTION and the rest do
     * nothing.
     */
    private void openBanner(LandingContentInfo item) {
        // A switch on a null enum would throw NullPointerException, so an item with no type is
        // ignored first.
        if (item.getType() == null) {
            return;
        }
        switch (item.getType()) {
            case LIVE_TV:
                startLoadingIndicator();
                fetchChannelInfo("Channel/GetById", item.getContentId());
                break;
            case VOD_CONTENT:
                openVod(item.getContentId(), false);
                break;
            case VOD_SERIES:
                openVod(item.getContentId(), true);
                break;
            case VOD_CATEGORY:
                openCategory(item.getTitle(), item.getContentUrl());
                break;
            case VOD_PACKAGE:
                navigateTo(SubscriptionPackagesFragment.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * The category's VOD grid, paged through requestUri.
     */
    private void openCategory(String title, String requestUri) {
        // An item with no request address opens nothing, because the grid would have nothing to
        // page through.
        if (requestUri == null) {
            return;
        }
        Bundle args = new Bundle();
        // The title and the paging address travel together, wrapped by Parceler, under the key the
        // grid reads.
        args.putParcelable("tr.ixvoza.appVOD_CONTENT_PARENT_INFO", Parcels.wrap(new VodContentParentInfo(title, requestUri)));
        navigateTo(VodContentFragment.class, args);
    }

    private void openVod(String vodId, boolean isSeries) {
        Bundle args = new Bundle();
        args.putString("tr.ixvoza.appVOD_ID", vodId);
        // Detail is always opened as a normal VOD screen, not the replay one; isSeries comes from
        // the banner type or the link code.
        args.putBoolean("tr.ixvoza.appIS_REPLAY_SCREEN", false);
        args.putBoolean("tr.ixvoza.appIS_SERIES", isSeries);
        navigateTo(VodContentDetailFragment.class, args);
    }

    /**
     * A continue-watching item plays at once from its pause time (seconds), with the stream the
     * VOD's details give, as the detail's play button starts the player.
     */
    private void playVod(final LandingContentInfo item) {
        startLoadingIndicator();
        // The details are fetched with the same Msisdn, VodId and IsReplayScreen=false fields that
        // openVod passes to the detail screen.
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.VOD_DETAIL, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("VodId", item.getContentId());
            put("IsReplayScreen", false);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                if (!isAdded()) {
                    return;
                }
                // Data from this endpoint is taken to be an object, so the cast expects a
                // JSONObject.
                JSONObject details = (JSONObject) response;
                // An episode's own data comes under ParentEpisode, a film's under Content.
                VodReplayInfo vod = new Gson().fromJson(details.optString(details.has("ParentEpisode") ? "ParentEpisode" : "Content"), VodReplayInfo.class);
                // A missing or empty stream URL opens no player; instead the package-upgrade alert
                // is shown with the details' MinOfferName.
                if (vod.getStreamUrl() == null || vod.getStreamUrl().equals("")) {
                    showPackageUpgradeAlert(details.optString("MinOfferName"));
                    return;
                }
                Intent intent = new Intent(getActivity(), VodVideoPlayerActivity.class);
                intent.putExtra("tr.ixvoza.appSTREAM_URL", vod.getStreamUrl());
                intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", vod.getPosterImageUrl());
                intent.putExtra("tr.ixvoza.appIS_SERIES", vod.isSeries());
                intent.putExtra("tr.ixvoza.appORGINAL_TITLE", vod.getOrginalTitle());
                intent.putExtra("tr.ixvoza.appVOD_ID", vod.getVodId());
                // The pause time comes from the landing item, not from the freshly fetched
                // details.
                intent.putExtra("tr.ixvoza.appPAUSE_TIME", item.getPauseTime());
                startActivity(intent);
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                if (isAdded()) {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), LandingPageFragment.this);
                    popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    popupBuilder.show();
                }
            }
        });
    }

    /**
     * vftv://type/typeId/categoryId, with the banner type codes: 1 a channel, 2 a VOD, 5 the
     * packages, 6 a series. Returns whether a screen was opened.
     */
    private boolean openPendingDeepLink() {
        // The map is used directly, with no null check, and holds only "type" and "typeId" here.
        // Example: a link with type "6" and typeId "42" opens the series detail for 42.
        HashMap<String, String> params = AppSession.getInstance().consumeRequestParams();
        String type = params.get("type");
        String typeId = params.get("typeId");
        // With no type there is no pending link, and the rows load.
        if (type == null) {
            return false;
        }
        switch (type) {
            case "1":
                if (typeId == null) {
                    navigateTo(WatchTVFragment.class, null);
                } else {
                    startLoadingIndicator();
                    fetchChannelInfo("Channel/GetById", typeId);
                    // Returns false, so the rows load while the channel is fetched; with no id,
                    // the channel list opens and the rows are skipped.
                    return false;
                }
                return true;
            case "2":
            case "6":
                // A VOD or series link without an id opens nothing, and the rows load instead.
                if (typeId == null) {
                    return false;
                }
                openVod(typeId, type.equals("6"));
                return true;
            case "5":
                navigateTo(SubscriptionPackagesFragment.class, null);
                return true;
            // Any other type code opens nothing, and the rows load.
            default:
                return false;
        }
    }
}
