/*
 * Finds the channel logo view of a holder by id on construction and sets it to null on unbind.
 * Calling unbind a second time throws, since the target has already been cleared.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class WatchAgainDetailChannelAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private WatchAgainDetailChannelAdapter.ViewHolder target;

    public WatchAgainDetailChannelAdapter$ViewHolder_ViewBinding(WatchAgainDetailChannelAdapter.ViewHolder target, View source)
    {
        this.target = target;

        // Fails, quoting the field name, if the layout lacks this id or the view is not of this
        // image view class.
        target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_watch_again_detail_channel_logo, "field 'imageViewLogo'", AppCompatImageView.class);
    }

    @Override
    public void unbind()
    {
        WatchAgainDetailChannelAdapter.ViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageViewLogo = null;
    }
}
