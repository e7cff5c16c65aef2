/*
 * Queues data download intents and runs each through a handler picked by
 * DataDownloaderHandlersFactory; GET_DATA_GEN is the extra key that selects the generation check.
 */
package app.norvator.tv.online.ds.services;

import android.app.IntentService;
import android.content.Intent;

import app.norvator.tv.online.ds.factories.DataDownloaderHandlersFactory;
import app.norvator.tv.online.ds.services.handlers.DataDownloaderHandler;

/**
 * Intents are handled one at a time on the IntentService worker thread, each by a handler the
 * factory builds from the intent (getDataGen: the data generation check).
 */
public class DataDownloaderService extends IntentService {

	public static final String GET_DATA_GEN = "getDataGen";

	private DataDownloaderHandlersFactory mHandlersFactory;

	public DataDownloaderService() {
		super("DataDownloaderService");
		// One factory serves every intent of this service instance.
		mHandlersFactory = new DataDownloaderHandlersFactory(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null handler means the factory did not recognise the intent, and the intent is
		// dropped.
		DataDownloaderHandler handler = mHandlersFactory.createhandler(intent);

		if (handler != null) {
			// execute runs synchronously on the worker thread, and the next intent waits until it
			// returns.
			handler.execute();
		}
	}
}
