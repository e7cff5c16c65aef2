/*
 * Requests a token from dmtoken.aspx for this device and returns the raw reply.
 */
package tv.norvator.app.transactions;

import android.content.Context;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class DmTokenTransaction extends AbstractTransaction {

    private String mDeviceId;
    /**
     * Reads the device id once here, so execute does not need the Context.
     */
    public DmTokenTransaction(Context ctx) {
        mDeviceId = SystemHelper.getDeviceId(ctx);
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        getRequest().setURL(WebServiceRequest.baseUrl, "dmtoken.aspx");
        getRequest().addParameter("a", "vft");
        getRequest().addParameter("u", mDeviceId); 
        return getRequest().execute();
    }
}
