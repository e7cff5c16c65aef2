/*
 * Builds a screen of remote-control buttons and forwards each tap as an integer code to
 * onButtonPressed, which is inherited from AbstractRemoteFragment. onCreateView inflates the
 * layout and collects 21 ImageViews into mButtonList in a fixed order. It then builds one
 * StateListDrawable per button, in the same order, through initDrawableStates, and pairs each
 * button with its selector by position. Every button uses this fragment as its click listener, and
 * onClick maps the clicked view's id to its code. Both lists are rebuilt on each onCreateView
 * call, so a recreated view never sees entries from an earlier one.
 */
package app.norvator.tv.online.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.norvator.tv.online.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds only the per-view button and selector lists; what happens to a code is left to the
 * inherited onButtonPressed.
 */
public class RemotePart2Fragment extends AbstractRemoteFragment {
    /**
     * Buttons in this order: top, up, ok, down, bottom, left, right, volume up and down, channel
     * up and down, the four colour keys, rewind, play/pause, forward, rec, dvr, stop. A button's
     * position here must equal the position of its selector in mDrawableStates.
     */
    private List<ImageView> mButtonList;
    /**
     * One selector per button, filled by initDrawableStates in exactly the order of mButtonList
     * and read by index in onCreateView.
     */
    private List<StateListDrawable> mDrawableStates;

    /**
     * Creates the view, both lists and the selectors, then wires click handling.
     * initDrawableStates must run after mDrawableStates is assigned, or its add calls hit a null
     * list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_part2_layout_fragment, container, false);
        // Fresh lists on each call, so a second onCreateView after the view is rebuilt does not
        // append 21 more entries and shift the index pairing.
        mButtonList = new LinkedList<ImageView>();
        mDrawableStates = new LinkedList<StateListDrawable>();
        // The casts assume each of these ids names an ImageView in remote_part2_layout_fragment.
        // An id that is not found adds null here, and the loop below then throws on
        // btn.setOnClickListener.
        mButtonList.add((ImageView) view.findViewById(R.id.btn_top));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_up));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_ok));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_down));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_bottom));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_left));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_right));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_vol_up));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_vol_down));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_channel_up));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_channel_down));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_red));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_green));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_yellow));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_blue));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_rwd));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_play_pause));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_fwd));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_rec));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_dvr));
        mButtonList.add((ImageView) view.findViewById(R.id.btn_stop));
        // Runs only after all 21 buttons are listed. It loads images through getResources, which
        // needs the fragment to be attached, as it is during onCreateView.
        initDrawableStates();

        // Walks both lists in step: button 0 (top) gets selector 0 (stateTop), and button 6
        // (right) gets selector 6 (stateRight). With fewer selectors than buttons, get(index)
        // throws IndexOutOfBoundsException; with one list reordered, a button shows another
        // button's image.
        int index = 0;
        for (ImageView btn : mButtonList) {
            btn.setOnClickListener(this);
            btn.setImageDrawable(mDrawableStates.get(index));
            index++;
        }

        return view;
    }

    /**
     * Maps the tapped view's id to the integer passed to onButtonPressed; an id with no case falls
     * through the switch and sends nothing. Adding a button needs a case here as well as an entry
     * at the same position in both lists.
     */
    @Override
    public void onClick(View v) {
        // Only the buttons in mButtonList register this listener, so v is always one of those
        // ImageViews.
        switch (v.getId()) {
            case R.id.btn_top:
                onButtonPressed(429);
                // Each case ends in break; without it the next case would also run and send a
                // second code for one tap.
                break;
            case R.id.btn_up:
                onButtonPressed(38);
                break;
            case R.id.btn_ok:
                onButtonPressed(13);
                break;
            case R.id.btn_down:
                onButtonPressed(40);
                break;
            case R.id.btn_bottom:
                onButtonPressed(430);
                break;
            case R.id.btn_left:
                onButtonPressed(37);
                break;
            case R.id.btn_right:
                onButtonPressed(39);
                break;
            case R.id.btn_vol_up:
                onButtonPressed(447);
                break;
            case R.id.btn_vol_down:
                onButtonPressed(448);
                break;
            case R.id.btn_channel_up:
                onButtonPressed(427);
                break;
            case R.id.btn_channel_down:
                onButtonPressed(428);
                break;
            case R.id.btn_red:
                onButtonPressed(141);
                break;
            case R.id.btn_green:
                onButtonPressed(142);
                break;
            case R.id.btn_yellow:
                onButtonPressed(143);
                break;
            case R.id.btn_blue:
                onButtonPressed(144);
                break;
            case R.id.btn_rwd:
                onButtonPressed(150);
                break;
            case R.id.btn_play_pause:
                onButtonPressed(146);
                break;
            case R.id.btn_fwd:
                onButtonPressed(151);
                break;
            case R.id.btn_rec:
                onButtonPressed(416);
                break;
            case R.id.btn_dvr:
                onButtonPressed(57399);
                break;
            case R.id.btn_stop:
                onButtonPressed(145);
                break;
        }
    }

