/*
 * Shows the channel list in a RecyclerView and sends row taps to playback, the program-flow screen
 * or a favorite toggle. On each resume, user info is fetched to get the channels, which are sorted
 * by order number and stored in the session. The EPG is loaded separately and merged in, so each
 * channel carries the event airing now. While resumed, two Handler loops keep this fresh: a
 * one-minute re-run of applyEpg and an hourly EPG reload, and onPause stops both. Playback passes
 * an adult-content check, a network-type check and a blackout request before VideoPlayerActivity
 * starts.
 */
package tr.ixvoza.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.LogoutHelper;
import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.BaseActivity;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.adapters.WatchTVAdapter;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.PopupDialogBuilder.DialogType;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.infos.AllEpgInfo;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.EpgInfo;
import tr.ixvoza.app.infos.SubscriberReminderInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;

/**
 * The channels and epgList fields are shared by the network callbacks and the two timers; either
 * can still be null when the other arrives, so each path checks before merging.
 */
public class WatchTVFragment extends ChannelPlaybackFragment {
    @BindView(R.id.recycler_view_watch_tv) RecyclerView recyclerView;

    /**
     * Sorted ascending by order number and also stored in AppSession; applyEpg changes its entries
     * in place.
     */
    private List<ChannelInfo> channels;
    private WatchTVAdapter adapter;
    private List<AllEpgInfo> epgList;
    /**
     * Each Handler is null whenever its loop is stopped; the start methods create a fresh one each
     * time.
     */
    private Handler epgHandler;
    private Runnable epgRefreshRunnable;

    private Handler channelHandler;
    private Runnable channelRefreshRunnable;

