/*
 * Builds its whole view in code, with no layout file: a ViewPager filled by TutorialAdapter.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.adapters.tablet.TutorialAdapter;

/**
 * The tutorial: its pages (TutorialAdapter) in a swipeable pager.
 */
public class TutorialFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = new ViewPager(getActivity());
		// A pager needs an id of its own to save and restore its current page, and generateViewId
		// gives one no other view uses.
		pager.setId(View.generateViewId());
		pager.setAdapter(new TutorialAdapter(getActivity()));
		return pager;
	}
}
