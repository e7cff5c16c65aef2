/*
 * Callback pair for taps on items inside a nested horizontal list. onContentClick also passes the
 * item's content type from LandingContentCategoryInfo, so one handler can branch on what kind of
 * content was tapped.
 */
package tr.ixvoza.app.listeners;

import android.view.View;

import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;

/**
 * Tap on an item of a horizontal list nested in a row: row is the outer position, position the
 * item's position inside the row.
 */
public interface ContentClickListener<T> {
    void onItemClick(View view, int row, int position, T item);

    void onContentClick(View view, int row, int position, T item, LandingContentCategoryInfo.ContentType contentType);
}
