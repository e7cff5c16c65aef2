/*
 * Requests supergenre data from supergenre.aspx using its own WebServiceRequest, with device id,
 * a=vft and the current locale. Returns null without sending anything when
 * WebServiceRequest.baseUrl is unset.
 */
package tv.norvator.app.transactions;

import android.content.Context;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class SupergenreTransaction extends AbstractTransaction {

    private long mTime;
    private boolean mGetList;
    private String mDeviceId;
    private Context mCtx;

    /**
     * Sets mGetList, so lastUsed is never sent.
     */
    public SupergenreTransaction(Context ctx, long lastUsed) {
        mTime = lastUsed;
        mGetList = true;
        mDeviceId = SystemHelper.getDeviceId(ctx);
        mCtx = ctx;
    }

    /**
     * Clears mGetList, so a positive lastUsed is sent as cws.
     */
    public SupergenreTransaction(Context ctx, long lastUsed, long id) {
        mTime = lastUsed;
        mGetList = false;
        mDeviceId = SystemHelper.getDeviceId(ctx);
        mCtx = ctx;
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        String s = null;
        if (WebServiceRequest.baseUrl != null) {
            WebServiceRequest r = new WebServiceRequest("supergenre.aspx", mCtx);
            // Both conditions are needed: a zero or negative time is dropped even in this mode.
            if (!mGetList && mTime > 0) {
                r.addParameter("cws", "" + mTime);
            }
            r.addParameter("u", mDeviceId);
            r.addParameter("a", "vft");
            r.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
            s = r.execute();
        }
        return s;
    }
}
