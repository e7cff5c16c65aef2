/*
 * Finds the single title view of a section-header holder by id and clears it on unbind. A second
 * unbind throws because the target is already null.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class WatchAgainDetailAdapter$ViewHolderHeader_ViewBinding implements Unbinder
{
    private WatchAgainDetailAdapter.ViewHolderHeader target;

    public WatchAgainDetailAdapter$ViewHolderHeader_ViewBinding(WatchAgainDetailAdapter.ViewHolderHeader target, View source)
    {
        this.target = target;

        // Throws, quoting the field name, if the header layout has no view with this id or the
        // view is of another class.
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_watch_again_detail_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    }

    @Override
    public void unbind()
    {
        WatchAgainDetailAdapter.ViewHolderHeader target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textViewTitle = null;
    }
}
