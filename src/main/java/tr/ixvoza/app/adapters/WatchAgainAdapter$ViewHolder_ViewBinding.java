/*
 * Binds the logo and title views of a watch-again row holder by resource id when it is
 * constructed, and clears them on unbind. The holder's fields can be read only after the
 * constructor has run. A binding can be unbound once.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class WatchAgainAdapter$ViewHolder_ViewBinding implements Unbinder
{
    /**
     * Holder whose fields are filled in. Unbind sets this to null, which marks the binding as
     * cleared.
     */
    private WatchAgainAdapter.ViewHolder target;

    public WatchAgainAdapter$ViewHolder_ViewBinding(WatchAgainAdapter.ViewHolder target, View source)
    {
        this.target = target;

        // findRequiredViewAsType fails, quoting the field name, if source has no view with this id
        // or the view is of another class.
        target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_watch_again_logo, "field 'imageViewLogo'", AppCompatImageView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_watch_again_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    }

    @Override
    public void unbind()
    {
        WatchAgainAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageViewLogo = null;
        target.textViewTitle = null;
    }
}
