/*
 * Relays loading-state broadcasts with the LOADING_FILTER action to a LoadingCallback, as a
 * boolean flag and an integer reason. getFilter builds the filter used to register this receiver.
 */
package tv.norvator.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.norvator.tv.online.ds.network.LoadingCallback;

public class LoadingReceiver extends BroadcastReceiver {
	
	public static final String LOADING_FILTER = "tv.norvator.app.networking.loading";
	
	public static final String LOADING_MODE = "loadingMode";
	public static final String LOADING_REASON = "loadingReason";
	
	/**
	 * Reason codes sent in the LOADING_REASON extra; REASON_DEFAULT is also used when that extra
	 * is absent.
	 */
	public static int REASON_DEFAULT = 0;
	public static int REASON_LOAD_PROGRAM = 1;
	
	private LoadingCallback mCallback;
	
	public LoadingReceiver(LoadingCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    
		// A missing mode extra reads as not loading.
		boolean isLoading = intent.getBooleanExtra(LOADING_MODE, false);
		int reason = intent.getIntExtra(LOADING_REASON, REASON_DEFAULT);
		mCallback.onLoading(isLoading, reason);
		
	}

	public static IntentFilter getFilter() {
		IntentFilter loadingFilter = new IntentFilter();
		loadingFilter.addAction(LOADING_FILTER);
		return loadingFilter;
	}
	
}
