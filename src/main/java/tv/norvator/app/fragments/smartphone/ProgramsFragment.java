/*
 * Shows one channel's program schedule on a phone: a horizontal strip of fourteen day entries
 * picks a one-day window, and the inherited list shows the programs the loader returns for it. A
 * long press marks a row as selected in the adapter, builds a share intent from that row and
 * starts a contextual action mode. That mode's callback reads the same selected row back from the
 * adapter's cursor to decide which actions to show. The actions play the channel, share the
 * program, or add or remove a reminder through DataDownloaderService. A plain tap opens the
 * program's details screen by its locId.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.fragments.AbstractProgramsListFragment;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.ShareDictionary;
import tv.norvator.app.statistics.StatisticsManager;

/**
 * Programs list of a channel for the smartphone layout, with a date filter
 * and a contextual action mode for the selected program.
 */

public class ProgramsFragment extends
        AbstractProgramsListFragment {

    /**
     * Row index from the last long press; it is set and then cleared within that handler, and it
     * is read back when the action mode closes.
     */
    private Integer mSelectedProgram;
    /**
     * Current action mode, or null once it has been destroyed; the share listener finishes it
     * after a share.
     */
    private ActionMode mActionMode;
    /**
     * Every date entry view in the strip, kept so a click can reset all their colors before
     * highlighting the chosen one.
     */
    private List<View> mFilterViews;

    /**
     * Share intent built on long press before the action mode starts, so onPrepareActionMode can
     * hand it to the share provider.
     */
    private Intent mIntentToShare;
    private ShareActionProvider mShareActionProvider;
    /**
     * Callback for the contextual mode; every method works on the row whose index the adapter
     * holds as selected.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu_program, menu);
            return true;

        }

        // Whether the selected row's playable column is positive; it decides whether play may be
        // shown in case 0 below.
        private boolean canPlayStream;

        @Override
        public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
            // Re-reads the row marked by the long press; the adapter's selected index is set
            // before the action mode is started, so the cursor lands on the chosen program.
            final Cursor c = mProgramsAdapter.getCursor();
            c.moveToPosition(mProgramsAdapter.getSelectedIndex());

            long now = System.currentTimeMillis();
            long startTime = c.getLong(c.getColumnIndex("startTime"));
            long endTime = c.getLong(c.getColumnIndex("endTime"));
            canPlayStream = c.getInt(c.getColumnIndex("playable")) > 0;
            // The result of isPlayingAt picks the actions: -1 hides both reminder and play, 0
            // shows play only when the row is playable, and 1 shows only the reminder.
            switch (ProgramUtils.isPlayingAt(startTime, endTime, now)) {
                case -1:
                    menu.findItem(R.id.menu_reminder).setVisible(false);
                    menu.findItem(R.id.menu_play).setVisible(false);
                    break;
                case 0:
                    menu.findItem(R.id.menu_reminder).setVisible(false);
                    menu.findItem(R.id.menu_play).setVisible(canPlayStream);
                    break;
                case 1:
                    menu.findItem(R.id.menu_reminder).setVisible(true);
                    menu.findItem(R.id.menu_play).setVisible(false);
                    break;
            }

            // A non-null lookupId marks an existing reminder, so the icon shows it as on; the same
            // column decides add versus remove in onActionItemClicked.
            if (c.getString(c.getColumnIndex("lookupId")) != null) {
                menu.findItem(R.id.menu_reminder).setIcon(R.drawable.ic_action_reminder_on);
            } else {
                menu.findItem(R.id.menu_reminder).setIcon(R.drawable.ic_action_reminder_off);
            }

            MenuItem item = menu.findItem(R.id.menu_share);
            mShareActionProvider = (ShareActionProvider) item.getActionProvider();

            // The listener starts the chosen share target itself after SharingHelper adjusts the
            // intent, logs a share event with the target package, channel and title, and closes
            // the action mode; it reads the title from the captured cursor at click time.
            ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

                    SharingHelper.modifyIntent(getSherlockActivity(), intent);
                    getSherlockActivity().startActivity(intent);
                    String title = c.getString(c.getColumnIndex("title"));
                    StatisticsManager.getInstance(getActivity()).publishEvent(new ShareDictionary(intent.getComponent().getPackageName(),
                            mChannelName, title));
                    mActionMode.finish();
                    return true;
                }
            };
            // A null history file name means the provider keeps no share history on disk.
            mShareActionProvider.setShareHistoryFileName(null);
            mShareActionProvider.setOnShareTargetSelectedListener(listener);

            // Set only when a long press built an intent.
            if (mIntentToShare != null) {
                mShareActionProvider.setShareIntent(mIntentToShare);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            final Cursor c = mProgramsAdapter.getCursor();
            // Actions run only if the cursor can still reach the selected row; otherwise nothing
            // happens and the mode stays open.
            if (c.moveToPosition(mProgramsAdapter.getSelectedIndex())) {
                switch (item.getItemId()) {
                    case R.id.menu_play:
                        // Play targets the whole channel by id, not the selected program, and the
                        // intent is sent within the application package.
                        Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                        i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", Long.valueOf(mChannelId));
                        IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());

                        StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(c.getString(c.getColumnIndex("title")), "channelList"));
                        mode.finish();
                        break;
                    case R.id.menu_share:
                        // Sharing is handled by the share provider's own listener, so the click is
                        // only consumed here.
                        return true;

                    case R.id.menu_reminder:
                        String remindedLookId = c.getString(c.getColumnIndex("lookupId"));
                        // With no lookupId yet, the service is asked to add a reminder with the
                        // channel, title, start time and locId; otherwise it is asked to remove
                        // the reminder with that lookupId.
                        if (remindedLookId == null) {
                            Intent addReminder = new Intent(getSherlockActivity(), DataDownloaderService.class);
                            addReminder.putExtra("addReminder", true);
                            addReminder.putExtra("channelName", mChannelName);
                            addReminder.putExtra("programTitle", c.getString(c.getColumnIndex("title")));
                            addReminder.putExtra("startTime", c.getLong(c.getColumnIndex("startTime")));
                            addReminder.putExtra("locId", c.getString(c.getColumnIndex("locId")));
                            getSherlockActivity().startService(addReminder);
                        } else {
                            Intent removeReminder = new Intent(getSherlockActivity(), DataDownloaderService.class);
                            removeReminder.putExtra("removeReminder", true);
                            removeReminder.putExtra("lookupId", remindedLookId);
                            getSherlockActivity().startService(removeReminder);
                        }

                        mode.finish();
                        break;
                }
                mode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Restores the adapter's selection to mSelectedProgram, which the long-press handler
            // clears after starting the mode, and redraws the list.
            mProgramsAdapter.setSelectedIndex(mSelectedProgram);
            mProgramsAdapter.notifyDataSetChanged();
            mActionMode = null;
        }

    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The date strip is shown only in this subclass, and its highlight is taken from the
        // inherited mStartTime.
        mRootView.findViewById(R.id.dateScrollView).setVisibility(View.VISIBLE);
        initDatesViews(mStartTime);

        // Order matters here: the selected index must be in the adapter before createShareIntent
        // and the action mode callback read it back from the cursor.
        mProgramsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                mSelectedProgram = position;
                mProgramsAdapter.setSelectedIndex(position);
                mProgramsAdapter.notifyDataSetChanged();
                mIntentToShare = createShareIntent();
                initActionItems();
                mSelectedProgram = null;
                return true;
            }
        });

        mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Cursor c = mProgramsAdapter.getCursor();
                // An empty locId is sent when the row can no longer be reached.
                String locId = "";

                if (c.moveToPosition(position)) {
                    locId = c.getString(c.getColumnIndex("locId"));
                }

                Intent i = new Intent(getSherlockActivity(), ProgramDetailsActivity.class);
                i.putExtra("locId", locId);
                startActivity(i);
            }

        });

        return mRootView;
    }

    /**
     * Builds fourteen date entries starting from today and highlights the one matching startTime;
     * each click recolors all entries, loads the programs for that day and scrolls the strip.
     */
    private void initDatesViews(final long startTime) {

        mFilterViews = new LinkedList<View>();

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy");
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.dateLayout);

        // 2 week program filter
        for (int i = 0; i < 14; i++) {

            View filterView = View.inflate(getSherlockActivity(),
                    R.layout.program_date_filter_layout, null);
            mFilterViews.add(filterView);

            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            // The entry's Date tag is what the click handler turns into the day window.
            filterView.setTag(c.getTime());

            TextView dayText = (TextView) filterView.findViewById(R.id.textDayOfWeek);
            TextView dateText = (TextView) filterView.findViewById(R.id.textDate);
            if (i == 0) {
                dayText.setText(getString(R.string.today) + ", " + dayFormat.format(c.getTime()));
            } else {
                dayText.setText(dayFormat.format(c.getTime()));
            }
            dateText.setText(dateFormat.format(c.getTime()));

            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(startTime);

            // Compares only the day-of-month field of the two calendars.
            if (c.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)) {
                ((TextView) filterView.findViewById(R.id.textDayOfWeek)).setTextColor(getResources()
                        .getColor(R.color.h3_text_color));
                ((TextView) filterView.findViewById(R.id.textDate)).setTextColor(getResources()
                        .getColor(R.color.h3_text_color));
            }

            container.addView(filterView);

            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mFilterViews.size(); i++) {
                        ((TextView) mFilterViews.get(i).findViewById(R.id.textDayOfWeek))
                                .setTextColor(getResources().getColor(
                                        R.color.filter_spinners_text_color_no_selected));
                        ((TextView) mFilterViews.get(i).findViewById(R.id.textDate))
                                .setTextColor(getResources().getColor(
                                        R.color.filter_spinners_text_color_no_selected));
                    }

                    ((TextView) v.findViewById(R.id.textDayOfWeek)).setTextColor(getResources()
                            .getColor(R.color.h3_text_color));
                    ((TextView) v.findViewById(R.id.textDate)).setTextColor(getResources()
                            .getColor(R.color.h3_text_color));

                    // The window runs from Utils.getStartTimeForProgramList of the tagged date to
                    // exactly one day later, so a start of S gives an end of S + 86,400,000 ms.
                    long startTime = Utils.getStartTimeForProgramList(((Date) v.getTag()).getTime());
                    long endTime = startTime + DateUtils.DAY_IN_MILLIS;

                    updateProgramList(startTime, endTime);

                    HorizontalScrollView hsv = (HorizontalScrollView) mRootView
                            .findViewById(R.id.dateScrollView);
                    // This equals left minus a quarter of the strip width: with left 600 px and
                    // width 400 px, 600 - 200 + 100 = 500, which puts the entry's left edge 100 px
                    // from the strip's left side.
                    int scrollTo = v.getLeft() - hsv.getWidth() / 2 + hsv.getWidth() / 4;
                    hsv.scrollTo(scrollTo, 0);
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        long startTime;
        long endTime;
        // Uses the inherited window when both ends are set; otherwise it falls back to the day
        // containing now, computed the same way as a date click.
        if (mStartTime != null && mEndTime != null) {
            startTime = mStartTime;
            endTime = mEndTime;
        } else {
            startTime = Utils.getStartTimeForProgramList(new Date().getTime());
            endTime = startTime + DateUtils.DAY_IN_MILLIS;
        }

        // Selection is null, so these positional arguments are matched by the provider behind this
        // URI: channel id, then the start, then the end three times, in that order.
        String[] selectionArgs = new String[]{
                mChannelId,
                startTime + "",
                endTime + "",
                endTime + "",
                endTime + ""
        };

        CursorLoader cursorLoader = new CursorLoader(
                getSherlockActivity(),
                EpgDataAccess.CONTENT_PROGRAMS_REMINDERS_RECORDINGS_URI,
                null,
                null,
                selectionArgs,
                null);

        return cursorLoader;
    }

    private void initActionItems() {


        // Refreshes the activity's menu before the contextual mode is started over it.
        getSherlockActivity().invalidateOptionsMenu();


        // The returned mode is kept so the share listener can finish it.
        mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
    }


    /**
     * Builds the share intent from the adapter's selected row, so the selected index must already
     * be set; the station id comes from the row's channelId column, while the name comes from
     * mChannelName.
     */
    private Intent createShareIntent() {
        Cursor c = mProgramsAdapter.getCursor();
        c.moveToPosition(mProgramsAdapter.getSelectedIndex());
        String title = c.getString(c.getColumnIndex("title"));
        long startTime = c.getLong(c.getColumnIndex("startTime"));
        String locId = c.getString(c.getColumnIndex("locId"));
        long stationId = c.getLong(c.getColumnIndex("channelId"));

        return ProgramUtils.createShareProgramIntent(getActivity(),
                startTime, locId, stationId, title, mChannelName);
    }

}
