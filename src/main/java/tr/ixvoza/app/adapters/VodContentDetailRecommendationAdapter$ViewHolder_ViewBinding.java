/*
 * Finds the poster image view and the title and description text views in a recommendation row and
 * assigns them to a VodContentDetailRecommendationAdapter.ViewHolder. unbind clears the same three
 * fields again and may run only once per binding.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodContentDetailRecommendationAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the same holder; nulled on the first unbind.
   */
  private VodContentDetailRecommendationAdapter.ViewHolder target;

  public VodContentDetailRecommendationAdapter$ViewHolder_ViewBinding(
      VodContentDetailRecommendationAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws at construction if the recommendation item layout lacks the id or the
    // view has another type.
    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_recommendation_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_recommendation_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_recommendation_item_description, "field 'textViewDescription'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    VodContentDetailRecommendationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTitle = null;
    target.textViewDescription = null;
  }
}
