/*
 * Single no-argument click callback, for callers that need no event details.
 */
package app.norvator.tv.online.listeners;

public interface ClickListener {

	void onClick();

}
