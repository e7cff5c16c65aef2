/*
 * Tablet recordings movie list that forwards a tapped recording's id, channel, start time and
 * expiry time to RecordingsActivity.showDetails. With any other host the tap is ignored.
 */
package app.norvator.tv.online.fragments.tablet;

import app.norvator.tv.online.activities.tablet.RecordingsActivity;
import app.norvator.tv.online.fragments.AbstractRecordingsMoviesFragment;

public class RecordingsMoviesListFragment extends AbstractRecordingsMoviesFragment {

    @Override
    protected void onRecordingClicked(String locId, String channelName, long startTime, long expiryTime) {
		if (getActivity() instanceof RecordingsActivity) {
			RecordingsActivity activity = (RecordingsActivity) getActivity();
			activity.showDetails(locId, channelName, startTime, expiryTime);
		}
	}
}
