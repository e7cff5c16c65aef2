/*
 * Fetches subtitles for one movie in two stages. First, a background task sends a subtitles
 * transaction, built from the movie's id and subtitle language, and takes the "url" field from the
 * JSON reply. Then, back on the main thread, AQuery downloads that URL into an .srt file named
 * after the movie id in the app's external files folder. Results reach the caller only through the
 * callback: onSubsLoaded with the file, or onSubsError with a message.
 */
package tv.norvator.app.playback;

import android.content.Context;
import android.os.AsyncTask;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.transactions.SubtitlesTransaction;

public class SubtitleHandler {
	private SubtitleCallback mCallback;
	private Player.VodItem mMovie;
	
	public interface SubtitleCallback {
		void onSubsLoaded(File file);
		void onSubsError(String error);
		long getCurrentPosition();
	}
	
	public SubtitleHandler(Player.VodItem movie, SubtitleCallback callback)
	{
		mCallback = callback;
		mMovie = movie;
	}
	
	/**
	 * Returns at once; the work runs on an AsyncTask, so the callback fires later on the main
	 * thread.
	 */
	public void getSubtitles(final Context ctx) {
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				String id = mMovie.id;
				String lng = mMovie.subsLang;
				SubtitlesTransaction subsTransaction = new SubtitlesTransaction(ctx, id, lng);
				try {
					String response = subsTransaction.execute();
					JSONObject contentObject;
					contentObject = new JSONObject(response);
					String subtitlesURL = contentObject.getString("url");
					return subtitlesURL;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NetworkUnavailableException e) {
					e.printStackTrace();
				} catch (NotLoggedInException e) {
					e.printStackTrace();
				}
				// A JSON, network or login failure is only printed, and null is then handed on to
				// onPostExecute as the URL.
				return null;
			}
			protected void onPostExecute(String result) {
				// The path depends only on the movie id, so repeated calls for one movie target
				// the same file.
				File subFile = new File(ctx.getExternalFilesDir(null), mMovie.id + ".srt");
				if(!subFile.exists())
				{
					try {
						subFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						mCallback.onSubsError(e.getMessage());
					}
				}
				new AQuery(ctx).download(result, subFile, new AjaxCallback<File>(){
					@Override
					public void callback(String url, File object, AjaxStatus status) {
						// A null file object means the download produced no file, which is
						// reported as a generic error.
						if(object != null)
						{
							mCallback.onSubsLoaded(object);
						}
						else
						{
							mCallback.onSubsError("Error downloading subtitles.");
						}
					}					
				});
			}
		}.execute();
	}
	
}
