/*
 * Hands back one request's result list, typed by its element.
 */
package tv.norvator.app.listeners;

import java.util.List;

/**
 * Receives the parsed results of an AQuery request.
 */
public interface AQueryOnCompleteListener<T> {

	void onCompleted(List<T> result);

}
