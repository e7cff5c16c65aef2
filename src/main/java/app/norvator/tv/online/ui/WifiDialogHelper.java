/*
 * Holds one non-cancelable Wi-Fi warning dialog with no title, created once from the constructor's
 * Context. It is shown while showDialog reports no connection and dismissed once the connection
 * returns.
 */
package app.norvator.tv.online.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.R;
import app.norvator.tv.online.views.ThemedAlertDialog;

/**
 * Helper class that displays alert dialog.
 */
public class WifiDialogHelper {
	/**
	 * Stays null for a null Context, and every display call then returns without doing anything.
	 */
	protected Dialog mDialog;	
	
	public WifiDialogHelper(Context ctx, DialogInterface.OnClickListener okClickListener) {
		mDialog = createNetworkDialog(ctx, okClickListener);
	}
	
	public void showDialog(boolean isConnected) {
		if (mDialog != null) displayNetworkDialog(isConnected);
	}
	
	protected Dialog createNetworkDialog(Context ctx, DialogInterface.OnClickListener okClickListener) {
		if (ctx == null) return null;								
				
		ThemedAlertDialog d = new ThemedAlertDialog(ctx);		
		d.setMessage(ctx.getString(R.string.wifi_no_connected_msg));		
		
		// set positive button
		d.setPositiveButton(R.string.ok, okClickListener);					
		
		// non cancelable		
		d.setCancelable(false);
		return d;
	}
	
	/**
	 * Dismisses only a visible dialog and shows only a hidden one, so repeated calls with the same
	 * state change nothing.
	 */
	protected void displayNetworkDialog(boolean isConnected) {				
		if (isConnected) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} else {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
}
