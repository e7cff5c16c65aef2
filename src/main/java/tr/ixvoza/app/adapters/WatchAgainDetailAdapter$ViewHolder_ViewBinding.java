/*
 * Binds the poster image, title and time views of a programme row holder by id, and releases all
 * three on unbind. The target reference is the only state: non-null means bound and null means
 * cleared. Unbind throws when called on a binding that is already cleared.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class WatchAgainDetailAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private WatchAgainDetailAdapter.ViewHolder target;

    public WatchAgainDetailAdapter$ViewHolder_ViewBinding(WatchAgainDetailAdapter.ViewHolder target, View source)
    {
        this.target = target;

        // Each lookup fails, quoting the field name, if the row layout lacks the id or the view
        // has a different class.
        target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_watch_again_detail_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_watch_again_detail_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        target.textViewTime = Utils.findRequiredViewAsType(source, R.id.text_view_watch_again_detail_item_time, "field 'textViewTime'", VodafoneTVTextView.class);
    }

    @Override
    public void unbind()
    {
        WatchAgainDetailAdapter.ViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageViewPoster = null;
        target.textViewTitle = null;
        target.textViewTime = null;
    }
}
