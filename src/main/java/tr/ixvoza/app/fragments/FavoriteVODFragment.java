/*
 * Lists the subscriber's favourite on-demand items and lets a long press remove one. loadFavorites
 * fetches the contents, sorts non-series items ahead of series, packs them into one group map and
 * stores the result in vodItems. refreshView then shows either the empty placeholder or the list.
 * The adapter is created on the first non-empty load after each new view and afterwards only
 * receives new items. Removal asks for confirmation, calls the server and reloads the list
 * whatever the outcome.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.adapters.FavoriteVODAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.listeners.ItemClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.SubscriberVodReplayInfo;

public class FavoriteVODFragment extends ChannelPlaybackFragment {

    //Widgets

    @BindView(R.id.relative_layout_favorite_vod_empty_holder)
    RelativeLayout relativeLayoutEmptyHolder;

    @BindView(R.id.recycler_view_favorite_vod)
    RecyclerView recyclerView;

    //Fields

    private FavoriteVODAdapter adapter;
    /**
     * Each map is one group with the keys isSeries, header and items (a
     * List<SubscriberVodReplayInfo>); the field is null after a failed load.
     */
    private List<Map<String, Object>> vodItems;

    //Private methods

    private void refreshView(){
        // Null and empty are treated alike: both show the placeholder and leave any existing
        // adapter untouched.
        if(vodItems != null && vodItems.size() > 0) {
            relativeLayoutEmptyHolder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bindAdapter();
        } else {
            relativeLayoutEmptyHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        // Back from another screen the view is new: its list needs a new adapter too.
        adapter = null;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void loadFavorites(){
        startLoadingIndicator();
        // Msisdn is read from the current AppSession when the request is built.
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.FAVORITE_VOD_LIST, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(final int code, String error) {
                stopLoadingIndicator();
                // Every error, whatever its code, shows an empty list instead of a dialog.
                vodItems = null;
                refreshView();
            }

            @Override
            public void onSuccess(final Object response) {
                stopLoadingIndicator();
                try {
                    final JSONObject jResponse = (JSONObject) response;
                    final List<SubscriberVodReplayInfo> vodContents = new Gson().fromJson(jResponse.getString("Contents"), new TypeToken<List<SubscriberVodReplayInfo>>() {}.getType());
                    // The comparator returns 0 for two items of the same kind and ±1 otherwise, so
                    // non-series items come first; Collections.sort is stable, so each kind keeps
                    // the server's order. Example: [S1, M1, S2, M2] becomes [M1, M2, S1, S2].
                    Collections.sort(vodContents, new Comparator<SubscriberVodReplayInfo>() {
                        @Override
                        public int compare(SubscriberVodReplayInfo first, SubscriberVodReplayInfo second) {
                            return (first.isSeries() ? 1 : 0) - (second.isSeries() ? 1 : 0);
                        }
                    });
                    // All contents are collected into a single group
                    List<Map<String, Object>> vodGroups = new ArrayList<>();
                    // Example: three contents give one map whose items list holds all three in
                    // sorted order; isSeries comes from the first item alone, so it is false
                    // whenever any non-series item exists.
                    for(SubscriberVodReplayInfo vodInfo : vodContents) {
                        Map<String, Object> vodGroup = null;
                        if(vodGroups.size() > 0) {
                            vodGroup = vodGroups.get(0);
                        }
                        if(vodGroup != null) {
                            // The items list is changed in place; putting it back stores the same
                            // reference again.
                            List<SubscriberVodReplayInfo> subscriberVodReplayInfos = (List<SubscriberVodReplayInfo>) vodGroup.get("items");
                            subscriberVodReplayInfos.add(vodInfo);
                            vodGroup.put("items", subscriberVodReplayInfos);
                        } else {
                            vodGroup = new HashMap<>();
                            // isSeries and header are fixed from the first item and never updated
                            // for later ones.
                            vodGroup.put("isSeries", vodInfo.isSeries());
                            vodGroup.put("header", Translator.translate(""));
                            List<SubscriberVodReplayInfo> subscriberVodReplayInfos = new ArrayList<>();
                            subscriberVodReplayInfos.add(vodInfo);
                            vodGroup.put("items", subscriberVodReplayInfos);
                            vodGroups.add(vodGroup);
                        }
                    }
                    // An empty contents list leaves vodGroups empty, so refreshView shows the
                    // placeholder.
                    vodItems = new ArrayList<>(vodGroups);
                    refreshView();
                } catch (JSONException e) {
                    // A missing Contents key is only reported; the indicator is already stopped,
                    // and the previous list stays on screen.
                    CrashHandler.reportException(e);
                }
            }
        });
    }

    /**
     * This needs a bound recyclerView and a non-empty vodItems, which refreshView provides,
     * because it is the only caller.
     */
    private void bindAdapter(){
        if(adapter == null) {
            adapter = new FavoriteVODAdapter(vodItems);
            // A tap hands the tapped item to the inherited openVodDetail.
            adapter.setClickListener(new ItemSelectListener<SubscriberVodReplayInfo>() {
                @Override
                public void onItemSelect(View view, int pos, SubscriberVodReplayInfo subscriberVodReplayInfo) {
                    openVodDetail(subscriberVodReplayInfo);
                }
            });
            adapter.setLongClickListener(new ItemClickListener<SubscriberVodReplayInfo>() {
                @Override
                public void onItemClick(View view, int pos, SubscriberVodReplayInfo subscriberVodReplayInfo) {
                    confirmRemoval(subscriberVodReplayInfo);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(vodItems);
        }
    }

    /**
     * Two-button dialog: both buttons dismiss it, and only yes goes on to removeFavorite.
     */
    void confirmRemoval(final SubscriberVodReplayInfo vodInfo) {
        PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
        dialog.setupWithTitleRes(PopupDialogBuilder.DialogType.Multiple, "", R.string.favorite_vod_removal_alert);
        dialog.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAndReport();
                removeFavorite(vodInfo);
            }
        });
        dialog.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAndReport();
            }
        });
        dialog.show();
    }

    /**
     * The list is refetched after both success and error, and a failed removal is never shown as a
     * message; the indicator stays on until loadFavorites' callback stops it.
     */
    public void removeFavorite(SubscriberVodReplayInfo vodInfo) {
        startLoadingIndicator();

        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.REMOVE_FAVORITE_VOD, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            // vodInfo is read inside the anonymous map, so it must be effectively final.
            put("VodId", vodInfo.getVodId());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int code, String error) {
                loadFavorites();
            }

            @Override
            public void onSuccess(Object response) {
                loadFavorites();
            }
        });
    }

    //Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favorite_vod, container, false);
        // The page title is passed as a fixed literal, without translation.
        openMainPage("Favori İçerikler", false);
        ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind, which fills recyclerView.
        setupRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched on every return to the foreground; the screen keeps its current
        // state until the response arrives.
        loadFavorites();
    }

    //Action methods

    @OnClick(R.id.button_favorite_vod_add_vod)
    public void addFavoriteVOD(){
        ((MainActivity)getActivity()).clearFragmentStack();
    }
}
