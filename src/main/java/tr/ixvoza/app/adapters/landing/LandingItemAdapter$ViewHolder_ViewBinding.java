/*
 * Binds and releases the five row views of LandingItemAdapter.ViewHolder: the constructor fills
 * the holder's fields from the inflated row, and unbind clears them again. ButterKnife.bind in the
 * holder's constructor creates this class, finding it by its name.
 */
package tr.ixvoza.app.adapters.landing;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class LandingItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LandingItemAdapter.ViewHolder target;

    public LandingItemAdapter$ViewHolder_ViewBinding(LandingItemAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or a view of the wrong class fails here at bind
        // time, and the quoted field name goes into that error message.
        target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_landing_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
        target.imageViewPlay = Utils.findRequiredViewAsType(source, R.id.image_view_landing_item_play, "field 'imageViewPlay'", AppCompatImageView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_landing_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        target.textViewPauseTime = Utils.findRequiredViewAsType(source, R.id.text_view_landing_item_pause_time, "field 'textViewPauseTime'", VodafoneTVTextView.class);
        target.viewProgress = Utils.findRequiredView(source, R.id.view_landing_item_progress, "field 'viewProgress'");
    }

    @Override
    public void unbind() {
        // Clearing target before the fields makes a second unbind throw instead of passing
        // silently; nulling the fields drops the holder's references to the row views.
        LandingItemAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewPoster = null;
        target.imageViewPlay = null;
        target.textViewTitle = null;
        target.textViewPauseTime = null;
        target.viewProgress = null;
    }
}
