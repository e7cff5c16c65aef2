/*
 * Builds a non-cancelable server-failure alert and shows it once per helper. The caller supplies
 * the OK listener. The static showDefault covers the common case: the dialog's OK button closes
 * the dialog and finishes the given activity.
 */
package app.norvator.tv.online.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.R;
import app.norvator.tv.online.views.ThemedAlertDialog;

/**
 * Helper class that displays alert dialog for unknown server error.
 */
public class ServerFailDialogHelper {	
	/**
	 * Null if the constructor got a null Context, in which case showDialog is a no-op.
	 */
	protected Dialog mDialog;	
	
	public ServerFailDialogHelper(Context ctx, DialogInterface.OnClickListener okClickListener) {
		mDialog = createDialog(ctx, okClickListener);
	}
	
	public void showDialog() {
		if (mDialog != null) displayDialog();
	}
	
	protected Dialog createDialog(Context ctx, DialogInterface.OnClickListener okClickListener) {
		if (ctx == null) return null;								
				
		ThemedAlertDialog d = new ThemedAlertDialog(ctx);
		d.setTitle(R.string.server_fail_title);
		d.setMessage(ctx.getString(R.string.server_fail_msg));		
		
		d.setPositiveButton(R.string.ok, okClickListener);					
		
		// non cancelable		
		d.setCancelable(false);
		
		return d;
	}
	
	/**
	 * Shows only when the dialog is not already visible, so repeated calls do not reopen it.
	 */
	protected void displayDialog() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	/**
	 * Does nothing for a null activity. Otherwise it builds a new helper on each call, so two
	 * calls can put up two separate dialogs.
	 */
	public static void showDefault(final Activity activity) {
		if(activity != null) {
			ServerFailDialogHelper serverFailDialogHelper = new ServerFailDialogHelper(activity, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is cancelled before finish() so that it is closed along with the
					// activity.
					dialog.cancel();
					activity.finish();					
				}
			});
            // Any exception thrown while showing the dialog is printed and swallowed, so the
            // caller continues as if it had been shown.
            try {
                serverFailDialogHelper.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

}
