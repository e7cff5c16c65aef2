/*
 * Sends one video-on-demand item to the server's preload queue. execute passes the stored
 * Parcelable to addVodToPreload, which casts it to VodPdlElement, builds a pdl.aspx enqueue
 * request with a JSON body describing the item, runs it and logs the reply. Nothing is written
 * locally, and every failure is only printed, so callers get no signal of success.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.VodPdlElement;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Adds vod to preloaded list.
 */

public class AddVodToPreloadHandler extends DataDownloaderHandler {

    /**
     * Must be a VodPdlElement by the time execute runs; any other Parcelable makes the cast in
     * addVodToPreload throw ClassCastException.
     */
    private Parcelable mElement;

    public AddVodToPreloadHandler(Context ctx, Parcelable element) {
        super(ctx);
        this.mElement = element;
    }

    @Override
    public void execute() {
        addVodToPreload(mElement);
    }

    private void addVodToPreload(Parcelable element) {
        final VodPdlElement vod = (VodPdlElement) element;
        WebServiceRequest request = new WebServiceRequest("pdl.aspx", mCtx);
        request.addParameter("a", "vft");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("type", "enqueue");

        JSONObject params = new JSONObject();

        try {
            params.put("id", vod.getId());
            params.put("adult", false);
            params.put("title", vod.getTitle());
            params.put("url", vod.getUrl());
            // The element's duration is multiplied by 60 before sending, e.g. 95 becomes 5700.
            params.put("duration", vod.getDuration() * 60);
            params.put("size", vod.getFileSize());
            request.setBody(params.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // execute returns the response string, so this call blocks the calling thread until
            // the server answers or throws.
            final String response = request.execute();
            Log.d("VOD Preload", "Setting vod preload response: " + response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }
}
