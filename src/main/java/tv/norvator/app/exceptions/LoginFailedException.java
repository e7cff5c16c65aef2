/*
 * Checked exception with no state, only the implicit no-argument constructor.
 */
package tv.norvator.app.exceptions;

public class LoginFailedException extends Exception {
	private static final long serialVersionUID = 1L;

}
