/*
 * Reuses the VOD bookmarks page unchanged, with the same list, rows and click handling, and only
 * changes its title to the catch-up string.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.listeners.BookmarksClickListener;

import java.util.List;

/**
 * One page listing the bookmarked catch-up titles.
 */
public class BookmarksCatchupAdapter extends BookmarksVodAdapter {

    public BookmarksCatchupAdapter(Context ctx, List<VODMovie> model, BookmarksClickListener listener) {
        super(ctx, model, listener);
    }

    /**
     * Same effect as refreshVodList: rebinds the rows after the caller's list changed.
     */
    public void refreshList() {
        refreshVodList();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCtx.getString(R.string.catchup_tv);
    }
}
