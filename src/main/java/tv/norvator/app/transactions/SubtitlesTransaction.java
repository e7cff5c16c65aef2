/*
 * Requests subtitles for an id and language from capi.aspx with z=subtitle and the device id,
 * returning the raw reply.
 */
package tv.norvator.app.transactions;

import android.content.Context;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class SubtitlesTransaction extends AbstractTransaction {

    private String mId;
    private String mDeviceId;
    private String mLng;


    public SubtitlesTransaction(Context ctx, String id, String lng) {
        mId = id;
        mLng = lng;
        // The device id is read once here, so execute needs no Context.
        mDeviceId = SystemHelper.getDeviceId(ctx);
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        WebServiceRequest r = getRequest();
        r.setURL(WebServiceRequest.baseUrl, "capi.aspx");
        r.addParameter("z", "subtitle");
        r.addParameter("id", mId);
        // mLng is sent as given, not replaced by the current locale as some other calls do.
        r.addParameter("lng", mLng);
        r.addParameter("u", mDeviceId);
        r.addParameter("a", "vft");

        String response = r.execute();
        return response;
    }
}
