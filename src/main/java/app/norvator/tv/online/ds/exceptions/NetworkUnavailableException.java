/*
 * Reports that no network is available as a checked exception that callers must catch or declare;
 * each constructor passes its message and cause unchanged to Exception.
 */
package app.norvator.tv.online.ds.exceptions;

/**
 * Checked exception offering every message and cause combination.
 */
public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(Throwable cause) {
		super(cause);
	}

	public NetworkUnavailableException() {
		super();
	}

	public NetworkUnavailableException(String msg) {
		super(msg);
	}

	public NetworkUnavailableException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
