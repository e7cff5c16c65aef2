/*
 * Sets the WebServiceRequest cookie on every AjaxCallback just before it runs, so its requests
 * carry that same cookie.
 */
package tv.norvator.app.transactions;

import com.androidquery.callback.AjaxCallback;

import tv.norvator.app.networking.WebServiceRequest;

public class NorvatorAjaxCallback<T> extends AjaxCallback<T> {
    @Override
    public void run() {
        cookie(WebServiceRequest.getCookieName(), WebServiceRequest.buildCookieString());
        super.run();
    }
}
