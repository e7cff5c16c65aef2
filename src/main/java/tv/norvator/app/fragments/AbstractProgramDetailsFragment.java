/*
 * Shows one TV program's details from the local EPG content provider and keeps the options menu in
 * step with it. setProgramData stores the program's keys, and getProgramFromDB fills mProgram on a
 * background task: first by locId, then by channel name and start time, and if it is still missing
 * it asks DataDownloaderService to download it. Content observers re-read the program and its
 * reminder state when the provider changes, and local broadcast receivers deliver channel images,
 * loading state and errors. Recommendations come from an AQuery web request whose JSON is parsed
 * into Program objects. onCreateView must run before onResume, because it creates the receivers
 * that onResume registers.
 */
package tv.norvator.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.listeners.AQueryOnCompleteListener;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import app.norvator.tv.online.ds.network.ErrorCallback;
import app.norvator.tv.online.ds.network.LoadingCallback;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.receivers.ErrorReceiver;
import tv.norvator.app.receivers.LoadingReceiver;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.ShareDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.NorvatorAjaxCallback;

/**
 * Acts as the loading and error callback for its own LoadingReceiver and ErrorReceiver, and as the
 * listener that receives the parsed recommendation list.
 */
public class AbstractProgramDetailsFragment extends SherlockFragment implements
		LoadingCallback, ErrorCallback,
		AQueryOnCompleteListener<Program> {
	private static final String TAG = "AbstractProgramDetailsFragment";
	protected static final int THUMBNAIL_WIDTH = 200;
	protected Program mProgram;
	protected List<Program> mRecommendedElements;
	protected AQuery mAQ;
	/**
	 * Holds the lookupId of the reminder row that matches this program, or null when there is
	 * none; it picks the reminder icon and decides whether the menu action adds or removes a
	 * reminder.
	 */
	protected String mRemindedLookId = null;
	protected ShareActionProvider mShareActionProvider;
	protected View mProgressView;
	protected View mRelatedLayout;
	protected SimpleDateFormat mDateFormat;
	protected SimpleDateFormat mTimeFormat;
	/**
	 * Keyed by channel image URL; onCompleted skips the image download for channels whose URL is
	 * already a key.
	 */
	protected Map<String, Bitmap> mChannelsIcon;
	/**
	 * Built after the program loads; onCreateOptionsMenu hands it to the share provider if the
	 * menu is created after that.
	 */
	private Intent mIntentToShare;
	protected ImageBroadcastReceiver mImageReceiver;
	private LoadingReceiver mLoadingReceiver;
	private ErrorReceiver mErrorReceiver;
	/**
	 * Counts started minus finished program loads, so the progress view hides only when every
	 * started load has ended.
	 */
	private int mNumLoadings;
	/**
	 * Copied from the program row's playable column; it only matters while the program is on air.
	 */
	private boolean mCanPlayStream = true;
	/**
	 * Set by initProgram and cleared by setProgramData; while it is false, program table changes
	 * trigger a reload and loading broadcasts drive the progress view.
	 */
	private boolean mIsDetailsLoaded = false;
	/**
	 * Both observers deliver onChange through this handler, on the thread that created the
	 * fragment.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Registered on both the reminders and the recordings URIs, so a change to either one
	 * re-queries the reminder state and refreshes the menu.
	 */
	private final ContentObserver mEpgDataObserver = new ContentObserver(
			mHandler) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			checkProgramReminderAndRecordFromDb();
		}
	};
	/**
	 * Stops reloading once details are found, so later program table updates do not overwrite a
	 * loaded program.
	 */
	private final ContentObserver mProgramDataObserver = new ContentObserver(
			mHandler) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (!mIsDetailsLoaded) {
				getProgramFromDB();
			}
		}
	};
	protected String mLocId;

	public String getLocId() {
		return mLocId;
	}

	protected SafeAsyncTaskManager<Void> mTaskManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an existing manager instead of creating a second one if onCreate runs again on the
		// same instance.
		if (mTaskManager == null) {
			mTaskManager = new SafeAsyncTaskManager<Void>(getClass());
		}
	}

	@Override
	public void onDetach() {
		// Every background query in this class runs through this manager, so disposing it on
		// detach stops tasks from working with a detached fragment.
		mTaskManager.dispose(true);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Creates the helpers and receivers and returns no view of its own; onResume relies on
		// these receivers existing.
		mAQ = new AQuery(getSherlockActivity());
		mRecommendedElements = new LinkedList<Program>();
		mChannelsIcon = new HashMap<String, Bitmap>();
		mImageReceiver = new ImageBroadcastReceiver();
		mLoadingReceiver = new LoadingReceiver(this);
		mErrorReceiver = new ErrorReceiver(this);
		mDateFormat = new SimpleDateFormat("dd MMMM yyyy");
		// Both formats use the default locale; the date pattern spells out the full month name.
		mTimeFormat = new SimpleDateFormat("HH:mm");
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("tv.norvator.app.networking");
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.registerReceiver(mImageReceiver, filter);
		// The true flag also reports changes to URIs below each base URI.
		getSherlockActivity().getContentResolver()
				.registerContentObserver(EpgDataAccess.CONTENT_REMINDERS_URI,
						true, mEpgDataObserver);
		getSherlockActivity().getContentResolver()
				.registerContentObserver(EpgDataAccess.CONTENT_RECORDINGS_URI,
						true, mEpgDataObserver);
		getSherlockActivity().getContentResolver()
				.registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI,
						true, mProgramDataObserver);
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.registerReceiver(mLoadingReceiver,
						LoadingReceiver.getFilter());
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.registerReceiver(mErrorReceiver, ErrorReceiver.getFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes every registration made in onResume, so no broadcasts or observer callbacks
		// arrive while the fragment is paused.
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.unregisterReceiver(mImageReceiver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(
				mEpgDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(
				mProgramDataObserver);
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.unregisterReceiver(mLoadingReceiver);
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.unregisterReceiver(mErrorReceiver);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_program_details, menu);
		MenuItem item = menu.findItem(R.id.menu_share);

		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		ShareActionProvider.OnShareTargetSelectedListener onShareTargetSelectedListener = new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(
					ShareActionProvider source, Intent intent) {

				// Lets SharingHelper adjust the chosen intent, starts the activity itself, then
				// records the target app's package name together with the program's channel and
				// title.
				SharingHelper.modifyIntent(getSherlockActivity(), intent);
				getSherlockActivity().startActivity(intent);
				StatisticsManager.getInstance(getActivity()).publishEvent(
						new ShareDictionary(intent.getComponent()
								.getPackageName(), mProgram.getChannelName(),
								mProgram.getTitle()));
				return true;
			}
		};
		mShareActionProvider.setShareHistoryFileName(null); // don't save
												// history
		mShareActionProvider
				.setOnShareTargetSelectedListener(onShareTargetSelectedListener);
		// initial setting of share intent (if we have one - share intent
		// is created when we know everything of program)
		if (mIntentToShare != null) {
			mShareActionProvider.setShareIntent(mIntentToShare);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		long now = System.currentTimeMillis();
		if (mProgram != null) {
			// ProgramUtils.isPlayingAt classifies now against the program's time range as -1, 0 or
			// 1; any other value leaves the menu items as they are.
			switch (ProgramUtils.isPlayingAt(mProgram.getStartTime(),
					mProgram.getEndTime(), now)) {
			case -1: // before epg, cannot do nothing
				menu.findItem(R.id.menu_reminder).setVisible(false);
				menu.findItem(R.id.menu_play).setVisible(false);
				break;
			case 0: // currently playing => watch it
				menu.findItem(R.id.menu_reminder).setVisible(false);
				menu.findItem(R.id.menu_play).setVisible(mCanPlayStream);
				break;
			case 1: // after epg => set reminder
				menu.findItem(R.id.menu_reminder).setVisible(true);
				menu.findItem(R.id.menu_play).setVisible(false);
				break;
			}
		}
		// Sets the icon on the first menu item by position, not by id, so the order in the menu
		// resource matters.
		if (mRemindedLookId != null) {
			menu.getItem(0).setIcon(R.drawable.ic_action_reminder_on);
		} else {
			menu.getItem(0).setIcon(R.drawable.ic_action_reminder_off);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Starts playback of the program's channel by channel id and records a live-view
		// statistic.
		case R.id.menu_play:
			Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
			i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID",
					mProgram.getChannelId());
			IntentHelper.sendIntentInApplicationPackage(i,
					getSherlockActivity());
			StatisticsManager.getInstance(getActivity()).publishEvent(
					new LiveDictionary(mProgram.getTitle(),
							"channelList"));
			handled = true;
			break;
		case R.id.menu_reminder:

			// Adding sends the program's channel name, title, start time and locId to the service,
			// while removing needs only the stored lookupId; if the reminders table then changes,
			// mEpgDataObserver re-reads the state.
			if (mRemindedLookId == null) {
				StatisticsManager
						.getInstance(getSherlockActivity())
						.publishEvent(
								new AppDictionary("Epg",
										"reminder"));
				Intent intent = new Intent(getSherlockActivity(),
						DataDownloaderService.class);
				intent.putExtra("addReminder", true);
				intent.putExtra("channelName", mProgram.getChannelName());
				intent.putExtra("programTitle", mProgram.getTitle());
				intent.putExtra("startTime", mProgram.getStartTime());
				intent.putExtra("locId", mProgram.getLocId());
				getSherlockActivity().startService(intent);
			} else {
				Intent removeIntent = new Intent(getSherlockActivity(),
						DataDownloaderService.class);
				removeIntent.putExtra(
						"removeReminder", true);
				removeIntent.putExtra("lookupId",
						mRemindedLookId);
				getSherlockActivity().startService(removeIntent);
			}

			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Passes a null channel name and -1 as start time, so only the locId lookup can succeed; the
	 * fallback needs a channel name and a start time above -1.
	 */
	public void setProgramData(String locId) {
		setProgramData(locId, null, -1);
	}

	/**
	 * Reuses the existing Program, so fields that are not reset here keep their old values until
	 * initProgram overwrites them.
	 */
	public void setProgramData(String locId, String channelName, long startTime) {
		mLocId = locId;
		mIsDetailsLoaded = false;

		if (mProgram == null) {
			mProgram = new Program();
		}
		mProgram.setLocId(mLocId);
		mProgram.setChannelName(channelName);
		mProgram.setStartTime(startTime);
		
		// Queries only when attached to an activity; otherwise the load waits until
		// mProgramDataObserver fires.
		if (getSherlockActivity() != null)
			getProgramFromDB();
	}

	/**
	 * Loads on a background task and then, on the post-execute step, refreshes the view, the
	 * reminder state and the share intent.
	 */
	protected void getProgramFromDB() {
		mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {

			@Override
			protected void onSafePreExecute() {

			}

			@Override
			protected Void doSafeInBackground(Void... params) {
				if (mLocId != null) {
					// The locId is passed with no wildcards added, and the first matching row is
					// used.
					Cursor c = getSherlockActivity()
							.getContentResolver()
							.query(EpgDataAccess.CONTENT_PROGRAM_CHANNEL_NAME_URI,
									null,
									"locId LIKE ?",
									new String[] { mLocId }, null);
					if (c.getCount() >= 1) {
						c.moveToFirst();
						initProgram(c);
						if (mProgram.getCover() != null)
							mProgram.getCover().length();
						c.close();
						return null;
					}
					c.close();
				}
				// not found by locId: look it up by channel name and start time
				if (mProgram != null && mProgram.getChannelName() != null
						&& mProgram.getStartTime() > -1) {
					// Substring match: a channel name of "News" also matches "World News 2", and
					// only the first row is used.
					Cursor channelIdcursor = getSherlockActivity()
							.getContentResolver()
							.query(EpgDataAccess.CONTENT_CHANNELS_URI,
									null,
									"channelName like ? ",
									new String[] { "%"
											+ mProgram.getChannelName() + "%" },
									null);
					if (channelIdcursor.getCount() > 0) {
						channelIdcursor.moveToFirst();
						// The channels table's stationId is the value the programs table stores as
						// channelId.
						long channelId = channelIdcursor
								.getLong(channelIdcursor
										.getColumnIndex("stationId"));
						channelIdcursor.close();

						Cursor c = getSherlockActivity()
								.getContentResolver()
								.query(EpgDataAccess.CONTENT_PROGRAM_CHANNEL_NAME_URI,
										null,
										"channelId = ? AND startTime = ?",
										new String[] { channelId + "",
												mProgram.getStartTime() + "" },
										null);
						if (c.getCount() > 0) {
							c.moveToFirst();
							initProgram(c);
							c.close();
						} else {
							c.close();
							// program not in the database yet: ask the service to download it
							Intent intent = new Intent(
									getSherlockActivity(),
									DataDownloaderService.class);
							intent.putExtra("getPrograms", true);
							intent.putExtra("channelId",
									new String[] { "" + channelId });
							intent.putExtra(
									"startTime", mProgram.getStartTime());
							intent.putExtra("limit", 1);
							getSherlockActivity().startService(intent);
						}
					}
				}

				return null;
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {

			}

			@Override
			protected void onSafePostExecute(Void result) {
				// Runs even when no row was found, so updateView may see a Program holding only
				// the keys from setProgramData; any exception is printed and ignored.
				if (mProgram != null) {
					try {
						
						updateView();
						checkProgramReminderAndRecordFromDb();
						// The new intent is only stored here; it reaches the share provider the
						// next time onCreateOptionsMenu runs.
						mIntentToShare = createShareIntent();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	private Intent createShareIntent() {
		return ProgramUtils.createShareProgramIntent(getActivity(),
				mProgram.getStartTime(), mProgram.getLocId(),
				mProgram.getChannelId(), mProgram.getTitle(),
				mProgram.getChannelName());

	}

	/**
	 * Finds a reminder whose name matches the program's locId and then invalidates the options
	 * menu, so onPrepareOptionsMenu redraws the icon from mRemindedLookId.
	 */
	protected void checkProgramReminderAndRecordFromDb() {
		mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {
			@Override
			protected void onSafePreExecute() {
			}

			@Override
			protected Void doSafeInBackground(Void... params) {
				if (getSherlockActivity() == null) {
					Log.e(getClass().getName(), "ACTIVITY is NULL");
				} else {
					// A null locId is concatenated into the string "null" instead of being passed
					// as null.
					Cursor cursorReminder = getSherlockActivity()
							.getContentResolver()
							.query(EpgDataAccess.CONTENT_REMINDERS_URI,
									null,
									"name LIKE ?",
									new String[] { mProgram.getLocId() + "" },
									null);

					if (cursorReminder.getCount() > 0) {
						cursorReminder.moveToPosition(0);
						// Takes the lookupId from the first matching reminder only.
						mRemindedLookId = cursorReminder.getString(cursorReminder
								.getColumnIndex("lookupId"));
					} else {
						mRemindedLookId = null;
					}
					cursorReminder.close();
				}
				return null;
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {
			}

			@Override
			protected void onSafePostExecute(Void result) {
				if (getSherlockActivity() != null)
					getSherlockActivity().invalidateOptionsMenu();
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////
	// // UI stuff
	private void runServiceToLoadChannelImage(String channelName) {
		// The downloaded image comes back as a local broadcast that ImageBroadcastReceiver handles
		// while the fragment is resumed.
		Intent intent = new Intent(getSherlockActivity(),
				DataDownloaderService.class);
		intent.putExtra("getImage", true);
		intent.putExtra("imageUrl",
				Utils.getUrlToImageForChannel(channelName));
		getSherlockActivity().startService(intent);
	}

	/**
	 * Copies every program column from the cursor's current row; it runs inside
	 * doSafeInBackground, so mProgram is written off the UI thread.
	 */
	private void initProgram(Cursor c) {
		mProgram.setChannelId(c.getLong(c
				.getColumnIndex("channelId")));
		mProgram.setCover(c.getString(c.getColumnIndex("cover")));
		mProgram.setDescription(c.getString(c
				.getColumnIndex("description")));
		mProgram.setEndTime(c.getLong(c.getColumnIndex("endTime")));
		mProgram.setGenre(c.getString(c.getColumnIndex("genre")));
		mProgram.setLocId(c.getString(c.getColumnIndex("locId")));
		mProgram.setMinAge(c.getInt(c.getColumnIndex("minAge")));
		mProgram.setProgramId(c.getString(c.getColumnIndex("programId")));
		mProgram.setStartTime(c.getLong(c.getColumnIndex("startTime")));
		mProgram.setTitle(c.getString(c.getColumnIndex("title")));
		mProgram.setChannelName(c.getString(c.getColumnIndex("channelName")));
		mProgram.setHalfLocId(c.getString(c
				.getColumnIndex("halfLocId")));
		runServiceToLoadChannelImage(mProgram.getChannelName());
		// Any playable value above 0 enables the play action.
		mCanPlayStream = c.getInt(c.getColumnIndex("playable")) > 0;

		mIsDetailsLoaded = true;
	}

	/**
	 * Empty here; it is called after each program load.
	 */
	protected void updateView() {

	}

	/**
	 * Empty here; ImageBroadcastReceiver calls it for each image it decodes.
	 */
	protected void onBitmapLoaded(Bitmap bitmap, String url) {

	}

	// //////////////////////////////////////////////////////////////////////////
	// receivers...

	private class ImageBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Opens an app-private file named after the imageUrl extra with special characters
		 * removed; a missing file or data that cannot be decoded leaves bitmap null, and then no
		 * callback is made.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			FileInputStream fis;
			Bitmap bitmap = null;
			try {
				fis = context.openFileInput(Utils
						.removeSpecialCharactersFromUrl(intent
								.getExtras()
								.getString("imageUrl")));
				bitmap = BitmapFactory.decodeStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				// if we didn't decode bitmap successfully, do nothing.
				e.printStackTrace();
			}
			if (bitmap != null) {
				String url = intent.getExtras().getString("imageUrl");
				onBitmapLoaded(bitmap, url);
			}
		}
	}

	/**
	 * Ignores other loading reasons and any broadcast that arrives after details are loaded.
	 * Clamping stops the count going negative: start, stop, stop ends at 0, and a later start
	 * shows the progress view again.
	 */
	@Override
	public void onLoading(boolean isStatLoading, int reason) {
		if (reason == LoadingReceiver.REASON_LOAD_PROGRAM && !mIsDetailsLoaded) {
			if (isStatLoading) {
				mNumLoadings++;
			} else {
				mNumLoadings--;
			}
			if (mNumLoadings < 0) {
				mNumLoadings = 0;
			}
			if (mNumLoadings > 0) {
				mProgressView.setVisibility(View.VISIBLE);
			} else {
				mProgressView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onError(int type, String msg) {
		// Shows each error message as a short toast, whatever its type.
		Toast.makeText(getSherlockActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clicking the view toggles it: collapsed is true when the text on screen is shorter than the
	 * full description, and that flag is passed to Utils.getEllipsizedText.
	 */
	protected void setEllipsizableTextView(TextView textView) {
		final TextView finalTextView = textView;
		textView.setClickable(true);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean collapsed = (finalTextView.getText() != null
						&& mProgram.getDescription() != null && finalTextView
						.getText().length() < mProgram.getDescription()
						.length());
				finalTextView.setText(Utils.getEllipsizedText(getActivity(),
						mProgram.getDescription(), collapsed));
			}
		});
	}

	@Override
	public void onCompleted(List<Program> results) {
		// Replaces the previous recommendations instead of adding to them.
		mRecommendedElements.clear();
		for (Program e : results) {
			mRecommendedElements.add(e);
		}
		for (int i = 0; i < mRecommendedElements.size(); i++) {
			String channelName = mRecommendedElements.get(i).getChannelName();
			// Recommendations without a channel name are not given an icon request.
			if (channelName != null
					&& !mChannelsIcon.containsKey(Utils
							.getUrlToImageForChannel(channelName))) {
				Utils.runServiceToLoadChannelImage(getSherlockActivity(),
						channelName);
			}
		}
		Log.d(TAG, "Episodes size " + mRecommendedElements.size());
		// An empty result, including a failed request, hides the related section.
		if (mRecommendedElements.size() == 0) {
			mRelatedLayout.setVisibility(View.GONE);
		} else {
			mRelatedLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void loadEpisodes(String locId,
			final AQueryOnCompleteListener<Program> listener) {
		// The locId is appended to the query string unencoded.
		String url = WebServiceRequest.baseUrl
				+ "morelike.aspx?im=p&om=p&i=" + locId + "&l=1";
		// 600000 ms means a cached response up to ten minutes old is reused.
		mAQ.ajax(url, JSONArray.class, 600000L,
				new NorvatorAjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {

						// A null response still calls the listener, with an empty list, so the
						// related section is hidden instead of being left in its old state.
						if (object != null) {
							listener.onCompleted(parseRecommendations(object
									.toString()));
						} else {
							Log.w(TAG, "Null response for loadEpisodes");
							listener.onCompleted(new LinkedList<Program>());
						}
					}
				});
	}

	// ///////
	// RECOMMENDED EPISODES
	private List<Program> parseRecommendations(String response) {

		// Each top-level entry is an array whose first element is the program object and whose
		// optional second element holds schedule arrays; only the first schedule is read.
		List<Program> elements = new LinkedList<Program>();

		JSONArray data = null;
		try {
			data = new JSONArray(response);
			for (int i = 0; i < data.length(); i++) {
				JSONArray programArray = data.getJSONArray(i);
				JSONObject program = programArray.getJSONObject(0);

				Program item = new Program();
				JSONArray genres = program.getJSONArray("genre");
				// Joins the genres with commas: ["Drama","Crime"] becomes "Drama, Crime", and an
				// empty array gives "".
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < genres.length(); j++) {
					sb.append(genres.get(j));
					if (j < genres.length() - 1)
						sb.append(", ");
				}
				item.setGenre(sb.toString());
				item.setTitle(program.getString("title"));
				item.setProgramId(program.getString("programId"));
				// optInt gives 0 and optString gives "" when the key is absent, while the cover's
				// explicit null default keeps a missing cover null.
				item.setSg(program.optInt("sg"));
				item.setDescription(program.optString("description"));
				item.setCover(program.optString("cover", null));
				// schedule data: [stationId, startTime, endTime, flag]
				if (programArray.length() > 1) {
					JSONArray singeDataArray = programArray.getJSONArray(1)
							.getJSONArray(0);
					// Times arrive in seconds and are stored in milliseconds: 90 becomes 90000.
					item.setStartTime(1000 * singeDataArray.getLong(1));
					item.setEndTime(1000 * singeDataArray.getLong(2));
					item.setFlag(singeDataArray.getInt(3));
					item.setStationId(singeDataArray.getLong(0));
				}
				// Resolves the station to a channel name; when the channels table has no matching
				// row, the item is skipped by continue, and a null cursor keeps the item without a
				// name.
				Cursor c = getSherlockActivity()
						.getContentResolver()
						.query(EpgDataAccess.CONTENT_CHANNELS_URI,
								new String[] { "channelName" },
								"stationId = ?",
								new String[] { item.getStationId() + "" }, null);
				if (c != null) {
					if (c.moveToFirst()) {
						item.setChannelName(c.getString(c
								.getColumnIndex("channelName")));
						c.close();
					} else {
						c.close();
						continue;
					}
				}

				elements.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return elements;

	}

}
