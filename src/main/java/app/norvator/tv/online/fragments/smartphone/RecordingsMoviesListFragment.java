/*
 * Shows the recordings list with a spinner that switches between unwatched, all and planned
 * recordings, and opens the details screen when a recording is tapped. The spinner's selection
 * sets the base class mode and, except on the first selection, publishes a statistics event.
 * onRecordingClicked passes the recording's ids and times to ProgramDetailsActivity.
 */
package app.norvator.tv.online.fragments.smartphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.adapters.SpinnerTimeAdapter;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.AbstractRecordingsMoviesFragment;

public class RecordingsMoviesListFragment extends AbstractRecordingsMoviesFragment {

    private Spinner mMenuSpinner;
    private String[] mMenuModel;
    private View mSpinnerLayout;
    /**
     * Blocks the statistics event for the first onItemSelected, which a Spinner fires for its
     * initial selection after the adapter is set, so only the user's choices are counted.
     */
    private boolean mCanSendStats = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Makes the spinner row visible in the layout built by the base class.
        v.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);

        mMenuSpinner = (Spinner) v.findViewById(R.id.spinnerMenu);
        mMenuModel = new String[]{getString(R.string.unwatched), getString(R.string.all_recordings),
                getString(R.string.planned)};
        mCanSendStats = false;
        mMenuSpinner.setAdapter(new SpinnerTimeAdapter(getActivity(), -1, mMenuModel));
        mMenuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner order differs from the mode numbers: position 0 (unwatched) is mode
                // 1, position 1 (all) is mode 0, and position 2 (planned) is mode 2.
                switch (position) {
                    case 0:
                        if (mCanSendStats) {
                            StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("recordings", "unwatched"));
                        }
                        setMode(1);
                        break;
                    case 1:
                        if (mCanSendStats) {
                            StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("recordings", "all"));
                        }
                        setMode(0);
                        break;
                    case 2:
                        if (mCanSendStats) {
                            StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("recordings", "planned"));
                        }
                        setMode(2);
                        break;
                }
                // Set after the first call, so every later selection publishes its event.
                mCanSendStats = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    @Override
    protected void onRecordingClicked(String locId, String channelName, long startTime, long expiryTime) {

        // Unlike the programme list, this screen also gets startTime, expiryTime and isRecording
        // set to true, which marks the entry as a recording.
        Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
        i.putExtra("locId", locId);
        i.putExtra("channelName", channelName);
        i.putExtra("startTime", startTime);
        i.putExtra("isRecording", true);
        i.putExtra("expiryTime", expiryTime);
        startActivity(i);

    }

}
