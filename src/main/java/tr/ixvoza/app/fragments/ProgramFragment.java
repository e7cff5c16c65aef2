/*
 * Shows one broadcast program's details, its channel and a list of recommended programs, and lets
 * the user favorite the channel, set a reminder, play the program or share it. onCreateView binds
 * the views and reads the channel and program id from the arguments. Each onResume configures the
 * list and calls loadProgram, whose response fills epgDetail, recommendations and channelInfo.
 * showProgram then renders them, and updateRecommendations attaches or refreshes the adapter. The
 * remind area has three modes chosen from the start time: play when the program began within the
 * last 24 hours, remind when it starts at or after now, and hidden otherwise. remindTapped repeats
 * the same test to pick its action.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.ShareActivity;
import tr.ixvoza.app.adapters.VodafoneTVAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.helpers.blur.BlurAndLaunchTask;
import tr.ixvoza.app.infos.BaseInfo;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.EpgDetailInfo;
import tr.ixvoza.app.infos.RecommendedProgramInfo;
import tr.ixvoza.app.infos.SubscriberReminderInfo;

public class ProgramFragment extends ChannelPlaybackFragment {
    @BindView(R.id.image_view_program_image)
    AppCompatImageView imageViewImage;
    @BindView(R.id.image_view_program_tv_logo)
    AppCompatImageView imageViewTVLogo;
    @BindView(R.id.text_view_program_tv_name)
    VodafoneTVTextView textViewTVName;
    @BindView(R.id.text_view_program_title)
    VodafoneTVTextView textViewTitle;
    @BindView(R.id.text_view_program_time)
    VodafoneTVTextView textViewTime;
    @BindView(R.id.text_view_program_detail)
    VodafoneTVTextView textViewDetail;
    @BindView(R.id.text_view_program_favorite)
    VodafoneTVTextView textViewFavorite;
    @BindView(R.id.image_view_program_favorite)
    AppCompatImageView imageViewFavorite;
    @BindView(R.id.text_view_program_remind)
    VodafoneTVTextView textViewRemind;
    @BindView(R.id.image_view_program_remind)
    AppCompatImageView imageViewRemind;
    /**
     * Channel of the shown program, first taken from the arguments and then replaced by the
     * session channel whose name matches the loaded program's channel title. When neither supplies
     * one it stays null: the logo, name and favorite controls are left as they are, and
     * favoriteTapped does nothing.
     */
    private ChannelInfo channelInfo;
    /**
     * Sent as ProgramId in both the detail request and the reminder request. It is set from the
     * arguments and overwritten when a recommendation is tapped.
     */
    private String programId;
    /**
     * Program detail from the last successful load. While it is null, showProgram skips everything
     * except updateRecommendations.
     */
    private EpgDetailInfo epgDetail;
    private List<RecommendedProgramInfo> recommendations;
    /**
     * Null means the next updateRecommendations call builds a new adapter over the current
     * recommendations list; any other value is only notified of a change.
     */
    private VodafoneTVAdapter adapter;
    @BindView(R.id.recycler_view_program)
    RecyclerView recyclerView;
    @BindView(R.id.nested_scroll_view_program)
    NestedScrollView nestedScrollView;
    @BindView(R.id.linear_layout_program_remind)
    LinearLayout linearLayoutRemind;
    /**
     * Kept so that onPause can cancel a scroll reset that has not run yet.
     */
    private Runnable scrollResetTask;

    /**
     * Runs on every onResume, so the program is requested again each time the fragment returns to
     * the foreground. The detail text scrolls inside its own view through ScrollingMovementMethod.
     */
    private void setupViews() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        ViewUtils.applyDefaultFont(textViewTitle, textViewTime, textViewFavorite);
        textViewDetail.setMovementMethod(new ScrollingMovementMethod());
        loadProgram();
    }

    private void showProgram() {
        // The request callback can arrive after the fragment has left its activity. Without an
        // activity there is no context for images or drawables, so nothing is drawn.
        if (getActivity() == null) {
            return;
        }
        if (epgDetail != null) {
            // Posted 100 ms later so the scroll view returns to the top after the new content is
            // laid out, for example when a recommendation tap loads another program into an
            // already scrolled view.
            scrollResetTask = new Runnable() {
                @Override
                public void run() {nestedScrollView.scrollTo(0, 0);}
            };
            nestedScrollView.postDelayed(scrollResetTask, 100);

            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(epgDetail.getThumbnail());
            imageLoader.load(imageViewImage);

            // The favorite label and icon both follow channelInfo.isFavorite(), the same choice
            // favoriteTapped makes after the server answers.
            if (channelInfo != null) {
                ImageLoader logoLoader = ImageLoader.forContext(getActivity());
                logoLoader.setUrl(channelInfo.getLogoUrl());
                logoLoader.load(imageViewTVLogo);
                textViewFavorite.setText(Translator.translate(channelInfo.isFavorite() ? "Favorilerimden Çıkar" : "Favorilere Ekle"));
                textViewTVName.setText(channelInfo.getChannelName());
                imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(getActivity(), channelInfo.isFavorite() ? R.drawable.icon_program_remove_from_favorite : R.drawable.icon_program_add_to_favorite));
            }

            textViewTitle.setText(epgDetail.getTitle());

            try {
                // Both dates must match yyyy-MM-dd HH:mm. A mismatch throws ParseException, which
                // is reported and leaves the time, detail and remind area unchanged, although the
                // image and title above are already set.
                Date startDate = DateUtils2.parseDate(epgDetail.getStartDate(), "yyyy-MM-dd HH:mm");
                Date endDate = DateUtils2.parseDate(epgDetail.getEndDate(), "yyyy-MM-dd HH:mm");

                Date now = new Date();
                // Milliseconds since the start; 86400000 ms is 24 hours. Example: a start at 20:00
                // with now at 21:30 gives 5400000, inside the window, so play mode applies. A
                // start tomorrow gives a negative value and falls to the remind branch.
                long difference = now.getTime() - startDate.getTime();
                if (difference <= 86400000 && difference >= 0) {
                    // Play mode is offered only for recordable programs; other programs inside the
                    // window hide the area entirely. Alpha and enabled are reset because the same
                    // views may have been dimmed by an earlier reminder state.
                    if (epgDetail.getIsRecordable()) {
                        linearLayoutRemind.setVisibility(View.VISIBLE);
                        linearLayoutRemind.setAlpha(1);
                        linearLayoutRemind.setEnabled(true);
                        textViewRemind.setText(Translator.translate("İzle"));
                        imageViewRemind.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_program_play));
                    } else {
                        linearLayoutRemind.setVisibility(View.GONE);
                    }
                } else {
                    // Remind
                    if (startDate.compareTo(new Date()) != -1) {
                        boolean existingReminder = false;
                        // Looks for a saved reminder with the same program id, and the first match
                        // ends the search. A null session list counts as having no reminder.
                        if (AppSession.getInstance().getReminders() != null) {
                            for (SubscriberReminderInfo reminder : AppSession.getInstance().getReminders()) {
                                if (reminder.getProgramId().equals(epgDetail.getProgramId())) {
                                    existingReminder = true;
                                    break;
                                }
                            }
                        }

                        linearLayoutRemind.setVisibility(View.VISIBLE);
                        textViewRemind.setText(Translator.translate("Hatırlat"));
                        imageViewRemind.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_program_reminder));
                        // An existing reminder shows the area at half opacity and disabled so it
                        // cannot be added twice. remindTapped dims it the same way after a
                        // successful add.
                        linearLayoutRemind.setAlpha(existingReminder ? 0.5f : 1);
                        linearLayoutRemind.setEnabled(!existingReminder);
                    } else { // started more than a day ago
                        // INVISIBLE rather than GONE keeps the area's space in the layout while
                        // its label and icon are cleared.
                        linearLayoutRemind.setVisibility(View.INVISIBLE);
                        textViewRemind.setText("");
                        imageViewRemind.setImageResource(0);
                    }
                }

                // Shows the day text formatted with the tr locale, then the start and end clock
                // times, then the minute count. For example, a program from 20:00 to 21:30 shows
                // 20:00 - 21:30 after the day text.
                textViewTime.setText(String.format("%s - %s - %s (%ddk)", DateUtils2.formatDateWithLocale(startDate, "d MMMM EEEE", "tr"), DateUtils2.formatDate(startDate, "HH:mm"), DateUtils2.formatDate(endDate, "HH:mm"), DateUtils2.minutesBetween(startDate, endDate)));
                textViewDetail.setText(epgDetail.getProgramDescription());
            } catch (ParseException e) {
                CrashHandler.reportException(e);
            }
        }

        // Called even when epgDetail is null, so the list is attached or refreshed on every
        // render.
        updateRecommendations();
    }

    private void loadProgram() {
        // Each start of the loading indicator is matched by a stop in both callbacks.
        startLoadingIndicator();
        // Requests the detail for the current programId with DeviceType 1. The map's initializer
        // runs when this call is made, so it captures the programId value at that moment.
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.PROGRAM_DETAIL, new HashMap<String, Object>() {{
            put("ProgramId", programId);
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                stopLoadingIndicator();

                // An error popup is shown only while an activity exists to host the dialog.
                if (getActivity() != null) {
                    PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                    popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorMessage);
                    popup.show();
                }
            }

            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();

                try {
                    JSONObject responseObject = (JSONObject) response;
                    // EpgData and RecommendatedPrograms are read as text from the response and
                    // parsed with Gson. A missing key throws JSONException, which shows an error
                    // popup.
                    epgDetail = new Gson().fromJson(responseObject.getString("EpgData"), new TypeToken<EpgDetailInfo>() {}.getType());

                    recommendations = new Gson().fromJson(responseObject.getString("RecommendatedPrograms"), new TypeToken<List<RecommendedProgramInfo>>() {}.getType());
                    // Cleared so that updateRecommendations builds a new adapter for this list
                    // instead of notifying one that still holds the previous list.
                    adapter = null;

                    // Matches the channel by name against the program's channel title, and the
                    // first match wins. With no match, channelInfo keeps its earlier value,
                    // possibly the one from the arguments.
                    for (ChannelInfo ci : AppSession.getInstance().getChannels()) {
                        if (ci.getChannelName().equals(epgDetail.getChannelTitle())) {
                            channelInfo = ci;
                            break;
                        }
                    }

                    showProgram();
                } catch (JSONException e) {
                    PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                    popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    popup.show();
                }
            }
        });
    }

    /**
     * The adapter is created for each newly loaded list, and other calls just notify it. A tapped recommendation
     * replaces programId and reloads this same fragment.
     */
    private void updateRecommendations() {
        if (adapter == null) {
            adapter = new VodafoneTVAdapter(recommendations);
            adapter.setOnItemClickListener(new ItemSelectListener<BaseInfo>() {
                @Override
                public void onItemSelect(View itemView, int index, BaseInfo item) {
                    // The adapter is built from recommendations, so the selected item is cast back
                    // to read its program id.
                    RecommendedProgramInfo info = (RecommendedProgramInfo) item;
                    programId = info.getProgramId();
                    loadProgram();
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.linear_layout_program_favorite)
    public void favoriteTapped() {
        // Without a channel there is no channel id to send, so the tap is ignored.
        if (channelInfo == null) {
            return;
        }
        startLoadingIndicator();
        // Sends Msisdn from the session together with the channel id. The new state is read from
        // IsFavorite in the response rather than by flipping the local flag, so the label and icon
        // match what the server returns.
        ApiRequester.getInstance(getActivity()).submitRequest(ApiEndpoints.TOGGLE_FAVORITE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("ChannelId", channelInfo.getChannelId());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                stopLoadingIndicator();
                PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorMessage);
                popup.show();
            }

            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();

                try {
                    JSONObject responseObject = (JSONObject) response;
                    channelInfo.setFavorite(responseObject.getBoolean("IsFavorite"));
                    imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(getActivity(), channelInfo.isFavorite() ? R.drawable.icon_program_remove_from_favorite : R.drawable.icon_program_add_to_favorite));
                    textViewFavorite.setText(Translator.translate(channelInfo.isFavorite() ? "Favorilerimden Çıkar" : "Favorilere Ekle"));
                } catch (JSONException e) {
                    PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                    popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    popup.show();
                }
            }
        });
    }

    @OnClick(R.id.linear_layout_program_remind)
    public void remindTapped() {
        try {
            // Repeats showProgram's parsing and 24-hour test at tap time, so a program that has
            // crossed a boundary since it was rendered takes the new mode.
            Date startDate = DateUtils2.parseDate(epgDetail.getStartDate(), "yyyy-MM-dd HH:mm");
            Date endDate = DateUtils2.parseDate(epgDetail.getEndDate(), "yyyy-MM-dd HH:mm");

            Date now = new Date();
            long difference = now.getTime() - startDate.getTime();
            if (difference <= 86400000 && difference >= 0) {
                // Play
                startLoadingIndicator();
                // On success, and on error code 7000, the result depends on the channel's stream
                // URL. Without one, a package upgrade alert names the channel's minimum offer;
                // with one, the channel is fetched at the program's start time. Any other error
                // code only stops the indicator.
                ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.CHANNEL_PLAY, new HashMap<String, Object>() {{
                    put("ChannelId", channelInfo.getChannelId());
                }}, new ApiRequester.ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        stopLoadingIndicator();
                        if (errorCode == 7000) {
                            if (channelInfo.getStreamUrl() == null || channelInfo.getStreamUrl().equals("")) {
                                showPackageUpgradeAlert(channelInfo.getMinOfferName());
                            } else {
                                fetchChannelAtTime("Channel/GetById", channelInfo.channelId + "", epgDetail.getStartDate());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        stopLoadingIndicator();
                        try {
                            if (channelInfo.getStreamUrl() == null || channelInfo.getStreamUrl().equals("")) {
                                showPackageUpgradeAlert(channelInfo.getMinOfferName());
                            } else {
                                JSONObject responseObject = (JSONObject) response;
                                fetchChannelAtTime("Channel/GetById", channelInfo.channelId + "", epgDetail.getStartDate());
                            }
                        } catch (Exception e) {
                            PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                            popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                            popup.show();
                        }
                    }
                });
            } else {
                // Remind
                if (startDate.compareTo(new Date()) != -1) {
                    startLoadingIndicator();
                    ApiRequester.getInstance(getActivity()).submitRequest(ApiEndpoints.ADD_REMINDER, new HashMap<String, Object>() {{
                        put("Msisdn", AppSession.getInstance().getMsisdn());
                        // Uses the field programId, which holds the id of the program last
                        // requested.
                        put("ProgramId", programId);
                    }}, new ApiRequester.ApiCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            stopLoadingIndicator();
                            PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                            popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorMessage);
                            popup.show();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            try {
                                JSONObject responseObject = (JSONObject) response;
                                // The response carries the full reminder list. It replaces the
                                // session list and is rescheduled, but only while an activity can
                                // supply an application context.
                                List<SubscriberReminderInfo> reminders = new Gson().fromJson(responseObject.getString("SubscriberReminders"), new TypeToken<List<SubscriberReminderInfo>>() {}.getType());
                                if (reminders != null) {
                                    if (getActivity() != null) {
                                        AppSession.getInstance().setReminders(reminders);
                                        AppHelper.rescheduleReminders(getActivity().getApplicationContext(), reminders);
                                    }
                                }

                                // Dims and disables the area, as showProgram does for an existing
                                // reminder.
                                linearLayoutRemind.setAlpha(0.5f);
                                linearLayoutRemind.setEnabled(false);

                                stopLoadingIndicator();

                                PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                                popup.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.success, R.string.program_reminder_success_alert);
                                popup.show();
                            } catch (JSONException e) {
                                stopLoadingIndicator();
                                PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                                popup.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                                popup.show();
                            }
                        }
                    });
                }
            }
        } catch (ParseException e) {
            // A malformed start or end date is reported, and the tap then has no effect.
            CrashHandler.reportException(e);
        }
    }

    @OnClick(R.id.linear_layout_program_share)
    public void shareTapped() {
        // Passes the channel id and the program title to ShareActivity. BlurAndLaunchTask receives
        // this intent and the main layout id.
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("tr.ixvoza.appCHANNEL_ID", channelInfo.getChannelId());
        intent.putExtra("tr.ixvoza.appCONTENT_TEXT", epgDetail.getTitle());
        new BlurAndLaunchTask(getActivity(), intent, R.id.relative_layout_main).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_program, container, false);
        // A view rebuilt on return from the back stack gets its own adapter.
        adapter = null;

        openMainPage("Program Hakkında", false);

        // Binding must happen here, before setupViews runs in onResume, because setupViews uses
        // these fields.
        ButterKnife.bind(this, v);

        // Arguments are optional. A missing program id leaves programId null for the first
        // request, and a missing channel leaves channelInfo to be found from the session by name.
        Bundle args = getArguments();
        if (args != null) {
            if (args.get("tr.ixvoza.appSELECTED_CHANNEL_INFO") != null) {
                channelInfo = Parcels.unwrap(args.getParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO"));
            }

            if (args.get("tr.ixvoza.appPROGRAM_ID") != null) {
                programId = args.getString("tr.ixvoza.appPROGRAM_ID");
            }
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending scroll reset so it does not run while the fragment is paused.
        nestedScrollView.removeCallbacks(scrollResetTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupViews starts a fresh load every time the fragment resumes.
        setupViews();
    }
}
