/*
 * Fills and clears the single banner image field of LandingLandscapeBannerItemAdapter.ViewHolder;
 * target is nulled on the first unbind, so a second call throws.
 */
package tr.ixvoza.app.adapters.landing;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class LandingLandscapeBannerItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LandingLandscapeBannerItemAdapter.ViewHolder target;

    public LandingLandscapeBannerItemAdapter$ViewHolder_ViewBinding(LandingLandscapeBannerItemAdapter.ViewHolder target, View source) {
        this.target = target;

        // Fails at bind time if the row has no image_view_banner view of this class, naming the
        // field in the error.
        target.imageViewBanner = Utils.findRequiredViewAsType(source, R.id.image_view_banner, "field 'imageViewBanner'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        LandingLandscapeBannerItemAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewBanner = null;
    }
}
