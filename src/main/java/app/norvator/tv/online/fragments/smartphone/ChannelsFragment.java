/*
 * Smartphone channel list for the TV guide. It binds a ChannelsAdapter to the channel model kept
 * by the superclass and turns row clicks into navigation to a channel's programs, a program's
 * details, live playback or replay. While resumed, it keeps a local copy of the user's recordings,
 * reloading it on resume and on every recordings-changed broadcast. When the long-press action
 * menu is prepared, that copy decides whether the selected channel's program is being recorded.
 * Every handler acts on the first entry of a channel's program list, and spinner changes and
 * finished programs all re-filter the model.
 */
package app.norvator.tv.online.fragments.smartphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.adapters.smartphone.ChannelsAdapter;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.fragments.AbstractChannelsFragment;
import app.norvator.tv.online.listeners.ProgramFinishListener;
import app.norvator.tv.online.listeners.TVGuideChannelClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ChannelsFragment extends AbstractChannelsFragment 
								implements 
								TVGuideChannelClickListener, 
								ProgramFinishListener {
	  
    private ChromecastManager mChromecastManager;
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState) {
		  // The recordings list is created fresh for each view. onRecordingsResult later clears
		  // and refills it rather than replacing it.
		  mRecordingsList = new LinkedList<Recording>();
		  
		  View view = super.onCreateView(inflater, container, savedInstanceState);
		  
		  // The adapter is built here but is only attached to the list, and given its listeners,
		  // in onActivityCreated.
		  mChannelsAdapter = new ChannelsAdapter(getActivity(), mCurrentChannelsModel);		  		

		  return view; 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mChannelsList.setAdapter(mChannelsAdapter);
		((ChannelsAdapter)mChannelsAdapter).setClickListener(this);
		((ChannelsAdapter)mChannelsAdapter).setProgramFinishListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume reloads the full recordings list, since broadcasts sent while paused are not
		// received.
		RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {
			
			@Override
			public void onCompleted(Object results) {
				
			}
			
			@Override
			public void onCompleted(List<Recording> results) {
				onRecordingsResult(results);
			}
		});
		
		// This registration pairs with the unregister in onPause, so the receiver is live only
		// between resume and pause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecordingsChangedReceiver, RecordingsManager.getFilter());
	  }

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRecordingsChangedReceiver);
	}
	
	private BroadcastReceiver mRecordingsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any recordings broadcast triggers a full reload; nothing is read from the intent
			// itself.
			RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {

				@Override
				public void onCompleted(List<Recording> results) {
					onRecordingsResult(results);
				}

				@Override
				public void onCompleted(Object results) {
					
				}
			});
		}
	};
	
	@Override
	public void onChannelClick(View view, int position) {
		final Channel ch = mCurrentChannelsModel.get(position);
		if (ch != null) {
			final Intent i = new Intent(getActivity(), ProgramsActivity.class);
			i.putExtra("channelName", ch.getName());
			// The date spinner's selected item must be a Date; its epoch milliseconds are passed
			// on.
			i.putExtra("date", ((Date) mSpinnerDate
					.getSelectedItem()).getTime());
			i.putExtra("replay", REPLAY_DAYS);
			startActivity(i);
		}

	}

	@Override
	public void onProgramClick(View view, int position) {
		final Channel ch = mCurrentChannelsModel.get(position);
		if (ch != null) {
			Program pr = null;
			// With no programs, pr stays null and the click does nothing.
			if (ch.getPrograms().size() > 0)
				pr = ch.getPrograms().get(0);
			
			if (pr != null) {
				final Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
				i.putExtra("locId", pr.getLocId());
				i.putExtra("channelName", ch.getName());
				startActivity(i);
			}
		}

	}

	@Override
	public void onStreamClick(View view, int position) {
		Log.d(getClass().getSimpleName(), "Stream clicked on position " + position);
		// Without the live TV permission the click is ignored.
		if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.WatchLiveTv)) {
			final Channel ch = mCurrentChannelsModel.get(position);
			if (ch != null) {
				// If the first program has already ended, replay has just been started instead,
				// and live playback is skipped.
				if (programIsReplay(ch))
					return;
				
				Program pr = null;
				LiveDictionary dict = null;
				// For a channel with no programs, playChannel receives null for both the program
				// and the dictionary.
				if (ch.getPrograms().size() > 0) {
					pr = ch.getPrograms().get(0);
					dict = new LiveDictionary(pr.getTitle(), "channelList");
				}
				
				Utils.playChannel(getActivity(), ch, pr, dict);
			}
		}
	}

	/**
	 * Starts the replay when the channel's current program has already ended.
	 * @param ch the channel we need to check
	 * @return true if the replay was started.
	 */
	private boolean programIsReplay(Channel ch) {
		if (ch != null && ch.getPrograms().size() > 0) {
			final Program pr = ch.getPrograms().get(0);
			final long endTime = pr.getEndTime();
			final long startTime = pr.getStartTime();
			final Calendar now = Calendar.getInstance();
			// Both times must be strictly before now. For a program from 10:00 to 11:00 checked at
			// 11:30, both are earlier, so replay starts and true is returned. At 10:30 the end
			// time is still ahead, so false is returned.
			if (startTime < now.getTimeInMillis() && endTime < now.getTimeInMillis()) {
				ReplayManager.onReplayButtonClicked(getActivity(), pr, ch.getSubscribeReplay());
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongClick(View view, int position) {
		// Stores the long-pressed row for the selection highlight and for prepareActionMode, which
		// reads mSelectedChannel, then builds the action items.
		mShouldNotifyChannelAdapter = true;
		mSelectedChannel = position;
		mChannelsAdapter.setSelectedPosition(position);
		mChannelsAdapter.notifyDataSetChanged();
		initActionItems();
	}

	@Override
	public void onProgramFinished(String locId) {
		// The finished-program callback and each spinner callback below re-filter the model in the
		// same way.
		filterModel();
	}
	
	@Override
	protected void onChannelsLoaded() {
	}

	@Override
	protected void onSpinnerDateItemSelected(Date date) {
		filterModel();
	}

	@Override
	protected void onSpinnerChannelItemSelected(String data) {
		filterModel();
	}

	@Override
	protected void onSpinnerTimeItemSelected(String data) {
		filterModel();
	}

	@Override
	protected void prepareActionMode(Menu menu) {
		final MenuItem menuRec = menu.findItem(R.id.menu_rec);
		
		// mSelectedChannel must be a valid index into the current model; onLongClick sets it. When
		// the channel has no programs, the menu item and mIsRecordingSet are left unchanged.
		final Channel ch = mCurrentChannelsModel.get(mSelectedChannel);
		if (ch.getPrograms().size() > 0) {
			final Program pr = ch.getPrograms().get(0);
			
			/**
			 * The record item is hidden. A recording matches the program when
			 * their end times differ by less than 2 seconds.
			 */
			
			menuRec.setVisible(false);
			
			mIsRecordingSet = false;
			menuRec.setIcon(R.drawable.ic_action_record_off);
			// The first matching recording sets the icon and the flag and returns. The flag is
			// reset on every pass, so it ends false when nothing matches. A program ending at
			// 21:00:00.000 matches a recording on the same station ending at 21:00:01.500, a gap
			// of 1500 ms.
			for (int i = 0; i < mRecordingsList.size(); i++) {
				final Recording rec = mRecordingsList.get(i);
				mIsRecordingSet = false;
				
				// Recording started after the program but ends together with it.
				if (pr.getStartTime() < rec.getStartTime() && ch.getStationId() == rec.getStationId() &&
						Math.abs(pr.getEndTime() - rec.getEndTime()) < 2000 &&
						rec.getDuration() >= 0) {
					menuRec.setIcon(R.drawable.ic_action_record_on);
					mIsRecordingSet = true;
					return;
				}
				else if (pr.getStartTime() == rec.getStartTime() &&
						Math.abs(pr.getEndTime() - rec.getEndTime()) < 2000 &&
						ch.getStationId() == rec.getStationId()) {
					menu.findItem(R.id.menu_rec)
						.setIcon(R.drawable.ic_action_record_on);
					mIsRecordingSet = true;
					return;
				}
			}
		}
	}

	private void onRecordingsResult(List<Recording> results) {
		// The list is cleared and refilled in place. results must not be null, or the loop throws.
		mRecordingsList.clear();
		for(Recording rec : results) {
			mRecordingsList.add(rec);
		}
		// The callback can arrive after the fragment is detached, when getActivity returns null.
		// Otherwise the options menu is invalidated so it is prepared again with the new
		// recordings.
		if (getActivity() != null) {
			  getActivity().invalidateOptionsMenu();
		}
	}
}
