/*
 * Notified when a program finishes, identified by its program id string.
 */
package app.norvator.tv.online.listeners;

public interface ProgramFinishListener {

	void onProgramFinished(String programId);

}
