/*
 * Relays broadcasts with the ERROR_FILTER action to an ErrorCallback, passing on the error type
 * and message taken from the intent extras. getFilter builds the matching filter used to register
 * the receiver.
 */
package tv.norvator.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.norvator.tv.online.ds.network.ErrorCallback;

public class ErrorReceiver extends BroadcastReceiver {
	
	public static final String ERROR_FILTER = "tv.norvator.mobistarv3.networking.error";
	public static final String ERROR_MSG = "msg";
	public static final String ERROR_TYPE = "errorType";
	
	private ErrorCallback mCallback;
	
	public ErrorReceiver(ErrorCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    
		// A missing type arrives as -1 and a missing message as null.
		int eType = intent.getIntExtra(ERROR_TYPE, -1);
		String msg = intent.getStringExtra(ERROR_MSG);
		mCallback.onError(eType, msg);
		
	}

	public static IntentFilter getFilter() {
		IntentFilter loadingFilter = new IntentFilter();
		loadingFilter.addAction(ERROR_FILTER);
		return loadingFilter;
	}
	
}
