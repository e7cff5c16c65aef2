/*
 * Shows suggested TV programs fetched from an authenticated endpoint, either as one daily list or
 * as a weekly view paged one day at a time. onCreateView reads the isWeekly argument, prepares the
 * date bar and starts loadSuggestedPrograms. Its success callback parses programList, links each
 * program to a session channel, then either fills one adapter or calls buildDateTabs.
 * buildDateTabs groups programs under seven day keys, and the arrow buttons move currentDateIndex
 * through dateKeys, calling showDate to swap in a new adapter. Tapping a program that has an id
 * opens ProgramFragment.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.SuggestedProgramsAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.EpgInfo;

public class SuggestedProgramsFragment extends ChannelPlaybackFragment {
    @BindView(R.id.date_layout)
    ConstraintLayout mDateLayout;
    @BindView(R.id.date_textView)
    VodafoneTVTextView mDateTextView;
    @BindView(R.id.left_button)
    AppCompatImageButton mLeftButton;
    @BindView(R.id.right_button)
    AppCompatImageButton mRightButton;
    @BindView(R.id.recycler_view_suggested_programs)
    RecyclerView mSuggestedProgramsRecyclerView;
    /**
     * Maps a day key in yyyy-MM-dd form to that day's programs. The insertion order is kept, so
     * iteration follows the days in sequence. Values are null until buildDateTabs fills them.
     */
    private LinkedHashMap<String, List<EpgInfo>> programsByDate = new LinkedHashMap<>();
    /**
     * Holds the same day keys in order so the arrow buttons can step by position, which the map
     * alone does not allow.
     */
    private List<String> dateKeys = new ArrayList<>();

    private SuggestedProgramsAdapter adapter;
    private boolean isWeekly;
    /**
     * Holds the full parsed response. In weekly mode it is the source that buildDateTabs splits by
     * day.
     */
    private List<EpgInfo> programList;
    /**
     * Position in dateKeys of the day on screen. It starts at 0, which matches the first day that
     * buildDateTabs passes to showDate.
     */
    private int currentDateIndex;

    private void loadSuggestedPrograms() {
        // The weekly and daily endpoints return differently shaped responses, and onSuccess
        // branches on the same flag to read them.
        String url = isWeekly ? ApiEndpoints.SUGGESTED_PROGRAMS_WEEKLY_URL : ApiEndpoints.SUGGESTED_PROGRAMS_URL;

        // Both callbacks stop the indicator first, so it does not stay on after either outcome.
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestAuthenticated(url, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                stopLoadingIndicator();
                // The callback can arrive after the fragment has detached. In that case
                // getActivity() is null and no dialog is shown.
                if (getActivity() != null) {
                    PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                try {
                    // Weekly responses are a bare JSON array. Daily responses carry the list as a
                    // JSON string under the Data key, so only the daily path can throw
                    // JSONException.
                    if (isWeekly) {
                        JSONArray JData = (JSONArray) response;
                        programList = (new Gson().fromJson(JData.toString(), new TypeToken<List<EpgInfo>>() {
                        }.getType()));
                    } else {
                        JSONObject JData = (JSONObject) response;
                        programList = (new Gson().fromJson(JData.getString("Data"), new TypeToken<List<EpgInfo>>() {
                        }.getType()));
                    }

                    // Links each program to the session channel whose numeric id, turned into a
                    // string, equals the program's channel id. If several channels match, the last
                    // one wins. If none match, the field is left as it was.
                    for (int i = 0; i < programList.size(); i++) {
                        for (ChannelInfo info : AppSession.getInstance().getChannels()) {
                            if (String.valueOf(info.getChannelId()).equals(programList.get(i).getChannelId())) {
                                programList.get(i).channelInfo = info;
                            }
                        }
                    }

                    // The layout manager is set only after a successful load, before either
                    // adapter path attaches its adapter.
                    mSuggestedProgramsRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mSuggestedProgramsRecyclerView.setLayoutManager(layoutManager);

                    if (isWeekly) {
                        buildDateTabs();
                    } else {
                        setupDailyAdapter();
                    }
                } catch (JSONException e) {
                    if (getActivity() != null) {
                        PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                        dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                        dialog.show();
                    }
                }
            }
        });
    }

    private void setupDailyAdapter() {
        // In daily mode one adapter covers the whole response, and the date bar stays unused.
        adapter = new SuggestedProgramsAdapter(programList);
        adapter.setOnItemClickListener(new ItemSelectListener<EpgInfo>() {
            @Override
            public void onItemSelect(View view, int selectedItem, EpgInfo data) {
                // Entries without a program id ignore the tap. Otherwise the channel and program
                // id are passed to ProgramFragment, and the channel is also written into this
                // fragment's own arguments bundle.
                if (data.getProgramId() != null) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(data.channelInfo));
                    extras.putString("tr.ixvoza.appPROGRAM_ID", data.getProgramId());
                    navigateTo(ProgramFragment.class, extras);

                    getArguments().putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(data.channelInfo));
                }
            }
        });
        mSuggestedProgramsRecyclerView.setAdapter(adapter);
    }

    private void buildDateTabs() {
        // With an empty response, no keys are built and no adapter is attached, so the list stays
        // empty.
        if (programList.size() <= 0) {
            return;
        }

        EpgInfo firstProgram = programList.get(0);
        try {
            // Cuts the first program's start time down to its date and parses that back, so
            // counting starts at the beginning of that day. The response order therefore decides
            // the week. For example, if the first program is on day D, the keys run from D to D+6.
            Date startDate = DateUtils2.parseDate(DateUtils2.reformatDate(firstProgram.getStartDate(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd"), "yyyy-MM-dd");

            String dateKey = DateUtils2.formatDate(startDate, "yyyy-MM-dd");
            mDateTextView.setText(dateKey);
            // For the current day, a translated label replaces the raw key.
            if (DateUtils.isToday(startDate.getTime())) {
                mDateTextView.setText(Translator.translate("TODAY"));
            }

            // Seven consecutive days starting from the first program's date
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);

            dateKey = DateUtils2.formatDate(DateUtils2.addDays(startDate, 1), "yyyy-MM-dd");
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);
            dateKey = DateUtils2.formatDate(DateUtils2.addDays(startDate, 2), "yyyy-MM-dd");
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);
            dateKey = DateUtils2.formatDate(DateUtils2.addDays(startDate, 3), "yyyy-MM-dd");
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);
            dateKey = DateUtils2.formatDate(DateUtils2.addDays(startDate, 4), "yyyy-MM-dd");
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);
            dateKey = DateUtils2.formatDate(DateUtils2.addDays(startDate, 5), "yyyy-MM-dd");
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);
            dateKey = DateUtils2.formatDate(DateUtils2.addDays(startDate, 6), "yyyy-MM-dd");
            programsByDate.put(dateKey, null);
            dateKeys.add(dateKey);

            // Replacing the value of an existing key is not a structural change to a
            // LinkedHashMap, so calling put inside this keySet loop is allowed. Each program is
            // filed by the text before the first space of its start date, so a start of day D
            // followed by a time goes under key D. A start date with no space makes substring
            // throw, and the catch below reports it.
            for (String key : programsByDate.keySet()) {
                // This local list shadows the field, so the loop reaches the full response through
                // SuggestedProgramsFragment.this.
                List<EpgInfo> programList = new ArrayList<>();
                for (EpgInfo program : SuggestedProgramsFragment.this.programList) {
                    String startDateOnly = program.getStartDate().substring(0, program.getStartDate().indexOf(" "));
                    if (startDateOnly.equals(key)) {
                        programList.add(program);
                    }
                }
                programsByDate.put(key, programList);
            }
        } catch (Exception e) {
            // Failures here are only reported, not shown to the user. Keys added before the
            // failure stay in dateKeys.
            CrashHandler.reportException(e);
        }

        // Shows the first day, which matches the initial currentDateIndex of 0.
        if (!dateKeys.isEmpty()) {
            showDate(dateKeys.get(0));
        }
    }

    private void showDate(String dateKey) {
        // Keys not in the map are ignored, and the current list stays as it is.
        if (programsByDate.containsKey(dateKey)) {
            mDateTextView.setText(dateKey);

            try {
                Date startDate = DateUtils2.parseDate(dateKey, "yyyy-MM-dd");
                if (DateUtils.isToday(startDate.getTime())) {
                    mDateTextView.setText(Translator.translate("TODAY"));
                }
            } catch (Exception e) {
                CrashHandler.reportException(e);
            }

            // Each day switch builds a fresh adapter over that day's list instead of updating the
            // old one. The tap handling matches the daily adapter.
            List<EpgInfo> programs = programsByDate.get(dateKey);
            adapter = new SuggestedProgramsAdapter(programs);
            adapter.setOnItemClickListener(new ItemSelectListener<EpgInfo>() {
                @Override
                public void onItemSelect(View view, int selectedItem, EpgInfo data) {
                    if (data.getProgramId() != null) {
                        Bundle extras = new Bundle();
                        extras.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(data.channelInfo));
                        extras.putString("tr.ixvoza.appPROGRAM_ID", data.getProgramId());
                        navigateTo(ProgramFragment.class, extras);

                        getArguments().putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(data.channelInfo));
                    }
                }
            });
            mSuggestedProgramsRecyclerView.setAdapter(adapter);
        }
    }

    @OnClick(R.id.left_button)
    public void leftTapped() {
        // Stepping left always re-enables the right button. At index 0 a tap only disables this
        // button, so it greys out on a tap made while already on the first day.
        mRightButton.setEnabled(true);
        if (currentDateIndex > 0) {
            currentDateIndex--;
            showDate(dateKeys.get(currentDateIndex));
        } else {
            mLeftButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggested_programs, container, false);
        openMainPage(Translator.translate("Önerilen Programlar"), false);
        ButterKnife.bind(this, view);

        Bundle extras = getArguments();
        if (extras != null) {
            // Reads the flag only when the key is present. Otherwise isWeekly keeps its default of
            // false, which selects daily mode.
            if (extras.get("isWeekly") != null) {
                isWeekly = extras.getBoolean("isWeekly");
            }

            // The left button starts disabled because the weekly view opens on the first day. In
            // daily mode the date bar keeps the visibility the layout gives it.
            if (isWeekly) {
                mLeftButton.setEnabled(false);
                mDateLayout.setVisibility(View.VISIBLE);
            }
        }

        new ArrayList<>(AppSession.getInstance().getChannels());
        // The request starts after ButterKnife.bind because its callbacks use the bound views.
        loadSuggestedPrograms();

        return view;
    }

    @OnClick(R.id.right_button)
    public void rightTapped() {
        mLeftButton.setEnabled(true);

        // The last index of dateKeys is the last day. Like the left button, the right one is disabled
        // only on a tap made while already there.
        if (currentDateIndex < dateKeys.size() - 1) {
            currentDateIndex++;
            showDate(dateKeys.get(currentDateIndex));
        } else {
            mRightButton.setEnabled(false);
        }
    }
}
