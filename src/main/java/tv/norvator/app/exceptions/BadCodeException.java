/*
 * Checked exception carrying an integer reason code; the no-argument constructor sets the reason
 * to 6.
 */
package tv.norvator.app.exceptions;

public class BadCodeException extends Exception {
	private static final long serialVersionUID = 5845855386138221628L;
	private int mReason;

	public BadCodeException() {
		mReason = 6;
	}

	public BadCodeException(int reason) {
		mReason = reason;
	}

	public final int getReason() {
		return mReason;
	}
}
