/*
 * Unregisters a device id by posting the JSON {app, uid} over HTTPS to the unregister endpoint,
 * and returns the response text. After a request that returns without throwing, all cookies held
 * by Android's CookieManager are removed. If the request throws NotLoggedInException, the
 * exception is printed, null is returned and the cookies are kept.
 */
package tv.norvator.app.transactions;

import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

public class UnpairingTransaction extends AbstractTransaction {

    private static final String UNPAIR_METHOD_NAME = "unregister.aspx";

    private final String mUid;

    public UnpairingTransaction(String deviceId) {
        super();
        this.mUid = deviceId;
    }

    @Override
    public String execute() throws NetworkUnavailableException {
        getRequest().setURL(WebServiceRequest.baseUrl, UNPAIR_METHOD_NAME);
        getRequest().setUsingHttps(true);

        Map<String, String> md = new HashMap<String, String>();
        md.put("app", "vft");
        md.put("uid", mUid);

        String json = new JSONObject(md).toString();

        getRequest().setBody(json);

        String result = null;

        try {
            result = getRequest().execute();
            // Clearing cookies sits inside the try after execute. It therefore runs only when the
            // request completed without an exception, and it is skipped on NotLoggedInException.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }

        return result;
    }
}
