/*
 * Shows the details of one TV program and drives its options menu. The fragment arguments hold
 * either a loc id or a channel name with a start time. Either way the Program and its Channel are
 * fetched asynchronously through EpgAqDataAccess, and afterProgramLoaded then refreshes the view,
 * the share intent, the reminder and the recording position. While resumed, local broadcast
 * receivers re-query reminders and recordings so the menu stays current. Menu visibility is
 * recomputed from the current time, the channel flags and the recording state each time the
 * activity invalidates the options menu.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.AbstractEpisodesAdapter;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.ReminderManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.RecordingMovie;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.ds.statistics.ShareDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.misc.DevicesManagement;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements the Program listener so that it can be passed to loadEpisodes; the list callback
 * fills mRecommendedElements.
 */
public class AbstractProgramDetailsFragment extends SafeFragment implements AQueryOnCompleteListener<Program> {

	/* Protected data */
	protected Context mApplicationContext;
	protected ImageLoadHelper mImageLoadHelper;

	protected Program mProgram;
	protected Channel mChannel;

	protected String mLocId;
	protected String mChannelName;

	protected List<Program> mRecommendedElements;
	protected Map<String, Bitmap> mChannelsIcon;
	protected AbstractEpisodesAdapter mEpisodesAdapter;

	/**
	 * Holds the last loc id given to loadEpisodes; a repeated call for the same id, compared
	 * ignoring case, sends no new request.
	 */
	protected String mLastLoadEpisodesLocId = "";

	protected SimpleDateFormat mDateFormat;
	protected SimpleDateFormat mTimeFormat;

	protected View mProgressView;
	protected View mRelatedLayout;

	/**
	 * Copied onto the Program fetched by loc id, because that fetch result does not carry the
	 * expiry time from the arguments.
	 */
	protected long mProgramExpiryTime;
	/* /Protected data */

	private ChromecastManager mChromecastManager;
	protected ShareActionProvider mShareActionProvider;
	protected Reminder mReminder = null;

	/**
	 * Compared with each recording's start time in checkRecordingPosition to find the matching
	 * entry.
	 */
	private long mRecordingStartTime;
	/**
	 * Index into mRecordingsList of this program's recording, or -1 when none matched; menu_play
	 * only uses it after a bounds check.
	 */
	private int mRecordingPositionOnList;
	private List<Recording> mRecordingsList;
	private long mNpvrEndOverlap;
	private boolean mIsRecording = false;

	/**
	 * Computed in onPrepareOptionsMenu and read later by onWatchOnTvClicked, so it reflects the
	 * last time the menu was prepared.
	 */
	private boolean isReplay = false;

	private static final String TAG = "AbstractProgramDetails";

	/* Parameters of ProgramDetailsFragment */
	public static final String LOC_ID = "locId";
	/**
	 * These keys name the values that loadProgram(Bundle) reads from the arguments bundle.
	 */
	public static final String CHANNEL_NAME = "channelName";
	public static final String START_TIME = "startTime";
	public static final String IS_RECORDING = "isRecording";
	public static final String EXPIRY_TIME = "expiryTime";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApplicationContext = getActivity().getApplicationContext();
		mImageLoadHelper = new ImageLoadHelper();

		mRecommendedElements = new LinkedList<>();
		mChannelsIcon = new HashMap<>();

		// Both formatters use the device's default locale because none is given.
		mDateFormat = new SimpleDateFormat("dd MMMM yyyy");
		mTimeFormat = new SimpleDateFormat("HH:mm");

		mRecordingsList = new LinkedList<Recording>();

		mNpvrEndOverlap = SharedPreferencesHelper.getNpvrEndOverlap(getActivity());
		// A negative stored overlap is replaced with 2000.
		if (mNpvrEndOverlap < 0) {
			mNpvrEndOverlap = 2000L;
		}

