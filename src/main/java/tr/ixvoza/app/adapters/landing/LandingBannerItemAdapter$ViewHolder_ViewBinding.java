/*
 * Connects LandingBannerItemAdapter.ViewHolder's single image field to image_view_banner, failing
 * if that view is missing or has another type. unbind clears the stored target before nulling the
 * field, so a second call throws IllegalStateException.
 */
package tr.ixvoza.app.adapters.landing;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class LandingBannerItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LandingBannerItemAdapter.ViewHolder target;

  public LandingBannerItemAdapter$ViewHolder_ViewBinding(LandingBannerItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewBanner = Utils.findRequiredViewAsType(source, R.id.image_view_banner, "field 'imageViewBanner'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    LandingBannerItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewBanner = null;
  }
}
