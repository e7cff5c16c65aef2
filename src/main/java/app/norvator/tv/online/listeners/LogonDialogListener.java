/*
 * Notified when a logon dialog has finished, with no result passed back.
 */
package app.norvator.tv.online.listeners;

public interface LogonDialogListener {

	void onFinishedDialog();

}
