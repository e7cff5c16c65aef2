/*
 * Hosts four live-TV tabs in a ViewPager linked to a SlidingTabView. The first tab is a categories
 * list. The other three are ProgramsGrid pages that differ only by the GENRE argument 0, 1 and 2,
 * titled all channels, channels in offer and favourites. The page adapter builds all four
 * fragments in its constructor and returns them by position. TITLES supplies both the titles and
 * the page count. The fragment is retained across configuration changes, and the pager opens on
 * the all-channels page.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.CategoryActivity;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.views.SlidingTabView;

import java.util.ArrayList;

public class LiveTvPageSlidingTabStripFragment extends Fragment {

	private SectionsPageAdapter adapter;
	private CategoriesListViewFragment catFragment;
	private ProgramsGrid allFragment;
	private ProgramsGrid avaFragment;
	private ProgramsGrid favFragment;
	public static final String TAG = "PageSlidingTabStripFragment";

	public LiveTvPageSlidingTabStripFragment() {

	}

	/**
	 * This is an instance method, so calling it needs an existing fragment.
	 */
	public LiveTvPageSlidingTabStripFragment newInstance() {
		return new LiveTvPageSlidingTabStripFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining keeps the fields across configuration changes, but onViewCreated still builds
		// a new adapter and fragment set each time.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.sliding_page_tabs_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SlidingTabView tabStrip = (SlidingTabView) view.findViewById(R.id.pager_title_strip);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

		adapter = new SectionsPageAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		tabStrip.setViewPager(pager);
		// Position 1 is the all-channels page, which leaves categories one swipe to the left.
		pager.setCurrentItem(1);
		// Scrolls the tab strip back to its start so the first tab is visible.
		tabStrip.smoothScrollTo(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class SectionsPageAdapter extends FragmentPagerAdapter {
		/**
		 * The title order must match the order in which setFragments adds pages. getString needs
		 * the fragment attached, which holds because the adapter is built in onViewCreated.
		 */
		private final String[] TITLES = { getString(R.string.categories), getString(R.string.all_channels),
				getString(R.string.channels_in_offer), getString(R.string.favorites) };
		private ArrayList<Fragment> listFragments;

		public SectionsPageAdapter(FragmentManager fm) {
			super(fm);
			setFragments();
		}

		private void setFragments() {
			catFragment = new CategoriesListViewFragment();
			// The capacity of 4 matches the number of titles.
			listFragments = new ArrayList<Fragment>(4);
			listFragments.add(catFragment);

			allFragment = new ProgramsGrid();
			Bundle allExtra = new Bundle();
			allExtra.putInt(CategoryActivity.GENRE, 0);
			allFragment.setArguments(allExtra);
			listFragments.add(allFragment);

			avaFragment = new ProgramsGrid();
			Bundle avaExtra = new Bundle();
			avaExtra.putInt(CategoryActivity.GENRE, 1);
			avaFragment.setArguments(avaExtra);
			listFragments.add(avaFragment);

			favFragment = new ProgramsGrid();
			Bundle favExtra = new Bundle();
			favExtra.putInt(CategoryActivity.GENRE, 2);
			favFragment.setArguments(favExtra);
			listFragments.add(favFragment);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public float getPageWidth(int position) {
			// On tablets the categories page takes a quarter of the width
			return ((position == 0) && UIHelper.isTablet(getActivity())) ? 0.25f : super.getPageWidth(position);
		}

		@Override
		public int getCount() {
			// The count comes from TITLES, so listFragments must hold the same number of pages or
			// getItem would go out of bounds.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments created up front rather than building a new one per call.
			return listFragments.get(position);
		}
	}

}
