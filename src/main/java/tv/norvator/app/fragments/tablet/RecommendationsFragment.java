/*
 * Shows up to three recommended programmes, read from rows of type 0 in the recommendations table,
 * as cards, and starts loading their cover thumbnails and, when enabled, channel icons. Tapping a
 * card first resolves its channel name to a station id on a background task. A second background
 * task then finds the programme's locId by channel, start and end time and hands it to a hosting
 * TvGuideActivity. When that programme row is missing, the key is remembered and the lookup is
 * retried on each change to the programmes table. Observers and the image receiver are registered
 * only between onResume and onPause.
 */
package tv.norvator.app.fragments.tablet;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

public class RecommendationsFragment extends SherlockFragment {

	/**
	 * Target width passed to AQuery when each cover thumbnail is loaded.
	 */
	private static final int IMAGE_WIDTH = 200;

	private View mRoot;

	/**
	 * Puts downloaded bitmaps onto the matching cards; created in onCreateView and registered only
	 * while resumed.
	 */
	protected ImageBroadcastReceiver mImageReceiver;

	/**
	 * Runs both lookup tasks; created once in onCreate and disposed with dispose(true) in
	 * onDetach.
	 */
	protected SafeAsyncTaskManager<Void> mTaskManager;

	/**
	 * Made on the thread that constructs the fragment, so both observers' onChange callbacks are
	 * posted to that thread's looper.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Any change under the recommendations URI, descendants included, reloads the three cards.
	 */
	private final ContentObserver mEpgDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateData();
		}
	};

	private final ContentObserver mEpgProgramObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// A pending key exists only after loadProgram found no matching row; a hit resets
			// these fields to -1.
			if (mRememberChannelId != -1) {
				// The older lookup is flagged rather than cancelled, so its result is dropped in
				// onSafePostExecute and only the newest lookup can open details.
				if (mLoadProgramIdTask != null) {
					mLoadProgramIdTask.mIsShouldWork = false;
				}
				mLoadProgramIdTask = new LoadProgramLocIdTask(mRememberChannelId, mRememberStartTime,
						mRememberEndTime, getClass());
				mTaskManager.execute(mLoadProgramIdTask);
			}
		};
	};

	private AQuery mAQ;
	private View[] mProgramView;
	protected boolean mLoadChannelsIcon;
	private Program[] mRecommendedPrograms;
	private LoadChannelIdTask mLoadChannelIdTask;
	private LoadProgramLocIdTask mLoadProgramIdTask;

	/**
	 * Channel, start and end of the last programme lookup that found no row, written by
	 * loadProgram and read by mEpgProgramObserver.
	 */
	private long mRememberChannelId;
	private long mRememberStartTime;
	private long mRememberEndTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an existing manager if onCreate runs again on the same instance.
		if (mTaskManager == null) {
			mTaskManager = new SafeAsyncTaskManager<Void>(getClass());
		}
	}

	@Override
	public void onDetach() {
		mTaskManager.dispose(true);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = initView(inflater, container);
		mLoadChannelsIcon = true;// true - loading icons and images, false -
									// loading only images
		mAQ = new AQuery(getSherlockActivity());

		// Slots pair by index with the three card views; a null slot hides its card and makes its
		// tap do nothing.
		mRecommendedPrograms = new Program[3];
		mProgramView = new View[3];
		mProgramView[0] = mRoot.findViewById(R.id.recommendation1);
		mProgramView[1] = mRoot.findViewById(R.id.recommendation2);
		mProgramView[2] = mRoot.findViewById(R.id.recommendation3);

		// Each listener reads its slot at click time, so it follows whatever the latest updateData
		// stored there.
		mProgramView[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Program program = mRecommendedPrograms[0];
				if (program != null) {
					showProgramDetails(program.getChannelName(), program.getStartTime(), program.getEndTime());
				}
			}
		});
		mProgramView[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Program program = mRecommendedPrograms[1];
				if (program != null) {
					showProgramDetails(program.getChannelName(), program.getStartTime(), program.getEndTime());
				}
			}
		});
		mProgramView[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Program program = mRecommendedPrograms[2];
				if (program != null) {
					showProgramDetails(program.getChannelName(), program.getStartTime(), program.getEndTime());
				}
			}
		});

		mImageReceiver = new ImageBroadcastReceiver();

		// The first load runs synchronously here; the observers registered in onResume only cover
		// later changes.
		updateData();
		return mRoot;
	}

	/**
	 * Overridable layout hook; any layout returned must contain recommendation1 to recommendation3
	 * and the card child ids used below, or the view lookups return null.
	 */
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.tv_guide_recommendations_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// notifyForDescendants is true, so changes to child URIs of either table also fire the
		// observers.
		getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, true,
				mEpgDataObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI, true,
				mEpgProgramObserver);

		IntentFilter filter = new IntentFilter();
		// Only local broadcasts with this action reach mImageReceiver.
		filter.addAction("tv.norvator.app.networking");
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(mEpgDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mEpgProgramObserver);

		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mImageReceiver);
	}

	protected void updateData() {
		Cursor c = getSherlockActivity().getContentResolver().query(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI,
				null, "type =? ", new String[] { "0" }, null);
		// An empty result leaves the previous slots and cards as they were instead of hiding them.
		if (c.getCount() > 0) {
			convertCursorToProgram(c);
			updateView();
		}
		c.close();
	}

	/**
	 * Shows or hides each card from its slot; hidden cards use INVISIBLE so they keep their layout
	 * space. Genre is null-checked because a layout may lack textProgramGenre.
	 */
	public void updateView() {
		for (int i = 0; i < mRecommendedPrograms.length; i++) {
			TextView programName = (TextView) mProgramView[i].findViewById(R.id.textProgramName);
			TextView channelName = (TextView) mProgramView[i].findViewById(R.id.textChannelName);
			TextView programTime = (TextView) mProgramView[i].findViewById(R.id.textProgramTime);
			TextView programGenre = (TextView) mProgramView[i].findViewById(R.id.textProgramGenre);
			TextView programDesc = (TextView) mProgramView[i].findViewById(R.id.textProgramDescritpion);

			Program program = mRecommendedPrograms[i];
			if (program != null) {
				mProgramView[i].setVisibility(View.VISIBLE);

				programName.setText(program.getTitle());
				channelName.setText(program.getChannelName());
				programTime.setText(ProgramUtils.getTimeString(program.getStartTime(), program.getEndTime()));
				if (programGenre != null) {
					programGenre.setText(program.getGenre());
				}
				programDesc.setText(program.getDescription());
			} else {
				mProgramView[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void convertCursorToProgram(Cursor c) {
		// Clearing first means a result with fewer rows than before leaves the trailing slots
		// null; for example two rows after three leave slot 2 null and its card hidden.
		Arrays.fill(mRecommendedPrograms, null);
		// Only the first three rows, in cursor order, are used.
		for (int i = 0; i < c.getCount() && i < 3; i++) {
			c.moveToPosition(i);
			Program p = new Program();
			p.setTitle(c.getString(c.getColumnIndex("programName")));
			p.setChannelName(c.getString(c.getColumnIndex("channelName")));
			p.setStartTime(c.getLong(c.getColumnIndex("startTime")));
			p.setEndTime(c.getLong(c.getColumnIndex("endTime")));
			// Genre and description are not read from this cursor, so they are set empty.
			p.setGenre("");
			p.setDescription("");
			p.setCover(c.getString(c.getColumnIndex("iconUrl")));
			mRecommendedPrograms[i] = p;

			// The icon arrives later through mImageReceiver, not through this call.
			if (mLoadChannelsIcon) {
				runServiceToLoadChannelImage(p.getChannelName());
			}

			// Cover URL is baseUrl plus the stored iconUrl path, loaded with memory and file
			// caching; ImageBroadcastReceiver compares against the same concatenation.
			mAQ.id(mProgramView[i].findViewById(R.id.imageProgramThumb)).image(WebServiceRequest.baseUrl + p.getCover(),
					true, true, IMAGE_WIDTH, -1);
		}
	}


	/**
	 * The imageUrl extra sent to DataDownloaderService is the same string ImageBroadcastReceiver
	 * later compares to pick the card for the icon.
	 */
	private void runServiceToLoadChannelImage(String channelName) {
		Intent intent = new Intent(getSherlockActivity(), DataDownloaderService.class);
		intent.putExtra("getImage", true);
		intent.putExtra("imageUrl", Utils.getUrlToImageForChannel(channelName));
		getSherlockActivity().startService(intent);
	}

	/**
	 * First step of the tap flow: LoadChannelIdTask resolves the station id, then chains into
	 * LoadProgramLocIdTask.
	 */
	private void showProgramDetails(String channelName, long startTime, long endTime) {
		mLoadChannelIdTask = new LoadChannelIdTask(channelName, startTime, endTime, getClass());
		mTaskManager.execute(mLoadChannelIdTask);
	}

	/**
	 * Returns the stationId of the first channel row matching the name with LIKE, or null when
	 * none match, which ends the tap flow with nothing shown.
	 */
	private class LoadChannelIdTask extends SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Long> {

		private String channelName;
		private long startTime;
		private long endTime;

		public LoadChannelIdTask(String channelName, long startTime, long endTime, Class parentClass) {
			super(parentClass);
			this.channelName = channelName;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		protected void onSafePreExecute() {

		}

		@Override
		protected Long doSafeInBackground(Void... params) {
			Long l = null;
			Cursor c = getSherlockActivity().getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI,
					null, "channelName like ?", new String[] { channelName }, null);
			if (c.getCount() > 0) {
				c.moveToFirst();

				long stationId = c.getLong(c.getColumnIndex("stationId"));
				c.close();
				l = stationId;
			} else {
				c.close();
			}
			return l;
		}

		@Override
		protected void onSafeProgressUpdate(Void... values) {

		}

		@Override
		protected void onSafePostExecute(Long result) {
			if (result != null) {
				// Flags any lookup still running so an earlier tap cannot open its details after
				// this newer one.
				if (mLoadProgramIdTask != null) {
					mLoadProgramIdTask.mIsShouldWork = false;
				}
				mLoadProgramIdTask = new LoadProgramLocIdTask(result, startTime, endTime, getClass());
				mTaskManager.execute(mLoadProgramIdTask);
			}
		}
	};

	/**
	 * Delivers a programme's locId only while mIsShouldWork is true; a newer lookup clears the
	 * flag on the older one.
	 */
	private class LoadProgramLocIdTask extends SafeAsyncTaskManager.SafeAsyncTask<Void, Void, String> {

		private long channelId;
		private long startTime;
		private long endTime;

		public boolean mIsShouldWork = true;

		public LoadProgramLocIdTask(long channelId, long startTime, long endTime, Class parentClass) {
			super(parentClass);
			this.channelId = channelId;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		protected void onSafePreExecute() {

		}

		@Override
		protected String doSafeInBackground(Void... params) {
			return loadProgram(channelId, startTime, endTime);
		}

		@Override
		protected void onSafeProgressUpdate(Void... values) {

		}

		@Override
		protected void onSafePostExecute(String result) {
			if (mIsShouldWork && result != null) {
				showProgramDetails(result);
			}
		}
	}

	/**
	 * Runs on the task's background thread. An exact match on channelId, startTime and endTime,
	 * passed as strings, returns the first row's locId and clears the remembered key to -1. A miss
	 * stores the key so mEpgProgramObserver reruns the lookup when the programmes table changes,
	 * and returns null.
	 */
	private String loadProgram(long channelId, long startTime, long endTime) {
		String string = null;
		Cursor c = getSherlockActivity().getContentResolver().query(EpgDataAccess.CONTENT_PROGRAMS_URI,
				null, "channelId = ? AND startTime = ? AND endTime = ? ",
				new String[] { "" + channelId, "" + startTime, "" + endTime }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();

			string = c.getString(c.getColumnIndex("locId"));
			c.close();

			mRememberChannelId = -1;
			mRememberStartTime = -1;
			mRememberEndTime = -1;
		} else {
			mRememberChannelId = channelId;
			mRememberStartTime = startTime;
			mRememberEndTime = endTime;
			c.close();
		}

		return string;
	}

	/**
	 * Opens details only when hosted by TvGuideActivity; with any other host the tap has no effect
	 * unless a subclass overrides this.
	 */
	protected void showProgramDetails(String locId) {
		if (getSherlockActivity() instanceof TvGuideActivity) {
			((TvGuideActivity) getSherlockActivity()).showProgramDetail(locId, null, -1);
		}
	}

	/**
	 * Reads the downloaded file named after the broadcast's imageUrl with special characters
	 * removed, decodes it and sets it on every card whose expected URL equals imageUrl. Icon URLs
	 * are checked only when mLoadChannelsIcon is set, cover URLs always.
	 */
	private class ImageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FileInputStream fis = null;
			Bitmap bitmap = null;
			try {
				fis = context.openFileInput(Utils.removeSpecialCharactersFromUrl(intent.getExtras().getString(
						"imageUrl")));
				bitmap = BitmapFactory.decodeStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// A missing or undecodable file leaves bitmap null, and no view changes.
			if(bitmap != null){
				String url;
	
				if (mLoadChannelsIcon) {
					for (int i = 0; i < mRecommendedPrograms.length; i++) {
						url = intent.getExtras().getString("imageUrl");
						if (url != null && mRecommendedPrograms[i] != null && url.equals(Utils.getUrlToImageForChannel(mRecommendedPrograms[i].getChannelName()))) {
							ImageView channelIcon = (ImageView) mProgramView[i].findViewById(R.id.imageChannelIcon);
							channelIcon.setImageBitmap(bitmap);
						}
					}
				}
	
				for (int i = 0; i < mRecommendedPrograms.length; i++) {
					url = intent.getExtras().getString("imageUrl");
					// For example, a broadcast whose imageUrl equals baseUrl plus slot 1's cover
					// path sets the thumbnail of the second card only.
					if (url != null && mRecommendedPrograms[i] != null && url.equals(WebServiceRequest.baseUrl + mRecommendedPrograms[i].getCover())) {
						ImageView programThumb = (ImageView) mProgramView[i].findViewById(R.id.imageProgramThumb);
						programThumb.setImageBitmap(bitmap);
					}
				}
			}
		}
	}
}
