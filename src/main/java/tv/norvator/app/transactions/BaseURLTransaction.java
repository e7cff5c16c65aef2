package tv.norvator.app.transactions;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

/**
 * Asks the index service for the base URL of a customer id, using the index server's address
 * (system property tv.norvator.app.server) rather than WebServiceRequest.baseUrl.
 */
public final class BaseURLTransaction extends AbstractTransaction {

    private final String mID;

    public BaseURLTransaction(final String customerID) {
        super();
        mID = customerID;
    }

    @Override
    public String execute() throws NetworkUnavailableException {
        final WebServiceRequest request = getRequest();
        request.setURL(System.getProperty("tv.norvator.app.server", "https://idx.example/") + "idx/idx.aspx");
        request.addParameter("zs", mID);
        request.addParameter("a", "vft");
        String newBaseURL = null;
        // A NotLoggedInException is swallowed, and null is returned.
        try {
            newBaseURL = request.execute();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }
        return newBaseURL;
    }
}
