package tv.norvator.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import tr.ixvoza.app.R;

/**
 * Tutorial page, shown by TutorialActivity (phone) or the tablet settings pane.
 */
public class TutorialFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tutorial_fragment_layout, container, false);
	}
}
