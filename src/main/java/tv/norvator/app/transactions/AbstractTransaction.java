/*
 * Base for the web-service calls below: each instance owns one WebServiceRequest, created at
 * construction, which subclasses fill in and send from execute to return the raw or parsed
 * response.
 */
package tv.norvator.app.transactions;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

public abstract class AbstractTransaction {

    private WebServiceRequest mRequest;

    public AbstractTransaction() {
        mRequest = new WebServiceRequest(null, null);
    }

    protected final WebServiceRequest getRequest() {
        return mRequest;
    }

    protected abstract String execute()
            throws NetworkUnavailableException, NotLoggedInException;
}
