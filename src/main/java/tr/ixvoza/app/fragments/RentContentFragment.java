/*
 * Lists the content the subscriber has rented. Creating the view binds the list, sets it up and
 * requests the rented contents from the server. On success the contents are sorted so non-series
 * items come first, packed into a single header-and-items section map, and handed to the adapter.
 * Tapping an item opens its detail screen.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.RentContentAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.listeners.ContentClickListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.infos.RentContentInfo;

public class RentContentFragment extends ChannelPlaybackFragment
{
    @BindView(R.id.recycler_view_rent_content) RecyclerView recyclerView;
    private RentContentAdapter adapter;
    /**
     * Each entry is a section map with keys "isSeries", "header" and "items". A successful load
     * always produces at most one such section.
     */
    private List<Map<String, Object>> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_rent_content, container, false);
        openMainPage("Kiralanm\u0131\u015f \u0130\u00e7erikler", false);
        ButterKnife.bind(this, view);
        setupRecyclerView();
        return view;
    }

    private void setupRecyclerView()
    {
        // Back from another screen the view is new: its list needs a new adapter too.
        adapter = null;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        loadRentContent();
    }

    private void loadRentContent()
    {
        startLoadingIndicator();

        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.RENT_CONTENTS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            // The request asks for contents starting at index 0 with a count of 10.
            put("Count", 10);
            put("StartIndex", 0);
        }}, new ApiRequester.ApiCallback()
        {
            @Override public void onError(int errorCode, String error)
            {
                stopLoadingIndicator();
                PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                dialog.show();
            }

            @Override
            public void onSuccess(Object result)
            {
                stopLoadingIndicator();

                try {
                    JSONObject serviceResult = (JSONObject) result;
                    List<RentContentInfo> contents = new Gson().fromJson(serviceResult.getString("Contents"), new TypeToken<List<RentContentInfo>>(){}.getType());

                    // Non-series contents first, series last
                    Collections.sort(contents, new Comparator<RentContentInfo>() {
                        public int compare(RentContentInfo v1, RentContentInfo v2)
                        {
                            Integer value1 = Integer.valueOf(v1.isSeries() == true ? 1 : 0);
                            Integer value2 = Integer.valueOf(v2.isSeries() == true ? 1 : 0);
                            // Non-series items map to 0 and series to 1, so non-series sort first.
                            // Collections.sort is stable, so order within each group stays as
                            // received. For example, [series A, film B, series C] becomes [B, A,
                            // C].
                            return value1 - value2;
                        }
                    });

                    // All contents are collected into the first section
                    List<Map<String, Object>> sortedList = new ArrayList<>();
                    for(final RentContentInfo content : contents) {
                        // Only section 0 is ever consulted, so every content after the first is
                        // appended to that section.
                        Map<String, Object> previous = sortedList.size() > 0 ? sortedList.get(0) : null;

                        if(previous != null) {
                            List<RentContentInfo> itemList = (List<RentContentInfo>) previous.get("items");
                            itemList.add(content);
                            previous.put("items", itemList);
                        } else {
                            Map<String, Object> section = new HashMap<>();
                            // The section's series flag comes from the first content after
                            // sorting, so it is false whenever any non-series content exists. The
                            // header comes from the response's "Title".
                            section.put("isSeries", content.isSeries());
                            section.put("header", serviceResult.getString("Title"));
                            List<RentContentInfo> itemList = new ArrayList<>();
                            itemList.add(content);
                            section.put("items", itemList);
                            sortedList.add(section);
                        }
                    }

                    // When the response has no contents, the loop adds nothing and the adapter
                    // gets an empty section list.
                    items = sortedList;
                    showContents();
                } catch (JSONException e) {
                    PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dialog.show();
                }
            }
        });
    }

    /**
     * The adapter is built once per view from the list present at that moment. Later calls only
     * notify it of changes.
     */
    private void showContents()
    {
        if(adapter == null) {
            adapter = new RentContentAdapter(items);
            adapter.setListener(new ContentClickListener<RentContentInfo>() {
                @Override public void onItemClick(View sender, int section, int position, RentContentInfo item) {
                    Bundle args = new Bundle();
                    // The detail screen gets the content's VOD id, a false replay flag and the
                    // content's series flag.
                    args.putString("tr.ixvoza.appVOD_ID", item.getVodId());
                    args.putBoolean("tr.ixvoza.appIS_REPLAY_SCREEN", false);
                    args.putBoolean("tr.ixvoza.appIS_SERIES", item.isSeries());
                    navigateTo(VodContentDetailFragment.class, args);
                }

                @Override public void onContentClick(View sender, int row, int column, RentContentInfo item, LandingContentCategoryInfo.ContentType contentType) {}
            });

            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
