/*
 * Callback that reports a clicked owner by both its name and its id.
 */
package app.norvator.tv.online.ds.listeners;

public interface VodOwnerClickedListener {
	public void onOwnerClicked(String owner, long ownerId);
}
