package tv.norvator.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import tr.ixvoza.app.R;

/**
 * Self-care page, shown by SelfCareActivity (phone and tablet).
 */
public class SelfCareFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.self_care_fragment_layout, container, false);
	}
}
