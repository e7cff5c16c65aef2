/*
 * Fetches video-on-demand feeds and movie lists from the web service as JSON, turns them into
 * plain Feed and Movie objects, and hands the lists to a caller's OnCompleteListener. Each fetch
 * method builds a query URL on WebServiceRequest.baseUrl, lets AQuery cache the response, and
 * passes non-null JSON through parseFeeds or parseMovies. playMovie takes a chosen Movie and
 * resolves its stream URL off the main thread behind a progress dialog. It then copies the movie
 * into a VodMovie and starts playback through VodUtils.
 */
package tv.norvator.app.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.models.VodMovie;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.transactions.NorvatorAjaxCallback;

public class Avod {

	private static final String TAG = "AVOD";

	public static abstract class AvodItem {
		public String id;
	}

	public static class Movie extends AvodItem {
		public String title, description, thumbUrl, ownerName;
		public int durationSec;
		public String playlistId;

		@Override
		public String toString() {
			return "{" + id + " | " + title + "}";
		}
	}
	
	public static class Feed extends AvodItem {
		public String name;
		
		public Feed(String id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		@Override
		public String toString() {
			return ""+name;
		}
	}
	
	/**
	 * Called only when a response arrives with a non-null body. On a null response the fetch
	 * methods just log a warning, so a caller waiting on the listener gets no callback.
	 */
	public static interface OnCompleteListener<T extends AvodItem> {
		public void onComplete(List<T> results);
	}

	public static void getFeeds(AQuery aq, final OnCompleteListener<Feed> listener) {
		String url = WebServiceRequest.baseUrl + "avod.aspx?t=f";
		// The third argument is the cache lifetime in milliseconds: 10 * 60 * 1000 = 600000, so a
		// cached response up to ten minutes old is reused.
		aq.ajax(url, JSONArray.class, 10 * 60 * 1000, new NorvatorAjaxCallback<JSONArray>() {
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object != null) {
					listener.onComplete(parseFeeds(object));
				} else
					Log.w(TAG, "Null response for getMoviesFor");
			}
		});
	}

	public static void getMoviesFor(AQuery aq, final String feedId,
			final OnCompleteListener<Movie> listener) {
		String url = WebServiceRequest.baseUrl + "avod.aspx?t=p&id=" + feedId;
		aq.ajax(url, JSONArray.class, 10 * 60 * 1000, new NorvatorAjaxCallback<JSONArray>() {
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object != null) {
					// feedId is stamped onto every parsed Movie as its playlistId, while
					// getHighlights passes null instead.
					listener.onComplete(parseMovies(object, feedId));
				} else
					Log.w(TAG, "Null response for getMoviesFor");
			}
		});
	}
	
	public static void getHighlights(AQuery aq,
			final OnCompleteListener<Movie> listener) {
		String url = WebServiceRequest.baseUrl + "avod.aspx?t=r&n=featured";
		aq.ajax(url, JSONArray.class, 10 * 60 * 1000, new NorvatorAjaxCallback<JSONArray>() {
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object != null) {
					listener.onComplete(parseMovies(object, null));
				} else
					Log.w(TAG, "Null response for getHighlights");
			}
		});
	}

	protected static List<Feed> parseFeeds(JSONArray object) {
		List<Feed> fs = new ArrayList<Feed>();

		// Each element has its own try, so an entry that is not a JSON object is skipped and the
		// rest still parse.
		for (int i = 0; i < object.length(); i++)
			try {
				fs.add(parseFeed(object.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return fs;
	}
	
	protected static List<Movie> parseMovies(JSONArray object, String feedId) {
		List<Movie> ms = new ArrayList<Movie>();

		if (object != null && object.length() > 0)
			try {
				// get 'i'
				JSONArray ar = object.getJSONObject(0).optJSONArray("i");
				if (ar != null) {
					for (int i = 0; i < ar.length(); i++) {
						// A JSONException here ends the loop, so movies parsed before the bad
						// entry are kept and the later ones are dropped.
						Movie m = parseMovie(ar.getJSONArray(i));
						m.playlistId = feedId;
						ms.add(m);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return ms;
	}

	public static Feed parseFeed(JSONObject jfeed) {
		return new Feed(jfeed.optString("id"), jfeed.optString("name"));
	}

	/**
	 * Fields are read by position: 0 id, 1 title, 2 description, 3 duration in seconds, 4
	 * thumbnail URL, 5 owner name. The opt getters give an empty string or 0 for a missing slot.
	 */
	private static Movie parseMovie(JSONArray jmovie) {
		Movie m = new Movie();
		m.id = jmovie.optString(0);
		m.title = jmovie.optString(1);
		m.description = jmovie.optString(2);
		m.durationSec = jmovie.optInt(3);
		m.thumbUrl = jmovie.optString(4);
		m.ownerName = jmovie.optString(5);
		return m;
	}

	public static void playMovie(final Context ctx, final Movie movie, final SafeAsyncTaskManager<String> taskManager) {
		taskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<String, Void, String>(Avod.class) {
			ProgressDialog progress;

			@Override
			protected void onSafePreExecute() {
				progress = ProgressDialog.show(ctx, null, ctx.getString(R.string.loading));
			}

			@Override
			protected String doSafeInBackground(String... params) {
				DmUrlManager dmm = new DmUrlManager(ctx);
				// params[0] is the movie.id passed as the task argument at the end of the execute
				// call.
				String urls = dmm.retrieveUrlSync(params[0], null);
				return urls;
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {
			}

			@Override
			protected void onSafePostExecute(String result) {
				// The dialog created in onSafePreExecute is dismissed here, so this step relies on
				// the pre-execute step having run first.
				progress.dismiss();
				VodMovie m = new VodMovie();
				m.setId(movie.id);
				m.setTitle(movie.title);
				m.setDescription(prepareMovieDescription(movie, ctx));
				m.setDuration(movie.durationSec); // seconds
				m.setMovieUrl(result);
				m.setAvod(true);
				m.setPlaylistId(movie.playlistId);
				VodUtils.playVodMovie(ctx, m, false);
			}

		}, movie.id);
	}

	/**
	 * Produces the by_user string filled with the owner name, then a newline, then the
	 * description. A movie with an empty description still gets the owner line followed by a
	 * trailing newline.
	 */
	protected static String prepareMovieDescription(Movie movie, Context ctx) {
		return ctx.getString(R.string.by_user, movie.ownerName) + "\n"
				+ movie.description;
	}

}
