/*
 * Contract for an activity that opens photos, or opens bookmarks given an int array.
 */
package app.norvator.tv.online.interfaces;

public interface MediaActivity {
	void openPhotos();

	void openBookmarks(int defaultBookmarkToSelect [ ]);
}
