package app.norvator.tv.online.ds.listeners;

import java.util.List;

public interface VodAQueryOnCompleteListener<T1, T2> {
	/**
	 * The callback method when the aqDataQuery is done.
	 * 
	 * @param result1
	 *            result of query
	 */
	public void onCompleted(List<T1> result1);

	public void onCompleted(Object result);

	/**
	 * Delivers two result lists together, typed T1 and T2 respectively.
	 */
	public void onCompleted(List<T1> result1, List<T2> result2);
}
