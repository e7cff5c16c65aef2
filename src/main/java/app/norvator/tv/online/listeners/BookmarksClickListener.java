/*
 * Receives short and long clicks on a bookmark, passed as a VODMovie.
 */
package app.norvator.tv.online.listeners;

import app.norvator.tv.online.ds.models.VODMovie;

public interface BookmarksClickListener {

	void onBookmarkClick(VODMovie bookmark);

	void onLongBookmarkClick(VODMovie bookmark);
	
}
