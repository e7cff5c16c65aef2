/*
 * Builds one non-cancelable "no connection" alert at construction and later shows or hides it from
 * a boolean connection state. The dialog comes from createNetworkDialog, which subclasses may
 * override. If the constructor got a null context, no dialog exists and showDialog does nothing.
 */
package tv.norvator.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import tr.ixvoza.app.R;

/**
 * Helper class to display a network dialog if necessary
 * 
 */
public class NetworkDialogHelper {

    /**
     * This is null when the helper was built with a null context. Otherwise the same dialog
     * instance is reused for every showDialog call.
     */
    protected Dialog mDialog;

    public NetworkDialogHelper(Context ctx,
            DialogInterface.OnClickListener okClickListener) {
        this.mDialog = createNetworkDialog(ctx, okClickListener);
    }

    /**
     * Shows the dialog when there is no connection and dismisses it otherwise.
     */
    public void showDialog(boolean networkState) {
        if (mDialog != null) {
            displayNetworkDialog(networkState);
        }
    }

    protected Dialog createNetworkDialog(Context ctx,
            DialogInterface.OnClickListener okClickListener) {
        Dialog ret = null;
        // A null context yields a null dialog, and the null check in showDialog then turns every
        // later call into a no-op.
        if (ctx == null) {
            ret = null;
        } else {
            tv.norvator.app.views.ThemedAlertDialog alertDialog = new tv.norvator.app.views.ThemedAlertDialog(ctx);
            alertDialog
                    .setMessage(ctx.getString(R.string.network_no_connection_msg));
            alertDialog.setTitle(R.string.network_no_connection_title);
            alertDialog.setPositiveButton(R.string.ok, okClickListener);
            // Without cancel, the back key cannot close the dialog, so the positive button and its
            // listener are the only way out.
            alertDialog.setCancelable(false);
            ret = alertDialog;
        }
        return ret;
    }

    protected void displayNetworkDialog(boolean networkState) {
        // The isShowing checks make repeated calls with the same state no-ops. For example, two
        // calls with false show the dialog once, and a later true dismisses it.
        if (!networkState) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

    }

}
