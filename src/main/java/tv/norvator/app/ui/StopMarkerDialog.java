/*
 * A yes/no confirmation dialog whose message is the stop-marker string followed by the given
 * position formatted as a duration and a question mark, with the buttons wired to the caller's
 * listeners.
 */
package tv.norvator.app.ui;

import android.content.Context;
import android.content.DialogInterface;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;

/**
 * Simple confirmation dialog showing the stop marker position.
 */
public class StopMarkerDialog extends tv.norvator.app.views.ThemedAlertDialog {
    public StopMarkerDialog(Context ctx, int times, DialogInterface.OnClickListener okAction,
                                DialogInterface.OnClickListener noAction) {
        super(ctx);

        // The times argument is in milliseconds. Integer division turns it into whole seconds
        // before Utils.getDuration, so 90500 becomes 90.
        setMessage(ctx.getString(R.string.vod_stop_marker) + " " + Utils.getDuration(times / 1000) + "?");
        setPositiveButton(R.string.yes, okAction);
        setNegativeButton(R.string.no, noAction);

        // Not cancelable, so the dialog closes only through one of the two buttons.
        setCancelable(false);
    }
}
