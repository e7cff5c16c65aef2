/*
 * Sends the current serial, the previous serial, the secret and a fixed app tag as a JSON body
 * over HTTPS to the challenge endpoint, and returns the raw response text. The request object
 * comes from AbstractTransaction, and execute sets its URL, HTTPS flag and body before running it.
 * A NotLoggedInException thrown by the request is printed and swallowed, so the caller gets null
 * instead of an exception.
 */
package tv.norvator.app.transactions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

/**
 * Special Transaction for authentication by serial code.
 * 
 */
public class UnlogginTransaction extends AbstractTransaction {

    private static final String PAIR_METHOD_NAME = "challenge.aspx";

    private final String mSerialId;
    
    private final String mOldSerial;

    private final String mSecret;

    /**
     * Sent as the "app" field. The shown code never reassigns it, so every request carries "vft".
     */
    private String mApp = "vft";

    /**
     * Creates a new unlogin transaction
     * @param serialId the current serial
     * @param oldSerial the previously used serial
     * @param secret the secret sent along with the serials
     */
    public UnlogginTransaction(String serialId, String oldSerial, String secret) {
        this.mSerialId = serialId;
        
        this.mOldSerial = oldSerial;

        this.mSecret = secret;
    }

    @Override
    public String execute() throws NetworkUnavailableException,
            NotLoggedInException {

        // The "?r=1" query parameter is appended to the endpoint name, so the URL always carries
        // it.
        getRequest().setURL(WebServiceRequest.baseUrl, PAIR_METHOD_NAME + "?r=1");
        getRequest().setUsingHttps(true);

        // The JSON object has the keys serial, oldserial, secret and app, built from a map, so key
        // order in the body is not fixed.
        Map<String, String> md = new HashMap<String, String>();
        md.put("serial", mSerialId);
        md.put("oldserial", mOldSerial);
        md.put("secret", mSecret);
        md.put("app", mApp);

        JSONObject mainData = new JSONObject(md);
        String json = mainData.toString();

        getRequest().setBody(json);

        String result = null;

        // Only NotLoggedInException is caught here. NetworkUnavailableException still propagates
        // to the caller.
        try {
            result = getRequest().execute();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }

        return result;
    }

}
