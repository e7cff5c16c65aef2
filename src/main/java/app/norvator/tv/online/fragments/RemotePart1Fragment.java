/*
 * Builds the remote's first page in code: a 3-column grid of buttons made from two parallel
 * arrays, with label i going with key code i. Each button stores its code as its tag, and the
 * shared click handler reads it back and passes it to onButtonPressed.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import app.norvator.tv.online.ds.misc.Constants;

/**
 * First page of the remote: the digit keys and the menu keys (standby, guide, list, menu, search,
 * VOD, info, back, exit, mute). Each tap sends its key code to the box.
 */
public class RemotePart1Fragment extends AbstractRemoteFragment {
    private static final int COLUMNS = 3;
    /**
     * The menu key code is kept here rather than in Constants.
     */
    private static final int RC_MENU = 642;

    /**
     * LABELS and CODES must stay the same length and order; 21 entries fill seven rows.
     */
    private static final String[] LABELS = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "OFF", "0", "MUTE",
            "GUIDE", "LIST", "MENU",
            "SEARCH", "VOD", "INFO",
            "BACK", "EXIT", ""};
    private static final int[] CODES = {
            Constants.rc_1, Constants.rc_2, Constants.rc_3,
            Constants.rc_4, Constants.rc_5, Constants.rc_6,
            Constants.rc_7, Constants.rc_8, Constants.rc_9,
            Constants.rc_off, Constants.rc_0, Constants.rc_volume_mute,
            Constants.rc_epg, Constants.rc_list, RC_MENU,
            Constants.rc_search, Constants.rc_vod, Constants.rc_info,
            Constants.rc_back, Constants.rc_exit, Constants.rc_av};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(COLUMNS);
        for (int i = 0; i < LABELS.length; i++) {
            // Any slot whose code is rc_av gets no button; here that is only the last, blank slot,
            // so 20 buttons are made.
            if (CODES[i] == Constants.rc_av) {
                continue;
            }
            Button button = new Button(getActivity());
            button.setText(LABELS[i]);
            button.setTag(CODES[i]);
            button.setOnClickListener(this);
            // Weight 1 on both specs makes the buttons share rows and columns evenly.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            grid.addView(button, params);
        }
        return grid;
    }

    @Override
    public void onClick(View v) {
        onButtonPressed((Integer) v.getTag());
    }
}
