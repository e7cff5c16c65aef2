/*
 * Creates a view pager in code and fills it with the tutorial adapter, one tutorial page per
 * adapter page.
 */
package tv.norvator.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.actionbarsherlock.app.SherlockFragment;

import app.norvator.tv.online.adapters.tablet.TutorialAdapter;

/**
 * Tutorial pages (TutorialAdapter) in a swipeable pager, shown by TutorialActivity (phone) or the
 * tablet settings pane.
 */
public class TutorialFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = new ViewPager(getSherlockActivity());
		// A pager needs an id to save and restore its current page; a generated id does not clash
		// with the ids defined in layouts.
		pager.setId(View.generateViewId());
		pager.setAdapter(new TutorialAdapter(getSherlockActivity()));
		return pager;
	}
}
