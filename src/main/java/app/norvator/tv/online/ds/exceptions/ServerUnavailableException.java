/*
 * Reports that the server cannot be reached as a checked exception that callers must catch or
 * declare; each constructor passes its message and cause unchanged to Exception.
 */
package app.norvator.tv.online.ds.exceptions;

/**
 * Checked exception offering every message and cause combination.
 */
public class ServerUnavailableException extends Exception {
	public ServerUnavailableException(Throwable cause) {
		super(cause);
	}

	public ServerUnavailableException() {
		super();
	}

	public ServerUnavailableException(String msg) {
		super(msg);
	}

	public ServerUnavailableException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
