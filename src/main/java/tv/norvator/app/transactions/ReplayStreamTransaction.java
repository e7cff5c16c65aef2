/*
 * Fetches a replay stream URL for a program location from delaytv.aspx, sending the location id,
 * current locale and device id, and returns the url field of the JSON reply or null. executeAsync
 * wraps one call in an AsyncTask so callers get the result through Callback on the main thread.
 */
package tv.norvator.app.transactions;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class ReplayStreamTransaction extends AbstractTransaction {


    private Context mCtx;
    private final String mLocId;

    /**
     * Receives the URL, or null when the call or parsing failed.
     */
    public interface Callback {
        void onUrlReceived(String url);
    }

    public ReplayStreamTransaction(Context ctx, String programLocId) {
        super();
        mCtx = ctx;
        mLocId = programLocId;
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        // Builds a fresh request from the method name and Context instead of using the base
        // request from getRequest.
        WebServiceRequest request = new WebServiceRequest("delaytv.aspx", mCtx);

        request.addParameter("lid", mLocId);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        String response = request.execute();
        try {
            JSONObject obj = new JSONObject(response);
            // A reply without url, or unparseable text, gives null.
            if (obj.has("url")) {
                return obj.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Network work runs in doInBackground and cb is called from onPostExecute on the main thread;
     * network and login exceptions are only logged, so cb still runs then, with null.
     */
    public static void executeAsync(final Context ctx, final String locId, final Callback cb) {
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                final ReplayStreamTransaction transaction = new ReplayStreamTransaction(ctx, locId);
                String url = null;
                try {
                    url = transaction.execute();
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                }
                return url;
            }

            @Override
            protected void onPostExecute(String result) {
                cb.onUrlReceived(result);
            }

        }.execute();

    }

}
