/*
 * Lists search results and opens a destination screen for a tapped result, choosing tablet or
 * smartphone destinations from SystemHelper.isTablet. On smartphones a filter spinner is also
 * shown; its entries come from R.array.search_menu_norvator with counts filled in by
 * updateFilterNumber, and a selection goes to a hosting AbstractSearchActivity. Result types 1
 * (channel), 4 (programme) and 4096 (VOD) are handled, and any other type does nothing. Results
 * arrive through updateModel.
 */
package tv.norvator.app.fragments.tablet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.AbstractSearchActivity;
import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.SearchResultsAdapter;
import tv.norvator.app.adapters.smartphone.SpinnerSearchAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.SearchElement;

public class SearchResultsFragment extends SherlockFragment {

	private List<String> mFilterModel;
	private SpinnerSearchAdapter mFilterAdapter;
	private IcsSpinner mFilterSpinner;
	private SearchResultsAdapter mResultsAdapter;
	/**
	 * Set once in onCreateView; it decides both whether the spinner exists and where a tap
	 * navigates.
	 */
	private boolean mIsTablet;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIsTablet = SystemHelper.isTablet(getSherlockActivity());

		mRootView = inflater.inflate(R.layout.search_results_layout, container, false);
		mResultsAdapter = new SearchResultsAdapter(getSherlockActivity());
		ListView list = (ListView) mRootView.findViewById(R.id.resultsList);
		list.setAdapter(mResultsAdapter);

		// The spinner fields used by updateFilterNumber exist only after this smartphone-only
		// setup.
		if (!mIsTablet) {
			initSmartphoneElements();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SearchElement element = (SearchElement) mResultsAdapter.getItem(position);
				if (mIsTablet) {
					serveOnTablet(element);
				} else {
					serveOnSmartphone(element);
				}
			}
		});

		return mRootView;
	}

	private void initSmartphoneElements() {
		mFilterSpinner = (IcsSpinner) mRootView.findViewById(R.id.spinnerFilter);
		mFilterModel = new LinkedList<String>();

		// mFilterModel is handed to the adapter here and refilled later by updateFilterNumber.
		mFilterAdapter = new SpinnerSearchAdapter(getSherlockActivity(), -1, mFilterModel);
		mFilterAdapter.setNotifyOnChange(true);
		mFilterSpinner.setAdapter(mFilterAdapter);
		mFilterSpinner.setVisibility(View.VISIBLE);

		mFilterSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
				// Spinner positions use the same indexes as the menu entries in
				// R.array.search_menu_norvator.
				if (getSherlockActivity() instanceof AbstractSearchActivity) {
					AbstractSearchActivity activity = (AbstractSearchActivity) getSherlockActivity();
					activity.onItemMenuClick(position);
				}
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
			}
		});
	}

	/**
	 * Replaces the whole result list; mResultsAdapter exists only after onCreateView.
	 */
	public void updateModel(List<SearchElement> model) {
		mResultsAdapter.setModel(model);
		mResultsAdapter.notifyDataSetChanged();
	}

	public void updateFilterNumber(int tv, int vod) {
		// Skips the update while no activity is attached, since the string resources come from it.
		if(getSherlockActivity() != null){
			String[] elements = getSherlockActivity().getResources().getStringArray(R.array.search_menu_norvator);
			int all = 0;
			// Only positive counts are summed, so -1, meaning unknown, adds nothing: tv -1 and vod
			// 5 give All 5, TV "?" and VOD 5.
			if (tv > 0) {
				all = all + tv;
			}
			if (vod > 0) {
				all = all + vod;
			}
	
			// Each of the first three entries in R.array.search_menu_norvator is a format string with one
			// %s.
			elements[0] = String.format(elements[0], all + "");
			elements[1] = String.format(elements[1], tv == -1 ? "?" : tv + "");
			elements[2] = String.format(elements[2], vod == -1 ? "?" : vod + "");
	
			mFilterModel.clear();
			// Entries after the first three are copied unformatted.
			mFilterModel.addAll(Arrays.asList(elements));
			mFilterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts a smartphone screen for the result type; channel results first look up the station id
	 * by name.
	 */
	private void serveOnSmartphone(SearchElement element) {
		Cursor channelIdcursor;
		Calendar c;
		Intent channelIntent;
		Intent i;
		Intent vodIntent;

		switch (element.getResultType()) {
			case 1:
				// channel
				channelIdcursor = getSherlockActivity().getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null,
						"channelName like ? ", new String[] { element.getChanelName() }, null);
				// Stays -1 when no channel matches, so ProgramsActivity then receives the string
				// "-1".
				long channelId = -1;
				if (channelIdcursor.getCount() > 0) {
					channelIdcursor.moveToFirst();
					channelId = channelIdcursor.getLong(channelIdcursor.getColumnIndex("stationId"));
					channelIdcursor.close();
				}
				channelIdcursor.close();
	
				c = Calendar.getInstance();
				channelIntent = new Intent(getSherlockActivity(), ProgramsActivity.class);
				channelIntent.putExtra("channelId", "" + channelId);
				channelIntent.putExtra("channelName", element.getChanelName());
				// The current time is passed as the date to show.
				channelIntent.putExtra("date", c.getTimeInMillis());
				startActivity(channelIntent);
				break;
			case 4:
				// recording / program
				i = new Intent(getSherlockActivity(), ProgramDetailsActivity.class);
				i.putExtra("locId", element.getProgramId());
				i.putExtra("channelName", element.getChanelName());
				i.putExtra("startTime", element.getStartTime());
				startActivity(i);
				break;
			case 4096:
				// vod
				vodIntent = new Intent(getSherlockActivity(), VodDetailsActivity.class);
				vodIntent.putExtra(VodDetailsActivity.VOD_ID, element.getVodId());
				startActivity(vodIntent);
				break;
		}
	}

	/**
	 * Every tablet destination is TvGuideActivity or VodLandingPageActivity, using different extra
	 * keys from the smartphone path.
	 */
	private void serveOnTablet(SearchElement element) {
		Intent intent = null;
		switch (element.getResultType()) {
			case 1:
				// channel
				intent = new Intent(getSherlockActivity(), TvGuideActivity.class);
				intent.putExtra("channelName", element.getChanelName());
				break;

			case 4:
				// recording / program
				intent = new Intent(getSherlockActivity(), TvGuideActivity.class);
				intent.putExtra("programLocId", element.getProgramId());
				intent.putExtra("channelName", element.getChanelName());
				intent.putExtra("startTime", element.getStartTime());
				break;

			case 4096:
				// vod
				intent = new Intent(getSherlockActivity(), VodLandingPageActivity.class);
				intent.putExtra("vodId", element.getVodId());
				break;
		}
		if (intent != null) {
			// NEW_TASK with CLEAR_TASK clears the existing task before starting, so Back does not
			// return to the search screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}
}
