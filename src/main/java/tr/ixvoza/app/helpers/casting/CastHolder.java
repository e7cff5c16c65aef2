/*
 * Package-private final class with no fields, whose constructor allocates a SparseArray and does
 * not store it.
 */
package tr.ixvoza.app.helpers.casting;

import android.util.SparseArray;

final class CastHolder {

    public CastHolder() {
        new SparseArray<>();
    }
}
