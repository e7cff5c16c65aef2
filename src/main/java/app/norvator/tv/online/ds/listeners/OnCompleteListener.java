/*
 * Generic callback that receives one typed result when an operation finishes.
 */
package app.norvator.tv.online.ds.listeners;

public interface OnCompleteListener<T> {

	public void onCompleted(T result);
}
