/*
 * Shows the subscriber's program reminders in a list and lets the user play a reminder's channel,
 * remove a reminder, or go to a program list to add one. Creating the view binds the widgets,
 * prepares the list and fetches the reminders from the server. Each fetch or removal result is
 * stored in the session, passed to AppHelper.rescheduleReminders, and then drives
 * updateEmptyState, which either shows the empty holder or builds or refreshes the adapter. A tap
 * requests the channel stream before the player opens, and a long press asks for confirmation
 * before the removal request is sent.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.adapters.VodafoneTVAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.listeners.ItemClickListener;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.infos.BaseInfo;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.SubscriberReminderInfo;

/**
 * The fragment instance can outlive its view, so the reminders field may still hold the last
 * loaded list when a new view is created.
 */
public class RemindersFragment extends ChannelPlaybackFragment
{
    /**
     * Both views are assigned by RemindersFragment_ViewBinding during ButterKnife.bind and cleared
     * again on unbind.
     */
    @BindView(R.id.relative_layout_reminders_empty_holder) RelativeLayout relativeLayoutEmptyHolder;
    @BindView(R.id.recycler_view_reminders) RecyclerView recyclerView;
    private VodafoneTVAdapter adapter;
    /**
     * Stays null until the first successful load. loadReminders replaces it with a new list, while
     * removeReminder refills the existing list in place.
     */
    private List<SubscriberReminderInfo> reminders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_reminders, container, false);
        // A view rebuilt on return from the back stack gets its own adapter.
        adapter = null;
        openMainPage("Hat\u0131rlat\u0131c\u0131lar\u0131m", false);
        // Binding has to come before setupRecyclerView, which touches both bound views.
        ButterKnife.bind(this, view);
        setupRecyclerView();
        return view;
    }

    /**
     * Chooses between the empty holder and the list. The list is shown only when at least one
     * reminder exists, so both null and an empty list show the holder.
     */
    private void updateEmptyState()
    {
        if(reminders != null && reminders.size() > 0) {
            relativeLayoutEmptyHolder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupAdapter();
        } else {
            relativeLayoutEmptyHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView()
    {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // On a recreated view this shows any reminders kept from the previous view right away;
        // loadReminders then replaces them with fresh data.
        updateEmptyState();
        loadReminders();
    }

    private void loadReminders()
    {
        startLoadingIndicator();

        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.REMINDERS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
        }}, new ApiRequester.ApiCallback()
        {
            @Override
            public void onError(int errorCode, String error)
            {
                stopLoadingIndicator();
            }

            @Override
            public void onSuccess(Object result)
            {
                stopLoadingIndicator();

                try {
                    // The reminders arrive as a JSON array string under "SubscriberReminders",
                    // which Gson turns into the typed list.
                    JSONObject data = (JSONObject) result;
                    reminders = new Gson().fromJson(data.getString("SubscriberReminders"), new TypeToken<List<SubscriberReminderInfo>>(){}.getType());
                    // The session copy and the rescheduled alarms are updated only when parsing
                    // gave a list and the fragment is still attached, because the application
                    // context comes from the activity.
                    if(reminders != null && getActivity() != null) {
                        AppSession.getInstance().setReminders(reminders);
                        AppHelper.rescheduleReminders(getActivity().getApplicationContext(), reminders);
                    }
                    // The field now holds a new list instance, so a new adapter is built for it.
                    adapter = null;
                    updateEmptyState();
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                }
            }
        });
    }

    private void setupAdapter()
    {
        if(reminders != null) {
            // The adapter is created once per view and again after each full load, from the list instance
            // present at that moment. Other calls only notify it and never hand it a new list.
            if(adapter == null) {
                adapter = new VodafoneTVAdapter(reminders);

                adapter.setOnItemClickListener(new ItemSelectListener<BaseInfo>() {
                    @Override
                    public void onItemSelect(View sender, int position, BaseInfo itemInfo) {
                        SubscriberReminderInfo reminderInfo = (SubscriberReminderInfo) itemInfo;
                        requestStreamAndPlay(reminderInfo.getChannelInfo());
                    }
                });

                adapter.setOnItemLongClickListener(new ItemClickListener<BaseInfo>() {
                    @Override
                    public void onItemClick(View sender, int position, BaseInfo item) {
                        SubscriberReminderInfo reminderInfo = (SubscriberReminderInfo) item;
                        confirmRemoval(reminderInfo);
                    }
                });

                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void requestStreamAndPlay(ChannelInfo channel)
    {
        startLoadingIndicator();

        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.CHANNEL_STREAM, new HashMap<String, Object>() {{
            put("ChannelId", channel.getChannelId());
        }}, new ApiRequester.ApiCallback()
        {
            // Inside this callback, `this` passed to PopupDialogBuilder is the callback object,
            // not the fragment.
            @Override
            public void onError(int errorCode, String error)
            {
                stopLoadingIndicator();
                // Error code 7000 still opens the player, without a blackout list
                if (errorCode == 7000) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
                    startActivity(intent);
                } else if(getActivity() != null) {
                    PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(Object result)
            {
                stopLoadingIndicator();

                try {
                    // The check uses the stream URL already on the channel object, not the
                    // response. When that URL is null or empty, the upgrade alert names the
                    // channel's minimum offer and the player is not opened.
                    if (channel.getStreamUrl() == null || channel.getStreamUrl().equals("")) {
                        showPackageUpgradeAlert(channel.getMinOfferName());
                    } else {
                        JSONObject data = (JSONObject) result;
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
                        // The player receives the raw "Blackouts" JSON string, not a parsed list.
                        intent.putExtra("tr.ixvoza.appBLACKOUT_LIST", data.getString("Blackouts"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    if(getActivity() != null) {
                        PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                        dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog. Yes dismisses it and then sends the removal; No only dismisses it.
     */
    void confirmRemoval(final SubscriberReminderInfo reminder)
    {
        final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
        dialog.setupWithTitleRes(PopupDialogBuilder.DialogType.Multiple, "", R.string.program_reminder_removal_alert);
        dialog.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAndReport();
                removeReminder(reminder);
            }
        });

        dialog.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAndReport();
            }
        });

        dialog.show();
    }

    /**
     * Uses requestSession rather than the requestAuthenticated call used for loading. The request
     * identifies the reminder by the subscriber's number and its program id.
     */
    public void removeReminder(final SubscriberReminderInfo reminder)
    {
        startLoadingIndicator();

        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.REMOVE_REMINDER, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("ProgramId", reminder.getProgramId());
        }}, new ApiRequester.ApiCallback()
        {
            @Override public void onError(int errorCode, String errorMessage)
            {
                stopLoadingIndicator();
                // After a failed removal the whole list is fetched again, so the screen matches
                // what the server holds.
                loadReminders();
            }

            @Override
            public void onSuccess(Object result)
            {
                stopLoadingIndicator();

                JSONObject resultObject = (JSONObject) result;
                try {
                    List<SubscriberReminderInfo> remindersRaw = new Gson().fromJson(resultObject.getString("SubscriberReminders"), new TypeToken<List<SubscriberReminderInfo>>(){}.getType());
                    if(reminders == null) {
                        reminders = remindersRaw;
                    } else {
                        reminders.clear();
                        reminders.addAll(remindersRaw);
                    }

                    if(reminders != null && getActivity() != null) {
                        AppSession.getInstance().setReminders(reminders);
                        AppHelper.rescheduleReminders(getActivity().getApplicationContext(), reminders);
                    }
                    updateEmptyState();
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                }

                // This success dialog follows the try block, so it is shown even when parsing the
                // returned list threw.
                PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                dialog.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.success, R.string.program_reminder_removal_success_alert);
                dialog.show();
            }
        });
    }

    @OnClick(R.id.button_reminders_add_reminder)
    public void addReminder()
    {
        // Opens the program flow screen on the first channel in the session's channel list.
        ChannelInfo firstChannel = AppSession.getInstance().getChannels().get(0);
        Bundle args = new Bundle();
        args.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(firstChannel));
        navigateTo(ProgramFlowFragment.class, args);
    }
}
