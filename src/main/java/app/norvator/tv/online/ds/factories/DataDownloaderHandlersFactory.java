/*
 * Picks a downloader handler for an incoming intent and passes it the context given when the
 * factory was built.
 */
package app.norvator.tv.online.ds.factories;

import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.ds.services.handlers.DataChangeHandler;
import app.norvator.tv.online.ds.services.handlers.DataDownloaderHandler;

public class DataDownloaderHandlersFactory {

	private Context mCtx;
	
	public DataDownloaderHandlersFactory(Context ctx) {
		mCtx = ctx;
	}
	
	public DataDownloaderHandler createhandler(Intent intent) {
		if (intent.getBooleanExtra("getDataGen", false)) {
			return new DataChangeHandler(mCtx);
		}
		// A missing or false "getDataGen" extra gives null, so callers must check for null.
		return null;
	}
}
