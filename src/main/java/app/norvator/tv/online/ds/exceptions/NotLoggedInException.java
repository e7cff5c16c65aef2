/*
 * Checked exception for a not-logged-in condition, built from either a cause or a message.
 */
package app.norvator.tv.online.ds.exceptions;

public class NotLoggedInException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotLoggedInException(Throwable throwable) {
		super(throwable);
	}

	public NotLoggedInException(String msg) {
		super(msg);
	}

}
