/*
 * Builds a non-cancelable alert for an unknown failure, with the caller's OK listener, and shows
 * it at most once per helper. showDefault wires the OK button to cancel the dialog and finish the
 * given activity, and it swallows any error raised while showing.
 */
package app.norvator.tv.online.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.R;
import app.norvator.tv.online.views.ThemedAlertDialog;

/**
 * Helper class that displays alert dialog for unknown error.
 */
public class UnknownFailDialogHelper {
	/**
	 * Null when created with a null Context, which turns showDialog into a no-op.
	 */
	protected Dialog mDialog;	
	
	public UnknownFailDialogHelper(Context ctx, DialogInterface.OnClickListener okClickListener) {
		mDialog = createDialog(ctx, okClickListener);
	}
	
	public void showDialog() {
		if (mDialog != null) displayDialog();
	}
	
	protected Dialog createDialog(Context ctx, DialogInterface.OnClickListener okClickListener) {
		if (ctx == null) return null;								
				
		ThemedAlertDialog d = new ThemedAlertDialog(ctx);
		d.setTitle(R.string.unknown_fail_title);
		d.setMessage(ctx.getString(R.string.unknown_fail_msg));		
		
		d.setPositiveButton(R.string.ok, okClickListener);					
		
		// non cancelable		
		d.setCancelable(false);
		
		return d;
	}
	
	/**
	 * Calls show() only when the dialog is hidden, so calling it twice does not reopen it.
	 */
	protected void displayDialog() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	/**
	 * A null activity is ignored. Each call creates a new helper and therefore a new dialog.
	 */
	public static void showDefault(final Activity activity) {
		if(activity != null) {
			UnknownFailDialogHelper serverFailDialogHelper = new UnknownFailDialogHelper(activity, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Finishing the activity after cancelling the dialog closes the failing screen
					// along with its alert.
					activity.finish();					
				}
			});
            // Exceptions from showing are only printed, so a failed show does not reach the
            // caller.
            try {
                serverFailDialogHelper.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

}
