/*
 * Builds one non-cancelable "no connection" dialog at construction time and shows or hides it as
 * the connection state changes. Callers report the state through showDialog, and the OK listener
 * supplied by the caller decides what happens on confirm.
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
public class NetworkDialogHelper {	
	/**
	 * Null when the helper was built with a null Context; showDialog then does nothing.
	 */
	protected Dialog mDialog;	
	
	public NetworkDialogHelper(Context ctx, DialogInterface.OnClickListener okClickListener) {
		mDialog = createDialog(ctx, okClickListener);
	}
	
	public void showDialog(boolean isConnected) {
		if (mDialog != null) displayDialog(isConnected);
	}
	
	protected Dialog createDialog(Context ctx, DialogInterface.OnClickListener okClickListener) {
		if (ctx == null) return null;								
				
		ThemedAlertDialog d = new ThemedAlertDialog(ctx);
		d.setTitle(R.string.network_no_connection_title);
		d.setMessage(ctx.getString(R.string.network_no_connection_msg));		
		
		d.setPositiveButton(R.string.ok, okClickListener);					
		
		// non cancelable		
		d.setCancelable(false);
		
		return d;
	}
	
	/**
	 * Idempotent: the dialog is dismissed only if it is showing, and shown only if it is hidden,
	 * so repeated calls with the same state never stack windows.
	 */
	protected void displayDialog(boolean isConnected) {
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
