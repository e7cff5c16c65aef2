/*
 * Argument-less notification that programs have finished loading.
 */
package app.norvator.tv.online.listeners;

public interface ProgramsLoadedListener {

	void onProgramsLoaded();

}
