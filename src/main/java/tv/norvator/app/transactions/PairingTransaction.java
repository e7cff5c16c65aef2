/*
 * Sends a device pairing request to challenge.aspx over HTTPS, with the fields as a JSON object in
 * the request body rather than as URL parameters. Returns the raw reply, or null when the request
 * reports not being logged in.
 */
package tv.norvator.app.transactions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class PairingTransaction extends AbstractTransaction {

    private String mLogin;
    private int mMode;
    private String mPrettyName;
    private String mChallenge;
    private String mApp = "vft";
    private String mSerial;
    private String mModel;

    private static final String PAIR_METHOD_NAME = "challenge.aspx";

    public PairingTransaction(String deviceId, String login, String deviceName, String challenge, String deviceModel) {
        mSerial = deviceId;
        mPrettyName = deviceName;
        mLogin = login;
        mChallenge = challenge;
        mModel = deviceModel;
    }

    @Override
    public final String execute() throws NetworkUnavailableException {
        getRequest().setURL(WebServiceRequest.baseUrl, PAIR_METHOD_NAME);
        getRequest().setUsingHttps(true);

        Map<String, String> params = new HashMap<>();
        params.put("app", mApp);
        params.put("serial", mSerial);
        params.put("prettyname", mPrettyName);
        // Only the SystemHelper.md5 hash of the challenge is sent, never the challenge itself.
        params.put("challenge", SystemHelper.md5(mChallenge));
        params.put("login", mLogin);
        // The model gets an "Android " prefix, e.g. "X1" becomes "Android X1".
        params.put("model", "Android " + mModel);

        // A JSONObject built from a HashMap does not keep insertion order, so the key order in the
        // body may vary.
        JSONObject obj = new JSONObject(params);
        String body = obj.toString();
        getRequest().setBody(body);
        String response = null;
        try {
            response = getRequest().execute();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }
        return response;
    }
}
