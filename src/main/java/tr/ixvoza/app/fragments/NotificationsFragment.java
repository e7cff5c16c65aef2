/*
 * Shows the subscriber's notifications in a list, or an empty-state panel when there are none.
 * Each resume first redraws from the list already held, then requests a fresh one; the callbacks
 * store the parsed list and call updateEmptyState, which toggles the two views and, for a
 * non-empty list, creates or refreshes the adapter. Tapping an item whose target URL uses the vftv
 * scheme stores that URI as pending in the session and asks the main activity to clear its
 * fragment stack.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.adapters.NotificationsAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.infos.NotificationInfo;

public class NotificationsFragment extends ChannelPlaybackFragment {

    @BindView(R.id.relative_layout_notifications_empty_holder)
    RelativeLayout relativeLayoutEmptyHolder;

    @BindView(R.id.recycler_view_notifications)
    RecyclerView recyclerView;

    @BindView(R.id.text_view_notifications_empty)
    VodafoneTVTextView textViewNotificationsEmpty;

    /**
     * Last list parsed from a reply; null before the first reply and after error code 7000, and
     * updateEmptyState treats null like an empty list.
     */
    private List<NotificationInfo> notifications;
    private NotificationsAdapter adapter;

    /**
     * A null or zero-size list, for example a reply with an empty array, shows the panel; one or
     * more items show the list and pass it on to setupAdapter.
     */
    private void updateEmptyState() {
        if (notifications != null && notifications.size() > 0) {
            relativeLayoutEmptyHolder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupAdapter();
        } else {
            relativeLayoutEmptyHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
    }

    /**
     * Posts the session's msisdn with DeviceType 1; both callbacks stop the loading indicator
     * before doing anything else.
     */
    private void fetchNotifications() {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.GET_NOTIFICATIONS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                stopLoadingIndicator();
                // The reply can arrive after the fragment has left its activity; returning here
                // keeps the views and getActivity untouched while it is detached.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject resultJSON = (JSONObject)result;
                    // A missing Notifications key makes getString throw, so the catch shows the
                    // exception text and the views and the notification count stay unchanged; on
                    // success the main activity's count is set to zero.
                    notifications = new Gson().fromJson(resultJSON.getString("Notifications"), new TypeToken<List<NotificationInfo>>() {}.getType());
                    updateEmptyState();
                    ((MainActivity)getActivity()).setNotificationCount(0);
                } catch (JSONException error) {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                    popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error.getLocalizedMessage());
                    popupBuilder.show();
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                // Code 7000 is handled without a popup: the list is dropped and the empty panel
                // shown. Any other code shows the server message, and updateEmptyState then
                // redraws from the list already held.
                if (code == 7000) {
                    notifications = null;
                } else {
                    PopupDialogBuilder popupBuilder = new PopupDialogBuilder(getActivity(), this);
                    popupBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    popupBuilder.show();
                }
                updateEmptyState();
            }
        });
    }

    private void setupAdapter() {
        // The adapter is created and attached once per view. Later fetches hand the
        // new list to the existing adapter.
        if (adapter == null) {
            adapter = new NotificationsAdapter(notifications);
            // Only a non-null target URL is parsed; a string URI.create rejects, or one without a
            // scheme so that getScheme returns null, ends in the catch and is passed to
            // CrashHandler instead of ending the tap with an exception.
            adapter.setOnItemClickListener(new ItemSelectListener<NotificationInfo>() {
                @Override
                public void onItemSelect(View view, int position, NotificationInfo item) {
                    String targetUrl = item.getTargetUrl();
                    if (targetUrl != null) {
                        try {
                            URI uri = URI.create(targetUrl);
                            String scheme = uri.getScheme();
                            if (scheme.equals("vftv")) {
                                // The URI is stored before the stack is cleared; if the fragment
                                // is detached, the URI is still stored but the stack is left
                                // alone.
                                AppSession.getInstance().setPendingUri(uri);
                                if (isAdded()) {
                                    ((MainActivity)getActivity()).clearFragmentStack();
                                }
                            }
                        } catch (Exception error) {
                            CrashHandler.reportException(error);
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNotifications(notifications);
        }
    }

    private void setupEmptyText() {
        textViewNotificationsEmpty.setText(Translator.translate(textViewNotificationsEmpty.getText().toString()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // A view rebuilt on return from the back stack gets its own adapter.
        adapter = null;
        openMainPage("Bildirimlerim", false);
        ButterKnife.bind(this, view);
        resetPlaybackState();
        setupEmptyText();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing first keeps the previous list on screen while the new request runs; on the
        // first resume the list is null, so the empty panel shows until the reply.
        updateEmptyState();
        fetchNotifications();
    }

}
