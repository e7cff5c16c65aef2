/*
 * Tablet channel list for the TV guide: it builds the channel adapter over the base class's
 * current model and forwards taps and spinner changes to the hosting TvGuideActivity, so that the
 * programs pane follows. A short tap highlights a channel and asks the activity to show that
 * channel's programs. A long tap instead records the position and starts the action items. After
 * channels load, one automatic tap selects either the channel named through
 * setChannelNameForPrograms or the first row. A date change also re-filters the model when the
 * chosen day crosses between the past and today-or-later.
 */
package app.norvator.tv.online.fragments.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.adapters.tablet.ChannelsAdapter;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.fragments.AbstractChannelsFragment;

import java.util.Calendar;
import java.util.Date;

public class ChannelsFragment extends AbstractChannelsFragment {

	/**
	 * True while the chosen date lies before today. checkIfRestartLoader compares against it, so
	 * filterModel runs only when the date crosses that boundary and not on every date change.
	 */
	private boolean areLoadedReplayChannels = false;

	/**
	 * Makes the automatic selection in onChannelsLoaded happen once per fragment instance, so
	 * later loads do not click a row again.
	 */
	private boolean mAlreadyPerformedClick = false;
	/**
	 * Channel to preselect after loading; null means the first row is selected.
	 */
	private String mChannelNameForPrograms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mChannelsAdapter = new ChannelsAdapter(getActivity(), mCurrentChannelsModel);
		mChannelsList.setAdapter(mChannelsAdapter);
		return view;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChannelsAdapter.setSelectedPosition(position);
				mChannelsAdapter.notifyDataSetChanged();
				if (getActivity() instanceof TvGuideActivity) {
					final TvGuideActivity activity = (TvGuideActivity) getActivity();
					// The name is read from the current model at the tapped position, so the model
					// and the adapter rows must stay in the same order.
					activity.updateProgramsFragment(mCurrentChannelsModel.get(position).getName());
				}
			}
		});
		mChannelsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long tap does not update the programs pane. It marks the channel for the
				// action items and flags the base class to refresh the adapter.
				mShouldNotifyChannelAdapter = true;
				mSelectedChannel = position;
				mChannelsAdapter.setSelectedPosition(position);
				mChannelsAdapter.notifyDataSetChanged();
				initActionItems();
				return true;
			}
		});
	}

	@Override
	protected void onSpinnerDateItemSelected(Date date) {
		if (getActivity() instanceof TvGuideActivity) {
			final TvGuideActivity activity = (TvGuideActivity) getActivity();
			// The program window runs from the day's start time computed by Utils to the end of
			// that same day. The loader check runs after the activity has been updated.
			final Long startTime = Utils.getStartTimeForProgramList(date.getTime(), getActivity());
			final Long endTime = ProgramUtils.getEndOfDayTime(startTime);
			activity.updateProgramsFragment(startTime, endTime);
			checkIfRestartLoader(date);
		}
	}

	/**
	 * Filters again when being before today by year and day of year differs from whether past-day
	 * channels are loaded. Example: yesterday sets the flag to true and filters; tomorrow then
	 * flips it back to false and filters again.
	 */
	private void checkIfRestartLoader(final Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar today = Calendar.getInstance();
		if ((c.get(Calendar.YEAR) < today.get(Calendar.YEAR)
				|| (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& c.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR))
				) != areLoadedReplayChannels){
			// if we went to past, we will change loaded channels, or if we came from the past and we were changing future dates, we will need to update channels as well
			areLoadedReplayChannels = !areLoadedReplayChannels;
			filterModel();
		}
	}

	@Override protected void onSpinnerChannelItemSelected(String data) {
		filterModel();
	}

	@Override protected void onSpinnerTimeItemSelected(String data) {
		// filterModel runs whatever the host is; only the scroll flag depends on the host being
		// TvGuideActivity.
		filterModel();

		if(getActivity() instanceof TvGuideActivity){
			TvGuideActivity activity = (TvGuideActivity) getActivity();

			// scroll to tonight only if 'tonight' is selected
			if (data.equals(getString(R.string.tonight))){
				activity.setScrollToTonight(true);
			} else {
				// otherwise do not scroll
				activity.setScrollToTonight(false);
			}
		}
	}

	public void setChannelNameForPrograms(String channelName) {
		mChannelNameForPrograms = channelName;
	}

	@Override protected void prepareActionMode(Menu menu) {
		menu.findItem(R.id.menu_rec).setVisible(false);
	}

	@Override
	protected void onChannelsLoaded() {
		if (!mAlreadyPerformedClick) {
			if (mCurrentChannelsModel.size() > 0 && mChannelNameForPrograms != null) {
				// An unknown name gives a negative position, which falls back to the first row.
				// Example: with three channels and no match, row 0 is clicked and scrolled into
				// view.
				int position = mChannelsAdapter.getPositionForChannel(mChannelNameForPrograms);
				if (position < 0) {
					position = 0;
				}
				mChannelsList.performItemClick(mChannelsList, position, 0);
				mChannelsList.setSelection(position);
				mAlreadyPerformedClick = true;
			} else if (mCurrentChannelsModel.size() > 0) {
				mChannelsList.performItemClick(mChannelsList, 0, 0);
				mAlreadyPerformedClick = true;
			}
		}
	}
}
