/*
 * Binds the header row's title view of the left menu adapter from an inflated layout and releases
 * it later; the constructor stores the holder and looks the view up by id, and unbind may run only
 * once, since a second call finds no target and throws.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class LeftMenuAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private LeftMenuAdapter.HeaderViewHolder target;

    public LeftMenuAdapter$HeaderViewHolder_ViewBinding(LeftMenuAdapter.HeaderViewHolder target, View source) {
        this.target = target;
        target.textViewHeader = Utils.findRequiredViewAsType(source, R.id.text_view_left_menu_header, "field 'textViewHeader'", VodafoneTVTextView.class);
    }

    @Override
    public void unbind() {
        LeftMenuAdapter.HeaderViewHolder headerViewHolder = this.target;
        if (headerViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        headerViewHolder.textViewHeader = null;
    }
}
