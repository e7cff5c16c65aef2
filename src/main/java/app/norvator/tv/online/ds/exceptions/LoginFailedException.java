/*
 * Reports a failed login as a checked exception that callers must catch or declare; each
 * constructor passes its message and cause unchanged to Exception.
 */
package app.norvator.tv.online.ds.exceptions;

/**
 * Checked exception offering every message and cause combination.
 */
public class LoginFailedException extends Exception {
	public LoginFailedException(Throwable cause) {
		super(cause);
	}

	public LoginFailedException() {
		super();
	}

	public LoginFailedException(String msg) {
		super(msg);
	}

	public LoginFailedException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
