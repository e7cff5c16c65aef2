/*
 * Shows the details of one catch-up program, or of a series and its episodes, from rows under
 * CatchupDataAccess.CONTENT_PROGRAMS_URI. setProgramId and setSeriesId switch the mode, restart
 * loader 7 (which fills the episodes list with the series' rows) and call initView. initView
 * queries the provider directly, picks the series or single layout, fills the texts and asks
 * DataDownloaderService for any missing data. That data comes back asynchronously: the content
 * observer re-runs initView when the programs table changes, and a local broadcast delivers the
 * channel image file. The watch menu item resolves a stream URL in the background and sends a
 * playback intent built from the fields initView collected.
 */
package tv.norvator.app.fragments.tablet;

import android.app.ProgressDialog;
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.androidquery.AQuery;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.CatchupEpisodesAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.transactions.MovieUrlTransaction;

public class CatchupProgramDetailsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected String mProgramId;
	protected String mTitle;
	/**
	 * -1 means no series is selected. initView may set this from the program's row, where only
	 * values above 0 count as a series.
	 */
	protected int mSeriesId = -1;
	protected String mChannelName;
	protected AQuery mAq;
	protected int mDuration;
	protected long mAirdate;
	protected View mRoot;
	protected String mGenres;
	private AdapterView mEpisodesList;
	private CatchupEpisodesAdapter mEpisodesAdapter;
	protected SafeAsyncTaskManager<String> mTaskManager;
	private ImageBroadcastReceiver mImageReceiver;
	/**
	 * True only while the content observer is running initView, so that initView skips its series
	 * download request. Without it, each download would write rows, fire the observer and request
	 * the same data again.
	 */
	protected boolean mRefreshFromObserver;

	/**
	 * Weekday abbreviation, day number and full month name in the default locale, used for the
	 * airdate text in both layouts.
	 */
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE d MMMM");
	protected ShareActionProvider mShareActionProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the manager only once per instance. onBtnWatchClicked runs its tasks through it,
		// and onDetach disposes it.
		if (mTaskManager == null) {
			mTaskManager = new SafeAsyncTaskManager<String>(getClass());
		}
	}
	

	@Override
	public void onDetach() {
		mTaskManager.dispose(true);
		super.onDetach();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// createView and createEpisodesAdapter are overridable hooks. Any layout returned must
		// contain episodesListView, layoutSeries and layoutSingle, because this class and initView
		// look them up by id.
		mRoot = createView(inflater,container);
		// The receiver is created here but is registered only between onResume and onPause.
		mImageReceiver = new ImageBroadcastReceiver();
		mAq = new AQuery(getSherlockActivity());
		
		
		// The adapter starts with no cursor; onLoadFinished swaps in the loader's cursor.
		mEpisodesAdapter = createEpisodesAdapter();
		mEpisodesList = (AdapterView) mRoot.findViewById(R.id.episodesListView);
		mEpisodesList.setAdapter(mEpisodesAdapter);

		setHasOptionsMenu(true);
		
		// If an id was set before the view existed, the setters only stored it. This call shows it
		// now that mRoot exists.
		if(mProgramId != null || mSeriesId > -1)
			{
			initView();
			}
		
		mEpisodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag is the adapter's ViewHolder. Choosing an episode goes through
				// setProgramId, which clears mSeriesId; initView then finds the series again from
				// that episode's row.
				CatchupEpisodesAdapter.ViewHolder vh = (CatchupEpisodesAdapter.ViewHolder) view.getTag();
				setProgramId(vh.mProgramId);

			}
		});
		return mRoot;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_catchup_details, menu);
		final MenuItem item = menu.findItem(R.id.menu_share);

		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		// The listener runs SharingHelper.modifyIntent on the chosen intent, starts the activity
		// itself and returns true.
		ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {
			
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				SharingHelper.modifyIntent(getSherlockActivity(), intent);
				getSherlockActivity().startActivity(intent);

				return true;
			}
		};
		mShareActionProvider.setShareHistoryFileName(null);
		mShareActionProvider.setOnShareTargetSelectedListener(listener);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_watch:
			onBtnWatchClicked();
			break;
		default:
			break;
		}

		// Watch is handled here, yet the call still falls through to the superclass, and its
		// result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("tv.norvator.app.networking");
		// Image downloads are announced on this local action. Registration is paired with the
		// unregister in onPause, so no images are applied while the fragment is paused.
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, filter);
		// With notifyForDescendants set to true, changes to URIs under the programs URI also
		// re-run initView through mDetailsDataObserver.
		getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_PROGRAMS_URI, true, mDetailsDataObserver);
		// initLoader reuses loader 7 if it already exists. The setters use restartLoader so the
		// query picks up the new mSeriesId.
		getSherlockActivity().getSupportLoaderManager().initLoader(7, null, this);

	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mImageReceiver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mDetailsDataObserver);
	}

	protected View createView(LayoutInflater inflater,ViewGroup container)
	{
		return inflater.inflate(R.layout.catchup_program_details_fragment_t, container, false);	
	}
	
	protected CatchupEpisodesAdapter createEpisodesAdapter()
	{
		return new CatchupEpisodesAdapter(getSherlockActivity(), null, true);
	}
	
	
	/**
	 * Both branches filter on seriesId. For a series whose mSeriesId is 42, the argument is "42".
	 * For a single program the argument is "-1", so the list shows the rows stored with seriesId
	 * -1.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader loader;
		if (mSeriesId != -1) 
			{
			loader = new CursorLoader(getSherlockActivity(), CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "seriesId =? ", new String[] { "" + mSeriesId }, null);
			} 
		else 
			{
			loader = new CursorLoader(getSherlockActivity(), CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "seriesId =? ", new String[] { "-1" }, null);
			}

		return loader;
	}

	/**
	 * The loader owns the cursor; the adapter only swaps it in.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mEpisodesAdapter.swapCursor(cursor);

	}

	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Clearing mSeriesId makes initView work out the mode from the program's own row. When the
	 * fragment has no activity, the id is only stored, and onCreateView shows it later.
	 */
	public void setProgramId(String programId) {
		mProgramId = programId;
		mSeriesId = -1;
        if(getSherlockActivity() != null) {
    		getSherlockActivity().getSupportLoaderManager().restartLoader(7, null, this);
    		initView();
        }
	}

	/**
	 * Clears mProgramId so that initView shows the series' first row and takes that row's id.
	 */
	public void setSeriesId(int seriesId) {
		mSeriesId = seriesId;
		mProgramId = null;
        if(getSherlockActivity() != null) {
    		getSherlockActivity().getSupportLoaderManager().restartLoader(7, null, this);
    		initView();
        }
	}

	/**
	 * Resolves the mode first (series when mSeriesId is set, otherwise from the program's row),
	 * then shows one layout and fills it. Both layouts use the same child ids, so one block of
	 * code fills whichever layout is visible.
	 */
	protected void initView() {
		boolean isSerial = false;
		
		if(mSeriesId > -1)
			{
			isSerial = true;
			}
		else 
			{
		    Cursor c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "id =? ", new String[] { mProgramId }, null);

		    
			if (c!=null && c.getCount() > 0) 
				{
				c.moveToFirst();
				// A row with seriesId 7 keeps mSeriesId at 7 and uses the series layout. A row
				// with seriesId 0 resets mSeriesId to -1 and uses the single layout. If no row is
				// found, isSerial stays false.
				mSeriesId = c.getInt(c.getColumnIndex("seriesId"));
				if (mSeriesId > 0) 
					{
					isSerial = true;
					}
				else { isSerial = false; mSeriesId = -1; }
				}
			
			if (c!=null) c.close();
			}

		View visibleView;
		if (isSerial) 
			{
			visibleView = mRoot.findViewById(R.id.layoutSeries);
			visibleView.setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.layoutSingle).setVisibility(View.GONE);
			}
		else 
			{
			visibleView = mRoot.findViewById(R.id.layoutSingle);
			visibleView.setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.layoutSeries).setVisibility(View.GONE);
			}

		if (isSerial) 
			{
			Cursor c;
			// With a known program, that program is shown. With only a series, the first row the
			// provider returns for it is shown.
			if(mProgramId != null)
				{
	            c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "id =? ", new String[] {mProgramId }, null);
				}
			else 
				{
	            c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "seriesId =? ", new String[] { "" + mSeriesId }, null);
				}

			// Requests this series' programs unless initView runs for a programs table change. Rows
			// written to the programs table reach the screen through the loader and mDetailsDataObserver.
			if (!mRefreshFromObserver)
				{
				Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
				i.putExtra("getCatchupProgramForSeries", true);
				i.putExtra("DATA", mSeriesId);
				getSherlockActivity().startService(i);
				}

			if (c!=null && c.getCount() > 0) 
				{
				c.moveToFirst();
				
				// Overwrites mProgramId with the row actually shown, so that watching and sharing
				// use it.
				mProgramId = c.getString(c.getColumnIndex("id"));
				mTitle = c.getString(c.getColumnIndex("title"));
				mChannelName = c.getString(c.getColumnIndex("channelName"));
				mGenres = c.getString(c.getColumnIndex("categories"));
				mDuration = c.getInt(c.getColumnIndex("duration"));
				mAirdate = c.getLong(c.getColumnIndex("airdate"));
								
				// Requests the channel logo. ImageBroadcastReceiver later loads the downloaded
				// file into the series layout.
				Intent intent2 = new Intent(getSherlockActivity(), DataDownloaderService.class);
				intent2.putExtra("getImage", true);
				intent2.putExtra("imageUrl", Utils.getUrlToImageForChannel(mChannelName));
				getSherlockActivity().startService(intent2);
				
				((TextView) visibleView.findViewById(R.id.textEpisodeName)).setText(mTitle);
				((TextView) visibleView.findViewById(R.id.textProgramTitle)).setText(c.getString(c.getColumnIndex("seriesName")));
				((TextView) visibleView.findViewById(R.id.textSeasonEpisodeNum)).setText(c.getString(c.getColumnIndex("seasonName")) + ", " + getString(R.string.episode) + " " + c.getString(c.getColumnIndex("episodeNo")));
				((TextView) visibleView.findViewById(R.id.textGenre)).setText(mGenres);
				String desc = c.getString(c.getColumnIndex("description"));
				// An empty description asks the service for the program details. The text appears
				// when the programs table changes and the observer calls initView again.
				if (desc.length() > 0) 
					{
					((TextView) visibleView.findViewById(R.id.textDesc)).setText(c.getString(c.getColumnIndex("description")));
					} 
				else 
					{
					loadDescription(c.getString(c.getColumnIndex("id")));
					}

				((TextView) visibleView.findViewById(R.id.textDate)).setText(mDateFormat.format(new Date(mAirdate)));
				((TextView) visibleView.findViewById(R.id.textDuration)).setText(String.format(getString(R.string.minutes), "" + mDuration));

				ImageView programThumb = (ImageView) visibleView.findViewById(R.id.imageProgram);
				// The AQuery flags turn on the memory cache and the file cache for the poster.
				mAq.id(programThumb).image(c.getString(c.getColumnIndex("poster")), true, true);
				// These values are layout parameters, so they are pixels, not dp. The change
				// applies the next time the view is laid out.
				programThumb.getLayoutParams().width = 200;
				programThumb.getLayoutParams().height = 120;

				}
			if(c!=null) c.close();
			if(getSherlockActivity() != null) {
				// Restarts the loader because mSeriesId may have just been set from the program's
				// row, so the episodes list follows it.
				getSherlockActivity().getSupportLoaderManager().restartLoader(7, null, this);
			}
			} 
		else 
			{
            // Single-program branch: it reads only the row whose id matches mProgramId, and it
            // makes no series download request.
            Cursor c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "id =? ", new String[] { mProgramId }, null);

			if (c!=null && c.getCount() > 0) 
				{
				c.moveToFirst();

				mTitle = c.getString(c.getColumnIndex("title"));
				mChannelName = c.getString(c.getColumnIndex("channelName"));
				mGenres = c.getString(c.getColumnIndex("categories"));
				mDuration = c.getInt(c.getColumnIndex("duration"));
				mAirdate = c.getLong(c.getColumnIndex("airdate"));
				String description = c.getString(c.getColumnIndex("description"));
				
				ImageView programThumb = (ImageView) visibleView.findViewById(R.id.imageProgram);
				
				((TextView) visibleView.findViewById(R.id.textEpisodeName)).setText(mTitle);
				((TextView) visibleView.findViewById(R.id.textGenre)).setText(mGenres);
				((TextView) visibleView.findViewById(R.id.textDuration)).setText(String.format(getString(R.string.minutes), mDuration));
				((TextView) visibleView.findViewById(R.id.textDate)).setText(mDateFormat.format(new Date(mAirdate)));
				((TextView) visibleView.findViewById(R.id.textDesc)).setText(description);
	
				mAq.id(programThumb).image(c.getString(c.getColumnIndex("poster")), true, true);
				programThumb.getLayoutParams().width = 200;
				programThumb.getLayoutParams().height = 120;
				// Same rule as in the series branch: an empty description triggers
				// loadDescription.
				if (description.length() > 0) 
					{
						((TextView) visibleView.findViewById(R.id.textDesc)).setText(description);
					} 
				else 
					{
						loadDescription(c.getString(c.getColumnIndex("id")));
					}
				}

			if (c!=null) c.close();
			}

		// Update the share intent.
		if (mShareActionProvider != null) 
			{
			// The provider exists only after onCreateOptionsMenu, so a share intent is set only if
			// the menu already exists.
			mShareActionProvider.setShareIntent(createShareIntent());
			}
	}

	/**
	 * Only starts the service. The result reaches the screen through the programs table and
	 * mDetailsDataObserver.
	 */
	protected void loadDescription(String programId) {
		Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
		i.putExtra("getCatchupProgramDetails", true);
		i.putExtra("DATA", programId);
		getSherlockActivity().startService(i);
	}

	/**
	 * The intent carries only ACTION_SEND and the text/plain type; no text extra is set here.
	 */
	protected Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		return shareIntent;

	}

	/**
	 * Decodes a downloaded file from the app's private storage, named after the imageUrl extra. It
	 * applies the image only to the channel image in the series layout.
	 */
	private class ImageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileInputStream fis = null;
			Bitmap bitmap = null;

			try {
				// A missing file is only logged. The bitmap then stays null and the view is left
				// unchanged.
				fis = context.openFileInput(Utils.removeSpecialCharactersFromUrl(intent.getExtras().getString("imageUrl")));
				bitmap = BitmapFactory.decodeStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (bitmap != null) 
				{
				ImageView channelImage = (ImageView) mRoot.findViewById(R.id.layoutSeries).findViewById(R.id.imageChannel);
				if (channelImage != null) 
					channelImage.setImageBitmap(bitmap);			
				}
		}
	}

	/**
	 * Shows a progress dialog, resolves mProgramId to a stream URL with MovieUrlTransaction in the
	 * background, then sends a play intent inside the app package. A network or login exception
	 * yields null, so the dialog closes and nothing plays.
	 */
	public void onBtnWatchClicked() {
		mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<String, Void, String>(getClass()) {
			private ProgressDialog progress;

			protected void onSafePreExecute() {
				progress = ProgressDialog.show(getSherlockActivity(), null, getString(R.string.loading));
			}

			protected String doSafeInBackground(String... params) {
				try {
					return new MovieUrlTransaction(getSherlockActivity(), params[0]).execute();
				} catch (NetworkUnavailableException e) {
					e.printStackTrace();
				} catch (NotLoggedInException e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onSafePostExecute(String result) {
				progress.dismiss();
				// The fragment may have lost its activity while the task ran, so playback starts
				// only when both the URL and the activity are present.
				if (result != null && getSherlockActivity() != null) 
					{
					Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
					i.putExtra("tr.ixvoza.app.playback.CATCHUP_STREAM", result);
					i.putExtra("tr.ixvoza.app.playback.catchup.ID", mProgramId);
					i.putExtra("tr.ixvoza.app.playback.catchup.CHANNEL_NAME", mChannelName);
					i.putExtra("tr.ixvoza.app.playback.catchup.AIRDATE", mAirdate);
					i.putExtra("tr.ixvoza.app.playback.catchup.DURATION", mDuration);
					i.putExtra("tr.ixvoza.app.playback.catchup.GENRES", mGenres);
					i.putExtra("tr.ixvoza.app.playback.catchup.EXTRA_TITLE", mTitle);

					IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
					}
				}

			@Override
			protected void onSafeProgressUpdate(Void... values) {
			}
		}, new String[] { mProgramId });
	}
	
    /**
     * new Handler() binds to the Looper of the thread that creates the fragment, so observer
     * callbacks run on that thread.
     */
    private final Handler mHandler = new Handler();
	private final ContentObserver mDetailsDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Changes are ignored until an id is set. The flag around initView stops it from
			// requesting the series download again.
			if(mProgramId != null || mSeriesId > -1)
				{
				mRefreshFromObserver = true;
				initView();
				mRefreshFromObserver = false;
				}
		}
	};

}
