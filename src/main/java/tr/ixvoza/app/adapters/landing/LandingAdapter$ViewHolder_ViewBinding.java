/*
 * Connects the view fields of LandingAdapter.ViewHolder to the children of one landing row, and
 * later disconnects them. The constructor looks up each field by resource id in the source view
 * and assigns it straight into the holder. unbind first takes and clears the stored target, then
 * nulls every field. Because the target is cleared first, calling unbind a second time throws
 * IllegalStateException instead of silently doing nothing.
 */
package tr.ixvoza.app.adapters.landing;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kingfisher.easyviewindicator.RecyclerViewIndicator;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class LandingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LandingAdapter.ViewHolder target;

  public LandingAdapter$ViewHolder_ViewBinding(LandingAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from the source view or the found view has
    // another type; the quoted field name only labels that error.
    target.landingLinearLayout = Utils.findRequiredViewAsType(source, R.id.landing_linear_layout, "field 'landingLinearLayout'", LinearLayout.class);
    target.titleRelativeLayout = Utils.findRequiredViewAsType(source, R.id.title_relative_layout, "field 'titleRelativeLayout'", RelativeLayout.class);
    // dividerView and dividerBottomView are typed as plain View, so these lookups skip the type
    // check.
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
    target.dividerBottomView = Utils.findRequiredView(source, R.id.divider_bottom_view, "field 'dividerBottomView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_landing_item, "field 'recyclerView'", RecyclerView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.circle_indicator, "field 'indicator'", RecyclerViewIndicator.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_landing_name, "field 'textViewName'", VodafoneTVTextView.class);
    target.textViewAll = Utils.findRequiredViewAsType(source, R.id.text_view_landing_all, "field 'textViewAll'", VodafoneTVTextView.class);
    target.rightArrowImageView = Utils.findRequiredViewAsType(source, R.id.image_view_landing_right_arrow_image, "field 'rightArrowImageView'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    LandingAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so the repeated call fails here before any field is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.landingLinearLayout = null;
    target.titleRelativeLayout = null;
    target.dividerView = null;
    target.dividerBottomView = null;
    target.recyclerView = null;
    target.indicator = null;
    target.textViewName = null;
    target.textViewAll = null;
    target.rightArrowImageView = null;
  }
}
