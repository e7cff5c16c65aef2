/*
 * Base for remote-control screens: a key press is sent as a broadcast carrying the key code, the
 * set-top box is pinged, and the hosting dialog closes if the ping finds no connection. Key codes
 * listed in a static table also publish a statistics event named for that key. Subclasses call
 * onButtonPressed from their click handling.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.View;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.statistics.RCKeyDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.PingTransaction;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractRemoteFragment extends Fragment implements View.OnClickListener {

    /**
     * Key codes that also publish a statistics event, each mapped to the name recorded for it;
     * other codes are only broadcast.
     */
    private static final HashMap<Integer, String> sStatsSupportedKeys;
    static {
        sStatsSupportedKeys = new HashMap<>();

        sStatsSupportedKeys.put(458, "guide");
        sStatsSupportedKeys.put(134, "list");
        sStatsSupportedKeys.put(642, "menu");
        sStatsSupportedKeys.put(444, "search");
        sStatsSupportedKeys.put(135, "standby");
        sStatsSupportedKeys.put(61457, "vod");
    }

    protected void onButtonPressed(int keyCode){
        Activity activity = getActivity();
        // The ping runs asynchronously and does not hold back the broadcast below; on a false
        // result a parent DialogFragment is dismissed, while any other parent is only logged.
        PingTransaction.pingStb(activity, new AQueryOnCompleteListener<Boolean>() {
            @Override
            public void onCompleted(List<Boolean> results) {

            }

            @Override
            public void onCompleted(Object results) {
                boolean connected = (Boolean) results;
                if (!connected){
                    Fragment parent = getParentFragment();
                    if (parent instanceof DialogFragment) {
                        ((DialogFragment) parent).dismiss();
                    } else {
                        Log.w("AbstractRemoteFragment", "unexpected parent fragment " + parent + " -- cannot dismiss it");
                    }
                }
            }
        });
        Intent intent = new Intent();
        intent.setAction("app.norvator.tv.online.networking.stbrequest");
        intent.putExtra("eventKeyPressed", true);
        intent.putExtra("msg", keyCode);
        getActivity().sendBroadcast(intent);

        // The statistics event is published after the broadcast and only for codes present in the
        // table.
        if (sStatsSupportedKeys.containsKey(keyCode)) {
            StatisticsManager.getInstance(getActivity()).publishEvent(
                    new RCKeyDictionary(sStatsSupportedKeys.get(keyCode)));
        }
    }
}
