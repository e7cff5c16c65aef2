/*
 * Shows one channel's programme list, with a horizontal strip of day filters above it and a
 * contextual action bar for a long-pressed programme. onActivityCreated builds the day strip from
 * mStartTime and wires up the list: a tap opens ProgramDetailsActivity, and a long press marks the
 * row in mProgramsAdapter and starts the action mode. mActionModeCallback reads the marked row
 * back through mProgramsAdapter.getSelectedIndex(), decides from the programme's times which menu
 * items show, and dispatches the chosen action. Picking a day re-queries the list through
 * updateProgramList and scrolls the strip. The asynchronous replay check stores its verdict in
 * isReplay, which the watch-on-TV action reads later.
 */
package app.norvator.tv.online.fragments.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.ds.listeners.ReplayCompleteListener;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.ReminderManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.ds.statistics.ShareDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.AbstractProgramsListFragment;
import app.norvator.tv.online.misc.DevicesManagement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ProgramsFragment extends AbstractProgramsListFragment {

    protected ShareActionProvider mShareActionProvider;
    private ActionMode mActionMode;
    /**
     * Passed unchanged to RecordingsManager.onRecButtonClicked; nothing in this class sets it, so
     * it stays false.
     */
    private boolean mIsRecordingSelected = false;
    /**
     * Day view whose day of month matches the start time given to initDatesViews; autoSmoothScroll
     * scrolls to it, and it stays null if no generated day matches.
     */
    private View selectedView = null;
    private List<View> mFilterViews;
    private int selectedPosintion;

    /**
     * Last replay verdict computed by the action mode's replay check; it stays false until that
     * asynchronous check answers, and the watch-on-TV action branches on it.
     */
    private boolean isReplay = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // super fills mRootView, which must happen before the date scroll view can be looked up
        // and made visible.
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView.findViewById(R.id.dateScrollView).setVisibility(View.VISIBLE);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The strip needs a reference day; without mStartTime no strip is built and selectedView
        // stays null.
        if (mStartTime != null) {
            initDatesViews(mStartTime);
        }

        mProgramsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The action mode callback finds the programme through the adapter's selected
                // index, so that index must be set before initActionItems starts the mode.
                mSelectedProgram = position;
                mProgramsAdapter.setSelectedIndex(position);
                mProgramsAdapter.notifyDataSetChanged();
                initActionItems();
                // mSelectedProgram is null again by the time the mode closes, so
                // onDestroyActionMode hands null back to the adapter as the selection.
                mSelectedProgram = null;
                return true;
            }
        });

        mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mProgramsModel directly; only the locId and the channel
                // name travel to the details screen.
                final Program pr = mProgramsModel.get(position);
                if (pr != null) {
                    Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
                    i.putExtra("locId", pr.getLocId());
                    i.putExtra("channelName", mChannel.getName());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Builds one tappable view per day into dateLayout and highlights the one whose day of month
     * matches startTime. For example, with REPLAY_DAYS of 7 the loop runs 21 times, from today
     * minus 7 through today plus 13. Each view's tag holds its Date, so the click handler can
     * rebuild that day's time range.
     */
    private void initDatesViews(long startTime) {
        mFilterViews = new LinkedList<>();
        // Day names and dates are formatted in the language returned by getProfferedLangs, not in
        // the device locale.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", new Locale(EpgAqDataAccess.getProfferedLangs(getActivity())));
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM", new Locale(EpgAqDataAccess.getProfferedLangs(getActivity())));
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.dateLayout);

        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        // c moves forward one day per iteration; starting REPLAY_DAYS back puts the past replay
        // days first in the strip.
        c.add(Calendar.DATE, -REPLAY_DAYS);

        for (int i = 0; i < REPLAY_DAYS + 14; i++) {

            final View filterView = View.inflate(getActivity(), R.layout.program_date_filter_layout, null);
            mFilterViews.add(filterView);
            filterView.setTag(c.getTime());

            TextView dayText = (TextView) filterView.findViewById(R.id.textDayOfWeek);
            TextView dateText = (TextView) filterView.findViewById(R.id.textDate);

            // Only the day of month is compared, so the label reads today for the entry whose day
            // number equals the current one.
            if (c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                dayText.setText(getString(R.string.today));
            } else {
                dayText.setText(dayFormat.format(c.getTime()));
            }
            dateText.setText(mDateFormat.format(c.getTime()));

            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(startTime);

            if (c.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH)) {
                ((TextView) filterView.findViewById(R.id.textDayOfWeek)).setAlpha(1f);
                ((TextView) filterView.findViewById(R.id.textDate)).setAlpha(1f);
                selectedView = filterView;
                selectedPosintion = i;
            }
            // getTime() returns a new Date, so advancing c does not change the tag already set on
            // this view.
            c.add(Calendar.DATE, 1);
            container.addView(filterView);

            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dim every day, then restore the tapped one, so exactly one day looks
                    // selected.
                    for (int i1 = 0; i1 < mFilterViews.size(); i1++) {
                        ((TextView) mFilterViews.get(i1).findViewById(R.id.textDayOfWeek)).setAlpha(0.5f);
                        ((TextView) mFilterViews.get(i1).findViewById(R.id.textDate)).setAlpha(0.5f);
                    }
                    ((TextView) v.findViewById(R.id.textDayOfWeek)).setAlpha(1f);
                    ((TextView) v.findViewById(R.id.textDate)).setAlpha(1f);
                    // Utils turns the tag's date into the list's start time, and ProgramUtils
                    // gives the end of that day, so the list covers a single day.
                    long startTime = Utils.getStartTimeForProgramList(((Date) v.getTag()).getTime(), getActivity());
                    long endTime = ProgramUtils.getEndOfDayTime(startTime);
                    updateProgramList(startTime, endTime);

                    final HorizontalScrollView hsv = (HorizontalScrollView) mRootView.findViewById(R.id.dateScrollView);
                    // Left minus half the width plus a quarter of the width equals left minus a
                    // quarter of the width. With an 800 px strip and a view at x 2000, it scrolls
                    // to 1800, leaving the view a quarter of the way in from the left edge.
                    int scrollTo = (v.getLeft() - hsv.getWidth() / 2) + hsv.getWidth() / 4;
                    hsv.smoothScrollTo(scrollTo, 0);
                }
            });

        }
        // Brings the preselected day into view once the strip has been laid out.
        autoSmoothScroll();
    }

    /**
     * Scrolls the strip to selectedView with the same quarter-width offset a tap uses. The 100 ms
     * post delay lets the newly added views be laid out first, since getLeft and getWidth read
     * zero before layout. Nothing happens when no day was preselected.
     */
    public void autoSmoothScroll() {

        final HorizontalScrollView hsv = (HorizontalScrollView) mRootView.findViewById(R.id.dateScrollView);
        hsv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedView != null) {
                    int scrollTo = (selectedView.getLeft() - hsv.getWidth() / 2) + hsv.getWidth() / 4;
                    hsv.smoothScrollTo(scrollTo, 0);
                }
            }
        }, (100));

    }

    private void initActionItems() {
        Activity activity = getActivity();
        if (activity != null) {
            // Starting the mode calls onCreateActionMode, which builds the menu for the row
            // already marked in the adapter.
            mActionMode = ((AppCompatActivity) activity).startSupportActionMode(mActionModeCallback);
            activity.invalidateOptionsMenu();
        }
    }

    private Integer mSelectedProgram;

    /**
     * Every callback looks up the long-pressed programme through
     * mProgramsAdapter.getSelectedIndex() rather than keeping a Program reference.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu_program, menu);

            final Program pr = mProgramsModel.get(mProgramsAdapter.getSelectedIndex());

            final long now = System.currentTimeMillis();

            final long startTime = pr.getStartTime();
            final long endTime = pr.getEndTime();
            final long stationId = mChannel.getStationId();
            final String programId = pr.getProgramId();
            final String programData_locId = pr.getLocId();

            // Replay starts hidden and is shown only when the asynchronous offer check answers
            // positively; on error or no answer it stays hidden.
            menu.findItem(R.id.menu_replay).setVisible(false);
            ReplayManager.checkForReplayOffer(getActivity(), stationId, new ReplayCompleteListener<Integer>() {
                @Override
                public void onCompleted(List<Integer> result) {
                }

                @Override
                public void onCompleted(Integer result) {
                    // The check also stores its verdict in isReplay, so a later watch-on-TV tap
                    // sees the same answer.
                    if (isReplay(result, startTime, now, endTime, pr)) {
                        menu.findItem(R.id.menu_replay).setVisible(true);
                    } else {
                        menu.findItem(R.id.menu_replay).setVisible(false);
                    }
                }

                @Override
                public void onError(Object o) {

                }
            });

            //hide reminder if: 1.program is playing 2.program is finished
            if (startTime < now && endTime > now || endTime < now) {
                menu.findItem(R.id.menu_reminder).setVisible(false);
            }

            // hide reminder if: program is finished
            if (endTime < now) {
                menu.findItem(R.id.menu_reminder).setVisible(false);
            }

            // hide watch on tv
            menu.findItem(R.id.menu_watch_on_tv).setVisible(false);
            // hide play if: 1.program not started 2.program is finished
            if (endTime < now || startTime > now) {
                menu.findItem(R.id.menu_play).setVisible(false);
            }

            // Scans mRemindersList by locId so the reminder icon shows whether this programme
            // already has a reminder; an empty list leaves the icon off.
            boolean hasReminder = false;
            for (Reminder reminder : mRemindersList) {
                if (reminder.getProgramLocId().equals(programData_locId)) {
                    hasReminder = true;
                    break;
                }
            }

            menu.findItem(R.id.menu_reminder).setIcon(hasReminder ? R.drawable.ic_action_reminder_on : R.drawable.ic_action_reminder_off);

            //hide all recording stuff
            menu.findItem(R.id.menu_rec).setVisible(false);

            // The share provider gets a prepared intent now; when a share target is picked, it
            // publishes a statistics event with the target package, channel and title, then closes
            // the mode.
            MenuItem item = menu.findItem(R.id.menu_share);
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

            ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

                    StatisticsManager.getInstance(getActivity()).publishEvent(
                            new ShareDictionary(intent.getComponent().getPackageName(), mChannel.getName(), pr.getTitle()));

                    mActionMode.finish();
                    return true;
                }
            };

            mShareActionProvider.setShareIntent(
                    ProgramUtils.createShareProgramIntent(getActivity(), startTime, mChannel.getName(), pr.getTitle(),
                            programData_locId, stationId, programId));
            mShareActionProvider.setOnShareTargetSelectedListener(listener);

            return true;
        }

        // A programme is replayable only when the station offers replay (result above zero), it
        // has started and ended more than 5 seconds ago, and both the channel flags and the
        // programme flag allow it. For example, a show ending at 20:00:00 qualifies from 20:00:05
        // on.
        private boolean isReplay(Integer result, long startTime, long now, long endTime, Program pr) {
            isReplay = result > 0 && startTime < now && endTime + 5000 < now &&
                    Channel.isReplay((int) mChannel.getFlags()) && pr.isReplay(pr.getFlag());
            return isReplay;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Same lookup as in onCreateActionMode; a null programme skips every action and leaves
            // the mode open.
            Program pr = mProgramsModel.get(mProgramsAdapter.getSelectedIndex());
            if (pr != null) {
                switch (item.getItemId()) {
                    case R.id.menu_play:
                        Utils.playChannel(getActivity(), mChannel, pr, new LiveDictionary(pr.getTitle(), "channelList"));
                        mode.finish(); // Action picked, so close the CAB
                        break;
                    case R.id.menu_watch_on_tv:
                        if(isReplay){
                            // Replay-eligible programmes are sent to the TV at their start time,
                            // all others as the live station; this case relies on the finish call
                            // after the switch to close the mode.
                            DevicesManagement.WatchOnTvReplay(getActivity(), mChannel.getStationId(), pr.getStartTime());
                        } else {
                            DevicesManagement.WatchOnTvStationId(getActivity(), mChannel.getStationId());
                        }
                        break;
                    case R.id.menu_rec:
                        if (isAdded()) {
                            RecordingsManager.onRecButtonClicked(getActivity(), pr, mChannel, mRecordingsList, mIsRecordingSelected);
                        }
                        mode.finish();
                        break;
                    case R.id.menu_reminder:
                        // An existing reminder with the same locId is reused; otherwise a new one
                        // is built from the programme, after the channel name is stamped on it.
                        // Either way, ReminderManager.setReminder receives it.
                        Reminder reminder = null;
                        for (Reminder r : mRemindersList) {
                            if (r.getProgramLocId().equals(pr.getLocId())) {
                                reminder = r;
                                break;
                            }
                        }
                        if (reminder == null) {
                            reminder = new Reminder();
                            pr.setChannelName(mChannel.getName());
                            reminder.setProgram(pr);
                        }
                        ReminderManager.setReminder(getActivity(), reminder);
                        mode.finish();
                        break;
                    case R.id.menu_replay:
                        // The programme is given the station id and channel name from mChannel, so
                        // ReplayManager can act on the programme alone.
                        pr.setStationId(mChannel.getStationId());
                        pr.setChannelName(mChannel.getName());
                        ReplayManager.onReplayButtonClicked(getActivity(), pr, mChannel.getSubscribeReplay());
                        mode.finish(); // Action picked, so close the CAB
                        break;
                    default:
                        break;
                }
                // Closes the bar for any non-null programme, including the watch-on-TV and default
                // cases, which do not finish it themselves.
                mode.finish();
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the adapter's selection from mSelectedProgram and clears mActionMode, so
            // the next long press starts fresh.
            mProgramsAdapter.setSelectedIndex(mSelectedProgram);
            mProgramsAdapter.notifyDataSetChanged();
            mActionMode = null;
        }
    };
}
