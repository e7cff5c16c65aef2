/*
 * Finds a title text view by the episode header's id and assigns it to a
 * VodContentDetailRecommendationAdapter.ViewHolderHeader, then nulls it on unbind. It works only
 * on a view tree that contains that episode header id.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodContentDetailRecommendationAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws IllegalStateException.
   */
  private VodContentDetailRecommendationAdapter.ViewHolderHeader target;

  public VodContentDetailRecommendationAdapter$ViewHolderHeader_ViewBinding(
      VodContentDetailRecommendationAdapter.ViewHolderHeader target, View source) {
    this.target = target;

    // The id is the one used by the episode header row, not a recommendation-specific one.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_episode_detail_title, "field 'textViewTitle'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    VodContentDetailRecommendationAdapter.ViewHolderHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
  }
}
