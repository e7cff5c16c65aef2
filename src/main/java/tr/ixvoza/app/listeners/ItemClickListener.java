/*
 * Single-method callback a list invokes with the row's view, its position and its item.
 */
package tr.ixvoza.app.listeners;

import android.view.View;

/**
 * Second action on an adapter row (long press in the lists that use it): the view, its adapter
 * position and the row's item.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
