/*
 * Checked exception offering all four standard constructor forms: none, message, cause, or message
 * and cause.
 */
package app.norvator.tv.online.ds.exceptions;

public class UnknownCauseException extends Exception {
	public UnknownCauseException(Throwable cause) {
		super(cause);
	}

	public UnknownCauseException() {
		super();
	}

	public UnknownCauseException(String msg) {
		super(msg);
	}

	public UnknownCauseException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