    private void openProgramFlow(int position, ChannelInfo channelInfo) {
        Bundle bundle = new Bundle();
        // Uses the same extra key as the player intent in playChannel, so both screens read the
        // channel the same way.
        bundle.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channelInfo));
        navigateTo(ProgramFlowFragment.class, bundle);
    }

    /**
     * The new favorite state comes from the server's IsFavorite value, not from flipping the local
     * flag. On error only the loading indicator is cleared, and the row keeps its old state.
     */
    private void toggleFavorite(int position, ChannelInfo channelInfo) {
        startLoadingIndicator();

        Map<String,Object> postData = new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("ChannelId", channelInfo.getChannelId());
        }};

        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.TOGGLE_FAVORITE, postData, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                stopLoadingIndicator();
            }

            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                try {
                    JSONObject jObj = (JSONObject) response;
                    boolean isFavorite = jObj.getBoolean("IsFavorite");
                    channelInfo.setFavorite(isFavorite);

                    // The list is swapped into the adapter first, then only the tapped row is
                    // redrawn.
                    refreshAdapter();

                    adapter.notifyItemChanged(position);
                } catch (JSONException e) {
                    PopupDialogBuilder dlg = new PopupDialogBuilder(getActivity(), this);
                    dlg.setupWithMessageRes(DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dlg.show();
                }
            }
        });
    }

    private void loadEpg() {
        if(getActivity() != null) {
            AppHelper.loadAllEpg(getActivity(), new AppHelper.AllEpgCallback() {
                @Override
                public void onAllEpgLoaded(List<AllEpgInfo> epgList) {
                    // Kept so a later loadChannels answer can merge it at once instead of loading
                    // it again.
                    WatchTVFragment.this.epgList = epgList;
                    applyEpg();
                }
            });

            // This is scheduled as soon as the request is sent, not when it completes. Each run
            // calls loadEpg again, which chains an hourly reload. A load started while not resumed
            // (from onCreateView, or by a channel answer after onPause) leaves it to onResume.
            if (isResumed()) startEpgRefresh();
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Runs once per created view, so reminders are re-fetched each time the screen is rebuilt,
        // not on every resume.
        loadReminders();
    }

    private void playChannel(ChannelInfo channelInfo, Object response) {
        // Called from network callbacks that can arrive after the fragment has been detached;
        // without this, getActivity would be null for the intent.
        if (!isAdded()) {
            return;
        }

        // A missing or empty stream URL means the channel isn't playable for this subscriber, so
        // an upgrade prompt naming the minimum offer is shown instead.
        if (channelInfo.getStreamUrl() == null || channelInfo.getStreamUrl().equals("")) {
            showPackageUpgradeAlert(channelInfo.getMinOfferName());
            return;
        }

        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channelInfo));

        // The response is null when the blackout request failed with code 7000, and the player
        // then starts without a blackout list.
        if (response != null) {
            try {
                JSONObject jObj = (JSONObject) response;
                // The Blackouts value is passed on as a raw string. If parsing fails, the error
                // dialog is shown and the player still starts, without this extra.
                String blackout_list = jObj.getString("Blackouts");
                intent.putExtra("tr.ixvoza.appBLACKOUT_LIST", blackout_list);
            } catch (JSONException e) {
                PopupDialogBuilder dlg = new PopupDialogBuilder(getActivity(), this);
                dlg.setupWithMessageRes(DialogType.Single, R.string.error, e.getLocalizedMessage());
                dlg.show();
            }
        }

        startActivity(intent);
    }

    /**
     * Matches each EPG channel to a loaded channel by id and marks the first event airing now as
     * current. It needs both lists, and either may still be null. The channel refresh is restarted
     * even then, so this keeps re-running every minute while resumed; a late answer after onPause
     * leaves it stopped until onResume.
     */
    private void applyEpg() {
        if(channels != null && epgList != null) {
            for (AllEpgInfo epgInfo : epgList) {
                //1-channel
                ChannelInfo info = null;
                for (ChannelInfo channelInfo : channels) {
                    // EPG channel ids are strings, so each one is parsed to int for the
                    // comparison, once per loaded channel.
                    if (channelInfo.getChannelId() == Integer.parseInt(epgInfo.getChannelId())) {
                        info = channelInfo;
                        break;
                    }
                }

                if (info != null) {
                    //2-event
                    for (EpgInfo epg : epgInfo.getEpgInfoList()) {
                        try {
                            Date startDate = DateUtils2.parseDate(epg.getStartDate(), "yyyy-MM-dd HH:mm");
                            Date endDate = DateUtils2.parseDate(epg.getEndDate(), "yyyy-MM-dd HH:mm");
                            Date now = new Date();

                            // Date.compareTo returns -1, 0 or 1, so this means start <= now <=
                            // end, with both ends included. For example, at exactly 21:00, an
                            // event from 20:00 to 21:00 still counts, and because of the break it
                            // wins over one starting at 21:00 if it is listed first.
                            if (now.compareTo(startDate) != -1 && now.compareTo(endDate) != 1) {
                                // info is already the element held in channels, so set writes the
                                // same reference back at its own index.
                                int index = channels.indexOf(info);
                                info.setCurrentEpgInfo(epg);
                                channels.set(index, info);
                                break;
                            }
                        } catch (ParseException e) {
                            CrashHandler.reportException(e);
                        }
                    }
                }
            }

            refreshAdapter();
        }

        if (isResumed()) startChannelRefresh();
    }

    private void loadChannels() {
        startLoadingIndicator();

        if(getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).fetchUserInfo(new ApiRequester.ApiCallback() {
                @Override
                public void onError(final int errorCode, String errorMessage) {
                    stopLoadingIndicator();

                    PopupDialogBuilder dlg = new PopupDialogBuilder(getActivity(), this);
                    dlg.setupWithMessageRes(DialogType.Single, R.string.error, errorMessage);
                    dlg.setDoneListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A 403 logs the user out whether the dialog is dismissed with its
                            // done button or its close button; other codes just close it.
                            if(errorCode == 403) {
                                LogoutHelper.logout((BaseActivity) getActivity());
                            }
                        }
                    });
                    dlg.setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (errorCode == 403) {
                                LogoutHelper.logout((BaseActivity) getActivity());
                            }
                        }
                    });
                    dlg.show();
                }

                @Override
                public void onSuccess(Object response) {
                    stopLoadingIndicator();
                    try {
                        JSONObject jObj = (JSONObject) response;

                        // org.json's get throws when the key is absent, so a response without
                        // IsSubscribed ends in the error dialog and no channels are set.
                        jObj.get("IsSubscribed");

                        Gson gson = new Gson();
                        String channelList = jObj.getString("Channels");
                        channels = gson.fromJson(channelList, new TypeToken<List<ChannelInfo>>() {}.getType());

                        Collections.sort(channels, new Comparator<ChannelInfo>() {
                            @Override
                            public int compare(ChannelInfo lhs, ChannelInfo rhs) {
                                // Ascending by orderNo: with orderNo 3 and 1 the result is 2, so
                                // the channel numbered 1 comes first.
                                return lhs.getOrderNo() - rhs.getOrderNo();
                            }
                        });

                        AppSession.getInstance().setChannels(channels);

                        // Refresh tv screen
                        refreshAdapter();

                        // If the EPG is already loaded, it is merged now. Otherwise loadEpg
                        // fetches it and merges it when the answer arrives.
                        if(epgList != null) {
                            applyEpg();
                        } else {
                            loadEpg();
                        }
                    } catch (JSONException e) {
                        PopupDialogBuilder dlg = new PopupDialogBuilder(getActivity(), this);
                        dlg.setupWithMessageRes(DialogType.Single, R.string.error, e.getLocalizedMessage());
                        dlg.show();
                    }
                }
            });
        }
    }

    private void loadReminders() {
        startLoadingIndicator();

        // The session number is used when set. Otherwise it is read from preferences, defaulting
        // to an empty string, and cached in the session for later requests.
        final String msisdn;
        if (AppSession.getInstance().getMsisdn() == null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
            msisdn = sharedPreferences.getString("tr.ixvoza.appMSISDN", "");
            AppSession.getInstance().setMsisdn(msisdn);
        } else {
            msisdn = AppSession.getInstance().getMsisdn();
        }

        Map<String,Object> postData = new HashMap<String, Object>() {{
            put("Msisdn", msisdn);
        }};

        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.SUBSCRIBER_REMINDERS, postData, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                stopLoadingIndicator();
            }

            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                try {
                    JSONObject jObj = (JSONObject) response;
                    Gson gson = new Gson();
                    String reminderList = jObj.getString("SubscriberReminders");
                    List<SubscriberReminderInfo> reminders = gson.fromJson(reminderList, new TypeToken<List<SubscriberReminderInfo>>() {}.getType());

                    // The reminders replace the session copy and are rescheduled only when the
                    // list parsed and the fragment is still attached.
                    if (reminders != null && getActivity() != null) {
                        AppSession.getInstance().setReminders(reminders);
                        AppHelper.rescheduleReminders(getActivity().getApplicationContext(), reminders);
                    }
                } catch (JSONException e) {} //NOP
            }
        });
    }

    private void refreshAdapter() {
        // Nothing happens until channels have loaded, so EPG results arriving first leave the list
        // empty.
        if (channels != null) {
            // The adapter and its listeners are created once per view. Later loads only swap the list.
            if (adapter == null) {
                adapter = new WatchTVAdapter(channels);
                adapter.setOnChannelClickListener(new ItemSelectListener<ChannelInfo>() {
                    @Override
                    public void onItemSelect(View view, int position, ChannelInfo item) {
                        // A row tap and the play button both go through the same adult check
                        // before playback.
                        confirmAdultAccess(item);
                    }
                });
                adapter.setOnDetailClickListener(new ItemSelectListener<ChannelInfo>() {
                    @Override
                    public void onItemSelect(View view, int position, ChannelInfo item) {
                        openProgramFlow(position, item);
                    }
                });
                adapter.setOnFavoriteClickListener(new ItemSelectListener<ChannelInfo>() {
                    @Override
                    public void onItemSelect(View view, int position, ChannelInfo item) {
                        toggleFavorite(position, item);
                    }
                });
                adapter.setOnPlayClickListener(new ItemSelectListener<ChannelInfo>() {
                    @Override
                    public void onItemSelect(View view, int position, ChannelInfo item) {
                        confirmAdultAccess(item);
                    }
                });

                recyclerView.setAdapter(adapter);
            } else {
                adapter.setChannels(channels);
            }
        }
    }

    private void startEpgRefresh() {
        // Clearing any pending run first keeps at most one EPG reload queued.
        stopEpgRefresh();

        // A no-argument Handler binds to the calling thread's Looper, so the reload runs on that
        // thread.
        epgHandler = new Handler();
        epgRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadEpg();
            }
        };
        // 3,600,000 ms is one hour. The post fires once, and the loadEpg it calls arms the next
        // one, but only while resumed.
        epgHandler.postDelayed(epgRefreshRunnable, 3600000L);
    }

    private void startChannelRefresh() {
        // Clearing any pending run first keeps at most one EPG merge queued, even when applyEpg
        // restarts this from inside its own run.
        stopChannelRefresh();

        channelHandler = new Handler();
        channelRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                applyEpg();
            }
        };
        // 60,000 ms is one minute. The post fires once, and applyEpg re-arms it while resumed, so
        // the current event advances at minute steps.
        channelHandler.postDelayed(channelRefreshRunnable, 60000L);
    }

    private void stopEpgRefresh() {
        if(epgHandler != null) {
            // Removing the callback and nulling the handler makes repeated stops harmless, as when
            // onPause follows an already stopped loop.
            epgHandler.removeCallbacks(epgRefreshRunnable);
        }
        epgHandler = null;
    }

    private void stopChannelRefresh() {
        if(channelHandler != null) {
            channelHandler.removeCallbacks(channelRefreshRunnable);
        }
        channelHandler = null;
    }

    private void confirmAdultAccess(ChannelInfo channel) {
        // Adult channels need an explicit yes in a two-button dialog. Yes starts the playback
        // checks before dismissing; no only dismisses.
        if(channel.isAdult()) {
            final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
            dialog.setupWithResources(DialogType.Multiple, R.string.warning, R.string.watch_tv_age_alert);
            dialog.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnectionAndPlay(channel);
                    dialog.dismissAndReport();
                }
            });
            dialog.setNoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAndReport();
                }
            });
            dialog.show();
        } else {
            checkConnectionAndPlay(channel);
        }
    }

    private void checkConnectionAndPlay(ChannelInfo channel) {
        Context context = getActivity();
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        // Playback is refused only when an active or connecting network is of a type the channel
        // disallows. With no active network, or a type that is neither mobile nor Wi-Fi, it goes
        // on to the blackout request.
        if (!channel.is3g() && networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            PopupDialogBuilder dlg = new PopupDialogBuilder(getActivity(), this);
            dlg.setupWithResources(DialogType.Single, R.string.warning, R.string.watch_tv_mobile_alert);
            dlg.show();
        } else if (!channel.isWifi() && networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            PopupDialogBuilder dlg = new PopupDialogBuilder(getActivity(), this);
            dlg.setupWithResources(DialogType.Single, R.string.warning, R.string.watch_tv_wifi_alert);
            dlg.show();
        } else {
            requestStreamAndPlay(channel);
        }
    }

    private void requestStreamAndPlay(ChannelInfo channel) {
        startLoadingIndicator();

        Map<String,Object> postData = new HashMap<String, Object>() {{
            put("ChannelId", channel.getChannelId());
        }};

        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.CHANNEL_BLACKOUTS, postData, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                stopLoadingIndicator();

                // Code 7000 still plays the channel, with no blackout list. Any other error only
                // clears the indicator and nothing opens.
                if(errorCode == 7000) {
                    playChannel(channel, null);
                }
            }

            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                playChannel(channel, response);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_tv, container, false);
        // A view rebuilt on return from the back stack gets its own adapter.
        adapter = null;

        openMainPageWithOptions("TV İzle", false, true, false);

        // Bind butterknife
        ButterKnife.bind(this, view);

        setupRecyclerView();

        // Load Epg
        loadEpg();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both loops stop while paused, and both restart on resume.
        stopEpgRefresh();
        stopChannelRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Channels are fetched on every resume, so returning to the screen picks up subscription
        // changes. The merge and the minute timer follow when the answer arrives.
        loadChannels();

        // Both loops start right away; applyEpg restarts the minute loop again after each merge.
        startChannelRefresh();
        startEpgRefresh();
    }
}
