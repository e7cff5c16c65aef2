/*
 * Tablet program list for the TV guide: it hides the date scroller, and a tap on a program
 * highlights it and asks the hosting TvGuideActivity to show that program's details for the
 * current channel.
 */
package app.norvator.tv.online.fragments.tablet;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.fragments.AbstractProgramsListFragment;

public class ProgramsFragment extends AbstractProgramsListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//hide  date scroll in the tablet
		mRootView.findViewById(R.id.dateScrollView).setVisibility(View.GONE);
		return mRootView;
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof TvGuideActivity) {
					programClicked(position);
				}
			}
		});
	}

	/**
	 * The highlight updates even when details cannot be shown. Details need a channel, a live
	 * activity and a non-empty model. The cast requires the host to be a TvGuideActivity or null.
	 */
	public void programClicked(int position) {
		mProgramsAdapter.setSelectedIndex(position);
		mProgramsAdapter.notifyDataSetChanged();
		final TvGuideActivity activity = (TvGuideActivity) getActivity();
		if (mChannel != null && activity != null && mProgramsModel != null && !mProgramsModel.isEmpty()) {
			activity.showProgramDetail(mProgramsModel.get(position).getLocId(), mChannel.getName(), -1, false);
		}
	}

	public void onChannelClicked() {
		// The position from the base class is used only when it lies between 0 and size minus 1.
		// For example, -1 or a position past the end does nothing.
		int pos = getPositionForChannel();
		if (mProgramsModel.size() > pos && pos >= 0) {
			programClicked(pos);
		}
	}
}
