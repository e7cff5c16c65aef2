package app.norvator.tv.online.ds.listeners;

import java.util.List;

public interface AQueryOnCompleteListener<T1> {
	/**
	 * The callback method when the aqDataQuery is done.
	 * 
	 * @param result
	 *            result of query
	 */
	public void onCompleted(List<T1> result);

	/**
	 * Overload for a result that is not a list. Implementers must provide both methods.
	 */
	public void onCompleted(Object result);
}
