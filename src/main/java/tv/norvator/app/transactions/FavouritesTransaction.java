/*
 * Calls favourites.aspx, either bare or with a channel and an add/remove flag, and returns the raw
 * reply.
 */
package tv.norvator.app.transactions;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

public class FavouritesTransaction extends AbstractTransaction {

    private int mMode;
    private String mChannel;

    /**
     * Leaves the channel null, so execute sends no t or o parameter.
     */
    public FavouritesTransaction() {
    }

    /**
     * addToFav maps to o=1, otherwise o=0.
     */
    public FavouritesTransaction(String channel, boolean addToFav) {
        if (addToFav) {
            mMode = 1;
        } else {
            mMode = 0;
        }
        mChannel = channel;
    }

    @Override
    public final String execute() throws NotLoggedInException, NetworkUnavailableException {
        WebServiceRequest req = getRequest();
        req.setURL(WebServiceRequest.baseUrl, "favourites.aspx");
        // A null or empty channel sends the bare request, ignoring the mode.
        if (mChannel != null && !mChannel.equals("")) {
            req.addParameter("t", mChannel);
            req.addParameter("o", Integer.toString(mMode));
        }
        return req.execute();
    }
}
