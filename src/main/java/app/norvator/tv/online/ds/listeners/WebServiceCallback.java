/*
 * Callback told when a web service becomes ready and when it stops.
 */
package app.norvator.tv.online.ds.listeners;

public interface WebServiceCallback {

	public void onWebServiceReady();

	public void onWebServiceStopped();
}
