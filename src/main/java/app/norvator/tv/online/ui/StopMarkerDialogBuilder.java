/*
 * Builds the same stop-marker question as StopMarkerDialog, but on the platform
 * AlertDialog.Builder. It uses the platform's yes/no strings and sets no title, and cancelability
 * is left at the builder's default.
 */
package app.norvator.tv.online.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;

public class StopMarkerDialogBuilder extends AlertDialog.Builder {

	public StopMarkerDialogBuilder(Context context, int stopMarker, 
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		super(context);

		this.setTitle(null);
	
    	// Integer division drops the remainder, so 59999 gives 59 before Utils.getDuration formats
    	// it.
    	this.setMessage(context.getString(R.string.vod_stop_marker) + " " + Utils.getDuration(stopMarker/1000) + "?");
    	this.setPositiveButton(android.R.string.yes, yesListener);
    	this.setNegativeButton(android.R.string.no, noListener);
	}

}
