/*
 * Callback for a bookmark tap (open its VOD) and a long press.
 */
package tv.norvator.app.listeners;

public interface BookmarksClickListener {

	void onBookmarkClick(String vodId, String broadcasterId);

	void onLongBookmarkClick(String bookmarkId);

}
