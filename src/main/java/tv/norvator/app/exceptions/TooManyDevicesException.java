/*
 * Checked exception that can be constructed with or without a detail message.
 */
package tv.norvator.app.exceptions;

public class TooManyDevicesException extends Exception {

	public TooManyDevicesException() {
		super();
	}

	public TooManyDevicesException(String msg) {
		super(msg);
	}


}
