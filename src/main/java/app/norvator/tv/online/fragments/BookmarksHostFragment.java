/*
 * Hosts a two-page ViewPager whose pages come from an inline adapter, and binds the SlidingTabView
 * strip to that pager.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.views.SlidingTabView;

/**
 * Bookmarks: the VOD and the catch-up bookmarks in two tabs.
 */
public class BookmarksHostFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sliding_page_tabs_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SlidingTabView tabStrip = (SlidingTabView) view.findViewById(R.id.pager_title_strip);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager owns the pages, since they live inside this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when a page does not exist yet; position 0
				// is VOD and any other position is catch-up.
				return position == 0 ? new BookmarksVodFragment() : new BookmarksCatchupFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Titles must follow the same order as getItem.
				return getString(position == 0 ? R.string.vod : R.string.catchup_tv);
			}
		});
		tabStrip.setViewPager(pager);
	}
}
