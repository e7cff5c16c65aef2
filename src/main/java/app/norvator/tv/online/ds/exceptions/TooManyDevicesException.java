/*
 * Checked exception for too many devices, with or without a message.
 */
package app.norvator.tv.online.ds.exceptions;

public class TooManyDevicesException extends Exception {

    public TooManyDevicesException() {
		super();
	}

	public TooManyDevicesException(String msg) {
		super(msg);
	}

}
