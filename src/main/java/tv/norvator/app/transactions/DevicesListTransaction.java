/*
 * Requests the device list from capi.aspx with z=devices, the device id from the stored Context,
 * a=vft and t=stb, and returns the reply text unparsed.
 */
package tv.norvator.app.transactions;

import android.content.Context;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class DevicesListTransaction extends AbstractTransaction {

    private Context mCtx;
    
    public DevicesListTransaction(Context context) {
        super();
        mCtx = context;
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        WebServiceRequest request = getRequest();
        request.setURL(WebServiceRequest.baseUrl, "capi.aspx");
        request.addParameter("z", "devices");
        // The id is read at execute time, so the Context must still be usable then.
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("t", "stb");
        return request.execute();
    }
}