    /**
     * Builds one selector per button and appends it to mDrawableStates. The append order is the
     * pairing rule, so a new button needs its block inserted at the same position its ImageView
     * has in mButtonList.
     */
    private void initDrawableStates() {
        StateListDrawable stateTop = new StateListDrawable();
        // StateListDrawable uses the first added entry whose state set matches the view's current
        // state. Pressed is checked first, then focused, and both show the remote_btn_p_ image.
        stateTop.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_top));
        stateTop.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_top));
        // An empty state set matches any state, so it must be added last as the fallback. If it
        // were added first it would win every lookup, and the button would never show its pressed
        // or focused image.
        stateTop.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_top));
        // Index 0, paired with btn_top.
        mDrawableStates.add(stateTop);

        StateListDrawable stateUp = new StateListDrawable();
        stateUp.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_up));
        stateUp.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_up));
        stateUp.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_up));
        mDrawableStates.add(stateUp);

        StateListDrawable stateOk = new StateListDrawable();
        stateOk.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_ok));
        stateOk.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_ok));
        stateOk.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_ok));
        // Index 2, paired with btn_ok.
        mDrawableStates.add(stateOk);

        StateListDrawable stateDown = new StateListDrawable();
        stateDown.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_down));
        stateDown.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_down));
        stateDown.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_down));
        mDrawableStates.add(stateDown);

        StateListDrawable stateBottom = new StateListDrawable();
        stateBottom.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_bottom));
        stateBottom.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_bottom));
        stateBottom.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_bottom));
        mDrawableStates.add(stateBottom);

        StateListDrawable stateLeft = new StateListDrawable();
        stateLeft.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_left));
        stateLeft.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_left));
        stateLeft.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_left));
        mDrawableStates.add(stateLeft);

        StateListDrawable stateRight = new StateListDrawable();
        stateRight.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_right));
        stateRight.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_right));
        stateRight.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_right));
        mDrawableStates.add(stateRight);

        StateListDrawable stateVolUp = new StateListDrawable();
        stateVolUp.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_vol_up));
        stateVolUp.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_vol_up));
        stateVolUp.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_vol_up));
        mDrawableStates.add(stateVolUp);

        StateListDrawable stateVolDown = new StateListDrawable();
        stateVolDown.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_vol_down));
        stateVolDown.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_vol_down));
        stateVolDown.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_vol_down));
        mDrawableStates.add(stateVolDown);

        // The channel selectors use the ch_ drawable names while the button ids spell out channel;
        // they sit at indexes 9 and 10.
        StateListDrawable stateChUp = new StateListDrawable();
        stateChUp.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_ch_up));
        stateChUp.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_ch_up));
        stateChUp.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_ch_up));
        mDrawableStates.add(stateChUp);

        StateListDrawable stateChDown = new StateListDrawable();
        stateChDown.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_ch_down));
        stateChDown.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_ch_down));
        stateChDown.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_ch_down));
        mDrawableStates.add(stateChDown);

        StateListDrawable stateRed = new StateListDrawable();
        stateRed.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_red));
        stateRed.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_red));
        stateRed.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_red));
        mDrawableStates.add(stateRed);

        StateListDrawable stateGreen = new StateListDrawable();
        stateGreen.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_green));
        stateGreen.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_green));
        stateGreen.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_green));
        mDrawableStates.add(stateGreen);

        StateListDrawable stateYellow = new StateListDrawable();
        stateYellow.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_yellow));
        stateYellow.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_yellow));
        stateYellow.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_yellow));
        mDrawableStates.add(stateYellow);

        StateListDrawable stateBlue = new StateListDrawable();
        stateBlue.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_blue));
        stateBlue.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_blue));
        stateBlue.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_blue));
        mDrawableStates.add(stateBlue);

        StateListDrawable stateRwd = new StateListDrawable();
        stateRwd.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_rwd));
        stateRwd.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_rwd));
        stateRwd.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_rwd));
        mDrawableStates.add(stateRwd);

        StateListDrawable statePlayPause = new StateListDrawable();
        statePlayPause.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_play_pause));
        statePlayPause.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_play_pause));
        statePlayPause.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_play_pause));
        mDrawableStates.add(statePlayPause);

        StateListDrawable stateFwd = new StateListDrawable();
        stateFwd.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_fwd));
        stateFwd.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_fwd));
        stateFwd.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_fwd));
        mDrawableStates.add(stateFwd);

        // The rec button at index 18 uses the remote_btn_record images; names differ, and only the
        // position links them.
        StateListDrawable stateRec = new StateListDrawable();
        stateRec.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_record));
        stateRec.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_record));
        stateRec.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_record));
        mDrawableStates.add(stateRec);

        StateListDrawable stateDvr = new StateListDrawable();
        stateDvr.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_dvr));
        stateDvr.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_dvr));
        stateDvr.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_dvr));
        mDrawableStates.add(stateDvr);

        // Last entry, index 20, matching btn_stop, the last button added in onCreateView; after
        // this the list holds 21 selectors, one per button.
        StateListDrawable stateStop = new StateListDrawable();
        stateStop.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.remote_btn_p_stop));
        stateStop.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.remote_btn_p_stop));
        stateStop.addState(new int[] { }, getResources().getDrawable(R.drawable.remote_btn_stop));
        mDrawableStates.add(stateStop);
    }
}
