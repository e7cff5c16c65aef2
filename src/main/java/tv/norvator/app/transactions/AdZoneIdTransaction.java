/*
 * Asks the zoneid.aspx service for an ad zone id, picking the zone name from the screen (guide,
 * player or home) and from whether the device is a tablet. execute sets the URL, adds one zoneName
 * parameter and parses the JSON reply, returning its ZoneId only when Succeed is true.
 */
package tv.norvator.app.transactions;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

public class AdZoneIdTransaction extends AbstractTransaction {

    private static final String METHOD_NAME = "zoneid.aspx";

    private static final String PHONE_EPG_PARAMETER = "AndroidPhone.Guide.Banner";
    private static final String PHONE_PLAYER_PARAMETER = "AndroidPhone.Player.Banner";
    private static final String TABLET_EPG_PARAMETER = "AndroidTablet.Guide.Banner";
    private static final String TABLET_PLAYER_PARAMETER = "AndroidTablet.Player.Banner";
    private static final String HOME_PARAMETER = "AndroidTablet.HomePage.Banner";

    public static final int EPG = 0;
    public static final int PLAYER = 1;
    public static final int HOME = 2;

    private final boolean mIsTablet;
    private final int mType;

    /**
     * Defaults the screen to EPG.
     */
    public AdZoneIdTransaction(boolean isTablet) {
        super();
        mIsTablet = isTablet;
        mType = EPG;
    }

    /**
     * type should be EPG, PLAYER or HOME; any other value is accepted here but makes execute
     * throw.
     */
    public AdZoneIdTransaction(boolean isTablet, int type) {
        super();
        mIsTablet = isTablet;
        mType = type;
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        getRequest().setURL(WebServiceRequest.baseUrl, METHOD_NAME);
        String parameter;
        switch (mType) {
            case EPG:
                parameter = mIsTablet ?
                        TABLET_EPG_PARAMETER : PHONE_EPG_PARAMETER;
                break;
            case PLAYER:
                parameter = mIsTablet ?
                        TABLET_PLAYER_PARAMETER : PHONE_PLAYER_PARAMETER;
                break;
            // The home zone has a single name, so phones and tablets both get the tablet home
            // banner.
            case HOME:
                parameter = HOME_PARAMETER;
                break;
            default:
                // Thrown before any request goes out.
                throw new IllegalArgumentException("Wrong type for AdZoneIdTransaction!");
        }
        getRequest().addParameter("zoneName", parameter);
        try {
            JSONObject jresponse = new JSONObject(getRequest().execute());
            // A false Succeed, a missing key or unparseable text all end in null; missing keys
            // throw JSONException, which is caught below.
            if (jresponse.getBoolean("Succeed")) {
                return jresponse.getString("ZoneId");
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
