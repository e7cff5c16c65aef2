/*
 * Shows how much recording time is left as text and how much space is used as a progress bar.
 * onCreateView picks a tablet or phone layout. onResume switches between that display and a login
 * prompt each time the fragment returns. Outside code supplies totals through updateProgressData,
 * which treats them as seconds and turns the remainder into hours and minutes.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.misc.UIHelper;

public class RecordingsProgressBarFragment extends Fragment {

	private long mHour, mMin;
	private TextView mTimeView;
	private ProgressBar mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (UIHelper.isTablet(getActivity())) {
			view = inflater.inflate(R.layout.recordings_available_space_layout_t, container, false);
			// The Handler posts to the thread that created it. After 100 ms the bar is set to 400
			// pixels wide, by which time mProgress has been assigned below. Its layout params must
			// be RelativeLayout ones for the cast to succeed.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgress.getLayoutParams();
					lp.width = 400;
					mProgress.setLayoutParams(lp);
				}
			}, 100);
		} else {
			view = inflater.inflate(R.layout.recordings_available_space_layout_s, container, false);
		}
		mTimeView = (TextView) view.findViewById(R.id.textTime);
		mProgress = (ProgressBar) view.findViewById(R.id.progressBar);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (PermissionManager.isLoggedIn(getActivity())) {
			mTimeView.setBackgroundResource(android.R.color.transparent);
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mTimeView.setText(getString(R.string.recording_need_login));
			mTimeView.setBackgroundResource(R.color.second_primary_color);
			mProgress.setVisibility(View.GONE);
		}

		// Tapping the text asks PermissionManager about recordings access; the returned value is
		// not used here.
		mTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PermissionManager.isAllowed(getActivity(), PermissionManager.Action.AccessRecordings);
			}
		});
	}

	public void updateProgressData(long total, long occupied) {
		// When logged out nothing changes, so the login prompt set in onResume stays.
		if (PermissionManager.isLoggedIn(getActivity())) {
			// Both values are cast to int, so amounts beyond the int range wrap.
			mProgress.setMax((int) total);
			mProgress.setProgress((int) occupied);
			long availableSeconds = total - occupied;
			// Example: total 10000 and occupied 2600 leave 7400 s. That is 2 h, then (7400 − 7200)
			// / 60 = 3 min, and the leftover 20 s are dropped.
			mHour = availableSeconds / 3600;
			mMin = (availableSeconds - mHour * 3600) / 60;
			mTimeView.setText(String.format(getString(R.string.recording_available_time), mHour + "", mMin + ""));
		}
	}

}
