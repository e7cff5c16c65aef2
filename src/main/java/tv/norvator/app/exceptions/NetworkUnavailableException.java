/*
 * Checked exception built with or without a message, also exposing two public string constants.
 */
package tv.norvator.app.exceptions;

public class NetworkUnavailableException extends Exception {
	public static final String NOT_FOUND = "notfound";
	public static final String NO_DECODER_FOUND = "No decoder found!";
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException() {
	}

	public NetworkUnavailableException(String msg) {
		super(msg);
	}

}
