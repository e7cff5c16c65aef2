/*
 * Connects LandingTVItemAdapter.ViewHolder to its poster, favourite icon and title views when
 * ButterKnife binds the holder, and clears those three fields on unbind.
 */
package tr.ixvoza.app.adapters.landing;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class LandingTVItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LandingTVItemAdapter.ViewHolder target;

    public LandingTVItemAdapter$ViewHolder_ViewBinding(LandingTVItemAdapter.ViewHolder target, View source) {
        this.target = target;

        // A missing id or a mismatched view class throws here, naming the field in the message.
        target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_landing_tv_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
        target.imageViewFavorite = Utils.findRequiredViewAsType(source, R.id.image_view_landing_tv_item_favorite, "field 'imageViewFavorite'", AppCompatImageView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_landing_tv_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    }

    @Override
    public void unbind() {
        // target is cleared first, so a second unbind throws IllegalStateException rather than
        // running twice.
        LandingTVItemAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewPoster = null;
        target.imageViewFavorite = null;
        target.textViewTitle = null;
    }
}
