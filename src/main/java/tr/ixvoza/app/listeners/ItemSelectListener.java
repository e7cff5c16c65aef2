/*
 * Single-method callback for a row tap; implementers must accept a null item.
 */
package tr.ixvoza.app.listeners;

import android.view.View;

/**
 * Tap on an adapter row: the tapped view, its adapter position and the row's item (null where the
 * adapter has no item, as in the left menu).
 */
public interface ItemSelectListener<T> {
    void onItemSelect(View view, int position, T item);
}
