package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.NotLoggedInException;
import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import app.norvator.tv.online.ds.transactions.DmTokenTransaction;

import org.json.JSONObject;

/**
 * The token is looked up in three places, cheapest first: static fields shared by every instance,
 * then shared preferences, then the server.
 */
public class DmTokenManager {
	private static String sToken;
	private static long sExpiryTimestamp;

	private Handler mHandler;
	private Context mContext;

	public static interface DmTokenCallback {
		void onDmTokenRetrieved(String token);
	};

	public DmTokenManager(Context ctx) {
		mContext = ctx;
		// new Handler() throws on a thread without a Looper. mHandler then stays null and
		// callbacks are never invoked, so only retrieveTokenSync yields a token.
		try {
			mHandler = new Handler();
		} catch (Exception e) {
			Log.w(getClass().getSimpleName(),
					"Cannot create handler, only sync method available");
		}
	}

	/**
	 * Retrieves the Daily Motion token
	 * 
	 * @param callback
	 */
	public void retrieveToken(final DmTokenCallback callback,
			SafeAsyncTaskManager taskManager) throws NotLoggedInException,
			NetworkUnavailableException {
		// Taken once so that the cache checks and the new expiry all use the same instant.
		final long now = System.currentTimeMillis();
		if (checkMemory(now, callback)) {
			return;
		}
		if (checkPrefs(now, callback)) {
			return;
		}

		SafeAsyncTaskManager.SafeAsyncTask<DmTokenCallback, Void, Void> dmTokenRetrievalTask = new SafeAsyncTaskManager.SafeAsyncTask<DmTokenCallback, Void, Void>(
				getClass()) {

			@Override
			protected void onSafePreExecute() {
			}

			@Override
			protected Void doSafeInBackground(DmTokenCallback... params) {
				// downloadToken posts to the callback itself. The varargs parameter is unused and
				// the captured callback is used instead.
				downloadToken(now, callback);
				return null;
			}

			@Override
			protected void onSafePostExecute(Void result) {
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {
			}
		};
		taskManager.execute(dmTokenRetrievalTask, callback);
	}

	/**
	 * Retrieves the Daily motion token synchronously
	 * 
	 * @return
	 */
	public String retrieveTokenSync() {
		final long now = System.currentTimeMillis();
		// With a null callback nothing is posted, and the token is returned instead.
		if (checkMemory(now, null)) {
			return sToken;
		}
		if (checkPrefs(now, null)) {
			return sToken;
		}
		// Null when the download, parsing or storing fails.
		return downloadToken(now, null);
	}

	/**
	 * Check memory if the token exists and it's valid
	 * 
	 * @param now
	 *            . The current time
	 * @param callback
	 *            . The callback
	 * @return true if the check is successful, false otherwise
	 */
	private boolean checkMemory(final long now, final DmTokenCallback callback) {

		// Expiry is exclusive: a token expiring exactly at now counts as stale.
		if (sToken != null && sExpiryTimestamp > now) {
			postToken(callback);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for the token in application permanent storage.
	 * 
	 * @param now
	 *            . The current time
	 * @param callback
	 *            . The callback
	 * @return true if the check is successful, false otherwise
	 */
	private boolean checkPrefs(final long now, final DmTokenCallback callback) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"kSharedPref", Context.MODE_PRIVATE);
		// Both keys must be present, otherwise the stored pair is ignored.
		if (prefs.contains("dmToken")
				&& prefs.contains("dmTokenExpiryTimestamp")) {
			long expiryTime = prefs.getLong(
					"dmTokenExpiryTimestamp", 0);
			if (expiryTime > now) {
				// Promotes the stored token into the static cache so later calls skip preferences.
				sToken = prefs
						.getString("dmToken", null);
				sExpiryTimestamp = expiryTime;
				postToken(callback);
				return true;
			}
		}
		return false;
	}

	/**
	 * Download the token from server
	 * 
	 * @param now
	 *            . The current time
	 * @param callback
	 *            . The callback
	 * @return The token if successful, null otherwise
	 */
	private String downloadToken(final long now, final DmTokenCallback callback) {
		// Any exception here is logged. The method then returns null and the callback receives null.
		try {
			String json = DmTokenTransaction.getToken(mContext);

			// Parse the token
			JSONObject j = new JSONObject(json);
			sToken = j.getString("access_token");
			// Expiry is now plus expires_in as received, e.g. now 1000000 and expires_in 3600 give
			// 1003600.
			sExpiryTimestamp = j.getLong("expires_in") + now;

			// Store it in shared prefs
			SharedPreferences prefs = mContext.getSharedPreferences(
					"kSharedPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEd = prefs.edit();
			prefEd.putString("dmToken", sToken);
			prefEd.putLong("dmTokenExpiryTimestamp",
					sExpiryTimestamp);
			// commit writes synchronously, which is acceptable because this runs in the background
			// task or on the sync path.
			prefEd.commit();

			postToken(callback);
			return sToken;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Token download failed", e);
			if (callback != null && mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onDmTokenRetrieved(null);
					}
				});
			}
		}
		return null;
	}

	/**
	 * Will post the token retrieved event to the callback, using the handler.
	 * 
	 * @param callback
	 *            . The callback
	 */
	private synchronized void postToken(final DmTokenCallback callback) {
		// Delivery happens on the thread that constructed this manager. With no callback or no
		// handler, nothing is delivered.
		if (callback != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// sToken is read when the runnable runs, not when it is posted.
					callback.onDmTokenRetrieved(sToken);
				}
			});
		}
	}

}