		// Returns no view of its own; subclasses call this to set up the shared state and then
		// supply the layout.
		return null;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading starts here, after onCreateView has created the lists and formatters that the
		// callbacks fill.
		loadProgram();
	}


	/**
	 *  Program parameters are read from the fragment arguments
	 */
	private void loadProgram() {
		Bundle bundle = getArguments();
		loadProgram(bundle);
	}

	/**
	 *
	 * @param bundle Bundle with program details required for populating screen
	 */
	public void loadProgram(Bundle bundle) {
		String locId = bundle.getString(LOC_ID);
		String channelName = bundle.getString(CHANNEL_NAME);
		// A missing START_TIME or EXPIRY_TIME reads as 0. A channel name with start time 0 passes
		// the check below, but setProgramData then skips the channel lookup because it rejects 0.
		long startTime = bundle.getLong(START_TIME);
		boolean isRecording = bundle.getBoolean(IS_RECORDING, false);
		long expiryTime = bundle.getLong(EXPIRY_TIME);

		// The recording flags are set before loading starts so that afterProgramLoaded sees them
		// when it checks the recording position.
		setIsRecording(isRecording);
		setRecordingStartTime(startTime);

		mChannelName = channelName;

		// Without a channel name, or with a negative start time, only the loc id path can load the
		// program.
		if (channelName != null && startTime > -1) {
			setProgramData(locId, channelName, startTime, expiryTime);
		} else {
			setProgramData(locId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each receiver registered here is unregistered in onPause, so broadcasts reach the
		// fragment only while it is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRemindersChangedReceiver, EpgAqDataAccess.getReminderFilter());

		// Recordings are fetched again on every resume so that the menu reflects recordings
		// changed while the fragment was paused.
		RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {
			@Override
			public void onCompleted(List<Recording> results) {
				onRecordingsResult(results);
			}

			@Override
			public void onCompleted(Object result) {
			}
		});

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecordingsChangedReceiver, RecordingsManager.getFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRemindersChangedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRecordingsChangedReceiver);
	}

	/**
	 * Any reminder change triggers a fresh reminder query, which updates mReminder and the menu
	 * icon.
	 */
	private BroadcastReceiver mRemindersChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkProgramReminderFromAq();
		}
	};

	/**
	 * Any recordings change refetches the whole list and recomputes the recording position.
	 */
	private BroadcastReceiver mRecordingsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {
				@Override
				public void onCompleted(List<Recording> results) {
					onRecordingsResult(results);
				}

				@Override
				public void onCompleted(Object result) {
				}
			});
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_program_details, menu);

		MenuItem item = menu.findItem(R.id.menu_share);
		mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(item);

		ShareActionProvider.OnShareTargetSelectedListener l = new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				if (getActivity() != null) {
					// Records a share event with the chosen target app's package name, the channel
					// name and the program title.
					StatisticsManager.getInstance(getActivity()).publishEvent(new ShareDictionary(intent.getComponent().getPackageName(), mChannel.getName(), mProgram.getTitle()));
				}
				return true;
			}
		};

		// The share intent is set here only if loading has already finished; otherwise
		// afterProgramLoaded sets it through initActionProvider.
		if (mProgram != null && mChannel != null) {
			initActionProvider();
		}

		mShareActionProvider.setOnShareTargetSelectedListener(l);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// All comparisons below are in epoch milliseconds against the program's start and end
		// times.
		long currentTime = System.currentTimeMillis();

		//if is not recording but replayable
		menu.findItem(R.id.menu_watch_on_tv).setVisible(false);
		if (mChannel != null && isAdded()) {
			// The program must have ended at least 5000 ms ago. For example, with an end time of
			// 1,000,000 and a current time of 1,004,000, 1,005,000 is not below 1,004,000, so
			// replay stays hidden until 5 s after the end.
			isReplay = Channel.isReplay((int) mChannel.getFlags()) && mProgram.isReplay(mProgram.getFlag()) && //case replayable and replayable program
					mProgram.getStartTime() < currentTime && (mProgram.getEndTime() + 5000) < currentTime && //case program started and ended
					!mIsRecording;                                                   //case program not recorded

			if (menu != null) {
				menu.findItem(R.id.menu_replay).setVisible(isReplay);
				menu.findItem(R.id.menu_watch_on_tv).setVisible(isReplay);
			}
		}

		// reminder
		if (mProgram != null && mProgram.getStartTime() < currentTime && mProgram.getEndTime() < currentTime) {
			menu.findItem(R.id.menu_reminder).setVisible(false);
		} else if (mProgram != null && mProgram.getStartTime() < currentTime && mProgram.getEndTime() > currentTime) {
			menu.findItem(R.id.menu_reminder).setVisible(false);
		} else if (mReminder != null && mReminder.getLookupId() != null) {
			menu.findItem(R.id.menu_reminder).setIcon(R.drawable.ic_action_reminder_on);
		} else {
			menu.findItem(R.id.menu_reminder).setIcon(R.drawable.ic_action_reminder_off);
		}

		//if the program is currently airing
		if (mProgram != null && mProgram.getStartTime() < currentTime && mProgram.getEndTime() > currentTime) {
			// Live play needs both a playable channel and a live subscription.
			menu.findItem(R.id.menu_play).setVisible((mChannel.getPlayable() > 0) && (mChannel.getSubscribeLive() > 0));
			menu.findItem(R.id.menu_watch_on_tv).setVisible(mChannel.getSubscribeLive() > 0);
		} else {
			menu.findItem(R.id.menu_play).setVisible(false);
		}

		//if is recording and the program has started
		if (mIsRecording && mProgram.getStartTime() < currentTime) {

			menu.findItem(R.id.menu_play).setVisible(true);
			menu.findItem(R.id.menu_watch_on_tv).setVisible(true);

			menu.findItem(R.id.delete_recording).setVisible(true);
		}

		//rec and watch on TV are always hidden
		menu.findItem(R.id.menu_rec).setVisible(false);
		menu.findItem(R.id.menu_watch_on_tv).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_play: {
				// When the live TV permission check fails, the click is consumed without playing
				// anything.
				if (!PermissionManager.isAllowed(getActivity(), PermissionManager.Action.WatchLiveTv)) {
					return true;
				}

				// Plays the matched recording from the fetched list when checkRecordingPosition
				// found a valid index.
				if (mIsRecording && mRecordingPositionOnList > -1 && mRecordingPositionOnList < mRecordingsList.size()) {
					final RecordingMovie movie = new RecordingMovie(mRecordingsList.get(mRecordingPositionOnList));
					movie.setTitle(mProgram.getTitle());
					movie.setChannelName(mProgram.getChannelName());
					RecordingsManager.playRecording(getActivity(), movie);
				} else if (mIsRecording) {
					// With no matching list entry, a recording is built from the program itself.
					// Its duration is end minus start, for example 3,600,000 ms for a one-hour
					// program.
					Recording r = new Recording();
					r.setStartTime(mProgram.getStartTime());
					r.setEndTime(mProgram.getEndTime());
					r.setStationId(mChannel.getStationId());
					r.setDuration(r.getEndTime() - r.getStartTime());
					r.setExpiryTime(mProgram.getExpiryTime());
					r.setMinAge(mProgram.getMinAge());
					final RecordingMovie movie = new RecordingMovie(r);
					movie.setTitle(mProgram.getTitle());
					movie.setChannelName(mProgram.getChannelName());
					RecordingsManager.playRecording(getActivity(), movie);
				} else {
					// When the program is not a recording, it plays the channel live with a
					// statistics entry tagged "channelList".
					final Activity activity = getActivity();

					LiveDictionary dict = null;
					if (mProgram != null) {
						dict = new LiveDictionary(mProgram.getTitle(), "channelList");
					}
					Utils.playChannel(activity, mChannel, mProgram, dict);
				}
				return true;
			}

			case R.id.menu_watch_on_tv: {
				onWatchOnTvClicked(mProgram);
				return true;
			}
			case R.id.menu_rec: {
				if (mProgram != null && isAdded()) {
					RecordingsManager.onRecButtonClicked(getActivity(), mProgram, mChannel, mRecordingsList, mProgram.IsRecordingSet());
				}
				return true;
			}
			case R.id.menu_reminder: {
				// mReminder is still null here if no reminder query has completed yet.
				ReminderManager.setReminder(getActivity(), mReminder);
				return true;
			}
			case R.id.menu_replay: {
				// The channel's station id is copied onto the program before it is handed to the
				// replay manager.
				mProgram.setStationId(mChannel.getStationId());
				ReplayManager.onReplayButtonClicked(getActivity(), mProgram, mChannel.getSubscribeReplay());
				return true;
			}
			case R.id.delete_recording: {
				if (mProgram != null) {
					// After removal the result is reported, and the fragment navigates back if it
					// is still attached.
					RecordingsManager.removeRecording(getActivity(), mProgram.getStartTime(), mChannel.getStationId(), new OnCompleteListener<Integer>() {
						@Override
						public void onCompleted(Integer result) {
							RecordingsManager.handleOnRemoveRecordingResponse(getActivity(), result, mProgram.getTitle());
							final Activity activity = getActivity();
							if (activity != null && isAdded()) {
								getActivity().onBackPressed();
							}
						}
					});
				}
			}
		}

		// Items this switch does not return for, including delete_recording, also reach the
		// superclass.
		return super.onOptionsItemSelected(item);
	}

	private void onRecordingsResult(final List<Recording> results) {

		// Copies the results into the existing list so that later lookups use the latest
		// recordings.
		mRecordingsList.clear();
		for (Recording r : results) {
			mRecordingsList.add(r);
		}
		// The recording position only matters in recording mode, so it is recomputed only then.
		if (mIsRecording) {
			checkRecordingPosition();
		}
		final Activity activity = getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	public void setProgramData(String locId) {
		// Passing -1 as the start time means the channel name and start time lookup is never
		// taken.
		setProgramData(locId, null, -1L);
	}

	public void setProgramData(String locId, String channelName, long startTime, long expiryTime) {

		mProgramExpiryTime = expiryTime;

		// Empty placeholders keep mProgram and mChannel non-null until the asynchronous load
		// replaces them.
		if (mProgram == null) {
			mProgram = new Program();
		}

		if (mChannel == null) {
			mChannel = new Channel();
		}

		mLocId = locId;

		// A loc id takes precedence. The channel lookup needs a start time that is neither -1 nor
		// 0.
		if (mLocId != null) {
			loadProgramByLocId();
		} else if (channelName != null && startTime != -1 && startTime != 0) {
			loadProgramByChannelNameStartTime(channelName, startTime, expiryTime);
		}
	}

	public void setProgramData(String locId, String channelName, long startTime) {
		// Expiry time defaults to 0 on this path.
		setProgramData(locId, channelName, startTime, 0);
	}

	public void afterProgramLoaded() {
		if (mProgram != null) {
			// Exceptions from updateView or the follow-up steps are only printed, so the menu is
			// still invalidated.
			try {
				updateView();
				initActionProvider();
				checkProgramReminderFromAq();
				if (mIsRecording) {
					checkRecordingPosition();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	private void initActionProvider() {
		if (mShareActionProvider != null && isAdded()) {
			// The share intent carries the program's start time, the channel name and the program
			// identifiers.
			mShareActionProvider.setShareIntent(ProgramUtils.createShareProgramIntent(getActivity(), mProgram.getStartTime(), mChannel.getName(), mProgram.getTitle(), mProgram.getLocId(), mChannel.getStationId(), mProgram.getProgramId()));
		}
	}

	protected void checkProgramReminderFromAq() {
		EpgAqDataAccess.getReminders(getActivity(), new AQueryOnCompleteListener<Reminder>() {

			@Override
			public void onCompleted(List<Reminder> results) {
				// Results are ignored when the fragment is detached or there is no loc id to
				// match.
				if (isAdded() && mLocId != null) {
					// Starts from an empty Reminder, so mReminder is never null after this point,
					// and the last reminder whose loc id matches wins. Without a match the menu
					// shows the reminder-off icon.
					mReminder = new Reminder();
					for (Reminder r : results) {
						if (r.getProgramLocId().equals(mLocId)) {
							mReminder = r;
						}
					}

					mReminder.setProgram(mProgram);

					final Activity activity = getActivity();
					if (activity != null) {
						activity.invalidateOptionsMenu();
					}
				}
			}

			@Override
			public void onCompleted(Object result) {

			}

		});
	}


	/**
	 * Hook for subclasses to fill their views once the program and channel are loaded; it does
	 * nothing here.
	 */
	protected void updateView() {

	}

	protected void setEllipsizableTextView(final TextView tv) {
		tv.setClickable(true);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isEllipsized = false;
				// The text counts as ellipsized when the displayed text is shorter than the full
				// description, and that flag chooses which text Utils returns on each click.
				if (tv.getText() != null && mProgram.getDescription() != null && tv.getText().length() < mProgram.getDescription().length()) {
					isEllipsized = true;
				}
				tv.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), isEllipsized));
			}
		});
	}

	@Override
	public void onCompleted(List<Program> results) {
		// Replaces the recommendations in place so that an adapter built on this list sees them
		// after the notify call.
		mRecommendedElements.clear();
		for (Program e : results) {
			mRecommendedElements.add(e);
		}

		if (mEpisodesAdapter != null) {
			mEpisodesAdapter.notifyDataSetChanged();
		}

		Log.d(TAG, "Episodes size " + mRecommendedElements.size());
		if (mRecommendedElements.size() == 0) {
			// mRelatedLayout must have been assigned by a subclass before recommendation results
			// arrive.
			mRelatedLayout.setVisibility(View.GONE);
		} else {
			mRelatedLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void loadEpisodes(String locId, AQueryOnCompleteListener<Program> listener) {

		// No request is made for recordings or for the same loc id as last time. The id is
		// remembered even when the request is skipped.
		if (!mIsRecording && !mLastLoadEpisodesLocId.equalsIgnoreCase(locId)) {
			EpgAqDataAccess.getRecommendations(getActivity(), locId, listener);
		}
		mLastLoadEpisodesLocId = locId;
	}

	@Override
	public void onCompleted(Object result) {
	}

	public void onWatchOnTvClicked(Program program) {
		if (mIsRecording) {
			// The recording duration is the program's end time minus its start time, in
			// milliseconds.
			Long duration = program.getEndTime() - program.getStartTime();
			DevicesManagement.WatchOnTvRecording(getActivity(), mChannel.getStationId(), program.getStartTime(), duration, true, null);

		} else if (isReplay) {
			DevicesManagement.WatchOnTvReplay(getActivity(), mChannel.getStationId(), program.getStartTime());

		} else {
			DevicesManagement.WatchOnTvStationId(getActivity(), mChannel.getStationId());
		}
	}

	public String getLocId() {
		return mLocId;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public long getRecordingStartTime() {
		return mRecordingStartTime;
	}

	public boolean getIsRecording() {
		return mIsRecording;
	}

	public void setIsRecording(boolean isRecording) {
		mIsRecording = isRecording;
	}

	public void setRecordingStartTime(long startTime) {
		mRecordingStartTime = startTime;
	}

	private void checkRecordingPosition() {
		// Resetting to -1 first means a stale index never survives a search that finds nothing.
		mRecordingPositionOnList = -1;
		if (mRecordingsList == null || mProgram == null) {
			return;
		}

		for (int i = 0; i < mRecordingsList.size(); i++) {
			Recording rec = mRecordingsList.get(i);

			// A recording matches only when both its station id and its start time are equal to
			// this program's.
			if (rec.getStationId() == mProgram.getStationId() && rec.getStartTime() == mRecordingStartTime) {
				mRecordingPositionOnList = i;
				return;
			}
		}
	}


	public void loadProgramByLocId() {
		// Loading takes two steps: the program by loc id, then the channel list to find its
		// channel. Nothing further happens when no channel matches.
		EpgAqDataAccess.getProgram(getActivity(), mLocId, new AQueryOnCompleteListener<Program>() {
			@Override
			public void onCompleted(List<Program> results) {
			}

			@Override
			public void onCompleted(Object result) {
				mProgram = (Program) result;
				EpgAqDataAccess.getChannelsList(getActivity(), new AQueryOnCompleteListener<Channel>() {
					@Override
					public void onCompleted(List<Channel> results) {
						for (Channel ch : results) {
							// The station id is taken from the program's loc id on every loop
							// pass, and it is the same each time.
							long stationId = Program.crackLocIdForStationId(mProgram.getLocId());
							// A channel matches by its station id, with any language part removed,
							// or by the channel name from the arguments. Only the first match is
							// used because of the break.
							if (Utils.stationIdFromLangStationId(ch.getStationId()) == stationId || (mChannelName != null && mChannelName.equals(ch.getName()))) {
								ch.getPrograms().add(mProgram);
								mChannel = ch;
								// mProgram becomes the first element of the channel's program
								// list, which is the fetched program only if that list was empty
								// before the add.
								mProgram = mChannel.getPrograms().get(0);
								mProgram.setExpiryTime(mProgramExpiryTime);
								mProgram.setChannelName(mChannel.getName());
								afterProgramLoaded();
								break;
							}
						}
					}

					@Override
					public void onCompleted(Object result) {
					}
				});
			}
		});
	}

	private void loadProgramByChannelNameStartTime(final String channelName, final long startTime, final long expiryTime) {
		EpgAqDataAccess.getProgram(getActivity(), channelName, startTime, new AQueryOnCompleteListener<Channel>() {
			@Override
			public void onCompleted(List<Channel> results) {
			}

			@Override
			public void onCompleted(Object result) {
				mChannel = (Channel) result;
				// The fetch returns a channel whose first program is taken as the one shown, and
				// its loc id is stored so that reminder matching works.
				mProgram = mChannel.getPrograms().get(0);
				mProgram.setExpiryTime(expiryTime);
				mProgram.setChannelName(mChannel.getName());
				mLocId = mProgram.getLocId();
				afterProgramLoaded();
			}
		});
	}
}
