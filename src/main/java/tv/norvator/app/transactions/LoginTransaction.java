/*
 * Logs in over HTTPS against login.aspx with its own LoginRequest instead of the base request, and
 * returns the cookie store that request produces. Only executeLogin does work; execute returns
 * null.
 */
package tv.norvator.app.transactions;

import org.apache.http.client.CookieStore;

import tv.norvator.app.exceptions.LoginFailedException;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.networking.LoginRequest;
import tv.norvator.app.networking.WebServiceRequest;

public class LoginTransaction extends AbstractTransaction {

    private final String mSecret;
    private final String mUserId;
    private final String mDeviceId;

    private static final String LOGIN_METHOD_NAME = "login.aspx";

    private final LoginRequest mRequest = new LoginRequest();

    public LoginTransaction(String secretCode, String userId, String deviceId) {
        mSecret = secretCode;
        mUserId = userId;
        mDeviceId = deviceId;
    }

    public final CookieStore executeLogin() throws NetworkUnavailableException, LoginFailedException {
        mRequest.setURL(WebServiceRequest.baseUrl, LOGIN_METHOD_NAME);
        mRequest.setUsingHttps(true);
        // User id and secret are joined by a tab into one parameter.
        mRequest.addParameter("secret", mUserId + "\t" + mSecret);
        mRequest.addParameter("uid", mDeviceId);
        mRequest.addParameter("app", "vft");
        // The body captures the parameters before clearParameters empties the list, so the values
        // go only in the POST body.
        mRequest.setBody(mRequest.buildPOSTBody());
        mRequest.clearParameters();
        mRequest.buildRequest();
        CookieStore response = mRequest.executeLogin();
        // A null store is reported as LoginFailedException rather than returned.
        if (response == null) {
            throw new LoginFailedException();
        }
        return response;
    }

    @Override
    protected final String execute() {
        return null;
    }
}
