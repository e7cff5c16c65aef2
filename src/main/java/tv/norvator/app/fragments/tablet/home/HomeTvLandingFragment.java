/*
 * Fills a home-page section with the program on air now and a primetime program for tonight, both
 * read from the EPG content provider. On resume, if the live slot has no program with a channel
 * name yet, loader 0 queries channels; when it finishes, loaders 1 and 8 are started. For those
 * two, onCreateLoader runs loadPrograms synchronously and binds the views directly. One
 * ContentObserver, registered on the programs and channels URIs from onResume to onPause, reruns
 * both loads on each change. loadPrograms also asks the provider helper to download programs for
 * stations lacking a location ID, but only while mShouldLoadPrograms stays above zero.
 */
package tv.norvator.app.fragments.tablet.home;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.listeners.ProgramFinishListener;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.ProgramForProgressShow;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.ui.BitmapCookieAjaxCallback;
import tv.norvator.app.views.ProgramView;

/**
 * Home page section showing the current live program and tonight's primetime program.
 */
public class HomeTvLandingFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final String TAG = "HomeTvLandingFragment";
	private View mRoot;
	/**
	 * Formats start and end instants as 24-hour clock times for the primetime slot, in the
	 * device's default time zone.
	 */
	private final SimpleDateFormat sdf	= new SimpleDateFormat("HH:mm");
	
	/**
	 * Primetime slot views; there is one entry, filled by updatePrimetimeTv from the first cursor
	 * row.
	 */
	private View[] mPrimeTime;
	/**
	 * Live slot views; updateLiveTv binds one cursor row per entry, and onResume reads entry 0 to
	 * decide whether the channel loader must run.
	 */
	private ProgramView[] mLiveTv;
	private AQuery mAq;		
	private final Handler mHandler = new Handler();
	/**
	 * Counts down forced downloads: loadPrograms checks that it is above zero before requesting a
	 * download and decrements it after each non-empty load. Starting at 2 it goes 2→1→0, so only
	 * the first two non-empty loads can force a download.
	 */
	private int mShouldLoadPrograms = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.home_tv_fragment_landing_norvator, container, false);
		mAq = new AQuery(getSherlockActivity());
		
		mLiveTv = new ProgramView[]{(ProgramView) mRoot.findViewById(R.id.home_tv_1),};

		mPrimeTime = new View[]{mRoot.findViewById(R.id.home_primetime_1)};
		
		return mRoot;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both URIs share one observer, so the single unregister call in onPause removes it; the
		// true argument also delivers changes on descendant URIs.
		getSherlockActivity().getContentResolver().registerContentObserver(
				EpgDataAccess.CONTENT_PROGRAMS_URI, true, mProgramsObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(
				EpgDataAccess.CONTENT_CHANNELS_URI, true, mProgramsObserver);
		// The channel loader runs only while the live slot is unbound, as on first show; once a
		// program with a channel name is set, refreshes come from the observer.
		if((mLiveTv[0].getProgram() == null) || (mLiveTv[0].getProgram().getChannelName() == null)){
			Log.i(TAG, "Fetching channels...");
			// If a loader with this ID already exists, initLoader reuses it instead of creating a
			// new one.
			getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(mProgramsObserver);
	}
	
	/**
	 * Loader IDs dispatched in onCreateLoader and onLoadFinished; ID_LOADER_CHANNELS equals the
	 * literal 0 passed in onResume.
	 */
	private static final int ID_LOADER_CHANNELS = 0;
	private static final int ID_LOADER_PROGRAMS = 1;
	private static final int ID_LOADALL_PROGRAMS = 8;
	
	/**
	 * Binds up to mLiveTv.length cursor rows to the live slots and then closes the cursor; it
	 * reads the title, channelName, startTime, endTime, channelId and locId columns.
	 */
	private void updateLiveTv(Cursor c){
		Log.d(TAG, "Updating Live TV, cursor length: " + c.getCount());
		for(int i =0; i<Math.min(c.getCount(), mLiveTv.length); i++){
			c.moveToPosition(i);
			
			final String title = c.getString(c.getColumnIndex("title")); 
			final String channelName = c.getString(c.getColumnIndex("channelName"));
			final long startTime = c.getLong(c.getColumnIndex("startTime"));
			final long endTime = c.getLong(c.getColumnIndex("endTime")); 
			final CharSequence time = ProgramUtils.getTimeString(startTime, endTime);
			final long stationId = c.getLong(c.getColumnIndex("channelId"));
			// The thumbnail URL comes from the station ID alone, not from the program row.
			String thumbUrl = ProgramUtils.getLiveImageUrl(getActivity(), stationId);
			
			final String channelIcon = Utils.getUrlToImageForChannel(channelName);
			
			final String locId = c.getString(c.getColumnIndex("locId"));
						
			final ProgramView pv = mLiveTv[i];
							
			((TextView) pv.findViewById(R.id.streamProgramTitle)).setText(title);
			((TextView) pv.findViewById(R.id.streamProgramDate)).setText(channelName);
			((TextView) pv.findViewById(R.id.streamProgramMisc)).setText(time);
			// The thumbnail loads asynchronously with a default placeholder; the channel icon goes
			// through AQuery with memory and file caching, a target width of 120 and a fallback
			// drawable.
			new BitmapCookieAjaxCallback(R.drawable.default_watchtv_img200x120).imageView(
					(ImageView) pv.findViewById(R.id.streamProgramIcon)).url(thumbUrl).async(getSherlockActivity());
			ImageView chIcon = (ImageView) pv.findViewById(R.id.streamChannelIcon); 
			mAq.id(chIcon).image(channelIcon, true, true, 120, R.drawable.def_channel_img);
			// The view receives the station, location ID and times; when it reports the program
			// finished, the listener below reloads the live slot.
			pv.setProgram(new ProgramForProgressShow(stationId, locId, startTime, endTime, channelName));
			pv.setProgramFinishListener(new ProgramFinishListener() {
				
				@Override
				public void onProgramFinished(long channelId, String locationId) {
					// The loader is destroyed first because initLoader on an existing ID would not
					// call onCreateLoader again; re-creating it reruns loadPrograms(true).
					getSherlockActivity().getSupportLoaderManager().destroyLoader(ID_LOADER_PROGRAMS);
					getSherlockActivity().getSupportLoaderManager().initLoader(ID_LOADER_PROGRAMS, null, HomeTvLandingFragment.this);
					
				}
			});
			// The view's first child handles taps: it publishes a statistics event with the title
			// and source "homePage", then sends a play intent carrying the channel ID within the
			// app package.
			pv.getChildAt(0).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
					i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", stationId);
					
					StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(title, "homePage"));
					IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
				}
			});
		}
		
		c.close();
	}
	
	/**
	 * Binds up to mPrimeTime.length rows; unlike updateLiveTv, it leaves the cursor open, and
	 * loadPrograms closes it.
	 */
	private void updatePrimetimeTv(Cursor c){
		for(int i = 0; i < Math.min(c.getCount(), mPrimeTime.length); i++){
			c.moveToPosition(i);			
			ImageView image = (ImageView) mPrimeTime[i].findViewById(R.id.channelImage);
			TextView title = (TextView) mPrimeTime[i].findViewById(R.id.programTitle);
			TextView channel = (TextView) mPrimeTime[i].findViewById(R.id.channelName);
			TextView time = (TextView) mPrimeTime[i].findViewById(R.id.channelTime);
			final String channelName = c.getString(c.getColumnIndex("channelName"));
			final String programLocId = c.getString(c.getColumnIndex("locId"));
			final long programStartTime = c.getLong(c.getColumnIndex("startTime"));
			final String channelIcon = Utils.getUrlToImageForChannel(channelName);
			mAq.id(image).image(channelIcon, true, true, 120, R.drawable.def_channel_img);
			
			channel.setText(channelName);
			title.setText(c.getString(c.getColumnIndex("title")));
			// The range is shown as two HH:mm times; for example, a start at 20:00 and an end at
			// 21:30 give "20:00 - 21:30".
			time.setText(sdf.format(new Date(c.getLong(c.getColumnIndex("startTime")))) + " - " +
						sdf.format(new Date(c.getLong(c.getColumnIndex("endTime")))));
			// A tap opens the TV guide with the program's location ID, channel name and start
			// time, plus a true extra named setPrimetime.
			mPrimeTime[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					Intent intent = new Intent(getSherlockActivity(), TvGuideActivity.class);
					intent.putExtra("programLocId", programLocId);
					intent.putExtra("channelName", channelName);
					intent.putExtra("startTime", programStartTime);
					intent.putExtra("setPrimetime", true);
					startActivity(intent);
				}
			});
		}
		
		
	}
	
	private void fetchNowPrograms(){
		Log.d(TAG, "Fetching programs after channels load");
		getSherlockActivity().getSupportLoaderManager().initLoader(ID_LOADER_PROGRAMS, null, this);
	}
	
	private void fetchPrimetimePrograms(){
		Log.d(TAG, "Fetching programs after channels load");
		getSherlockActivity().getSupportLoaderManager().initLoader(ID_LOADALL_PROGRAMS, null, this);
	}
	
	/**
	 * Only the channel ID returns a CursorLoader. For the two program IDs, the query and view
	 * binding run right here through loadPrograms, and null is returned.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(id == ID_LOADER_CHANNELS){
			Log.i(TAG, "Running channels loader");
			CursorLoader loader = new CursorLoader(getActivity(), EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
			return loader;
		} else if(id == ID_LOADER_PROGRAMS){
			loadPrograms(true);
		} else if(id == ID_LOADALL_PROGRAMS){
			loadPrograms(false);
		}
		return null;
	}
	
	/**
	 * Queries programs per channel and binds them to the live slot when isLiveTv is true, or to
	 * the primetime slot when it is false.
	 */
	private void loadPrograms(boolean isLiveTv){
		Uri mChannelsProgramsUri = EpgDataAccess.CONTENT_CHANNELS_PROGRAMS_URI;
		long startTime = System.currentTimeMillis();
		String sortOrder = null;
		String selectionArgs[] = null;
		Cursor c;
		String isPrimetime = "";
		// Only the third selection argument differs: it is empty for live and the localized
		// "tonight" string for primetime.
		if(!isLiveTv){
			isPrimetime = getString(R.string.tonight);
		}
		// The arguments go with a null selection, so the provider for this URI decides how they
		// are used; the first one is the current time in milliseconds.
		String[] nowProgramsSelectionArgs = new String[] { startTime + "", "0", isPrimetime, "noEmpty", "-1" };
		selectionArgs = nowProgramsSelectionArgs;
		c = getActivity().getContentResolver().query(mChannelsProgramsUri, null, null, selectionArgs, sortOrder);
		// An empty result leaves the views as they were.
		if(c.getCount() == 0){
			c.close();
		} else {
			// The returned array is never null, though it may be empty; it holds station IDs of
			// rows that lack a location ID among the rows about to be shown.
			String[] forceDownload = checkIfProgramInCursor(c, isLiveTv);
			if(forceDownload != null && mShouldLoadPrograms > 0){
				EpgProviderHelper.forceDownloadPrograms(getActivity(), forceDownload);
			}
			if(isLiveTv){
				updateLiveTv(c);
				mShouldLoadPrograms--;
			} else {
				updatePrimetimeTv(c);
				mShouldLoadPrograms--;
			}
			c.close();
		}
	}
	
	/**
	 * Walks rows from the cursor's current position, which for a fresh query is before row 0. It
	 * checks at most as many rows as the target section has slots and adds the stationId of each
	 * row whose locId is null.
	 */
	private String[] checkIfProgramInCursor(Cursor c, boolean isLiveTv){
		List<String> list = new LinkedList<String>();
		int length = 0;
		if(isLiveTv){
			length = mLiveTv.length;
		} else {
			length = mPrimeTime.length;
		}
		int count = 0;
		if(c != null && c.getCount() > 0){
			while(c.moveToNext() && count < length){
				String s = c.getString(c.getColumnIndex("locId"));
				if(s == null){
					list.add(c.getString(c.getColumnIndex("stationId")));
				}
				count++;
			}
		}
		String[] arr = new String[list.size()];
		String[] myArr = list.toArray(arr);
		return myArr;
	}

	/**
	 * Runs on the Handler created with the fragment, so each change triggers a live and a
	 * primetime query, plus view updates, on that handler's thread.
	 */
	private final ContentObserver mProgramsObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			loadPrograms(true);
			loadPrograms(false);
		}
	};

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Once channels are loaded, both program loaders are started.
		if(loader.getId() == ID_LOADER_CHANNELS){
			Log.i(TAG, "Channels loader finished; fetching programs");
			fetchNowPrograms();
			fetchPrimetimePrograms();
		} else if(loader.getId() == ID_LOADER_PROGRAMS){
			Log.i(TAG, "Programs fetched! Updating view");
			updateLiveTv(data);			
		} else if(loader.getId() == ID_LOADALL_PROGRAMS){
			Log.i(TAG, "Programs for primetime fetched! Updating view");
			updatePrimetimeTv(data);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
