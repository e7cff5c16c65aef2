/*
 * Calls markers.aspx for a movie id, optionally with a marker value, and returns the raw reply.
 */
package tv.norvator.app.transactions;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

public class StopMarkerTransaction extends AbstractTransaction {

    private static final String METHOD_NAME = "markers.aspx";
    private final String mId;
    /**
     * -1 means no marker was given; execute then sends only m.
     */
    private int mMarker = -1;

    public StopMarkerTransaction(String movieID) {
        super();
        mId = movieID;
    }

    public StopMarkerTransaction(String movieID, int marker) {
        this(movieID);
        mMarker = marker;
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        getRequest().setURL(WebServiceRequest.baseUrl, METHOD_NAME);
        getRequest().addParameter("m", mId);
        // Zero is a valid marker and is sent; only negative values are left out.
        if (mMarker >= 0) {
            getRequest().addParameter("s", Integer.toString(mMarker));
        }
        return getRequest().execute();
    }
}
