/*
 * Checked exception that can only be created with a message.
 */
package app.norvator.tv.online.ds.exceptions;

public class TooManyException extends Exception {

	public TooManyException(String msg) {
		super(msg);
	}

}
