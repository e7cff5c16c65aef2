/*
 * A themed, non-cancelable confirmation that asks whether to resume at the stop marker. The marker
 * is appended to the message as a formatted duration, and the caller's listeners handle the yes
 * and no buttons.
 */
package app.norvator.tv.online.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.views.ThemedAlertDialog;

public class StopMarkerDialog extends ThemedAlertDialog {

	public StopMarkerDialog(Context context, int stopMarker, 
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		
		super(context);
		
		// The marker is divided by 1000 with integer truncation before formatting, so 125500
		// becomes 125.
		this.setMessage(context.getString(R.string.vod_stop_marker) + " " + Utils.getDuration(stopMarker/1000)+ "?");
		this.setMessageTextColor(context.getResources().getColor(R.color.primary_text));
    	this.setPositiveButton(R.string.yes, yesListener);
    	this.setNegativeButton(R.string.no, noListener);
    	this.setCancelable(false);
	}
}
