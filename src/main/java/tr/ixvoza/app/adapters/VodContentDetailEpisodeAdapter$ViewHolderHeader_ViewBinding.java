/*
 * Finds the title text view in an episode-list header row and assigns it to a
 * VodContentDetailEpisodeAdapter.ViewHolderHeader, then clears it again on unbind.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodContentDetailEpisodeAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  private VodContentDetailEpisodeAdapter.ViewHolderHeader target;

  public VodContentDetailEpisodeAdapter$ViewHolderHeader_ViewBinding(
      VodContentDetailEpisodeAdapter.ViewHolderHeader target, View source) {
    this.target = target;

    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_episode_detail_title, "field 'textViewTitle'", VodafoneTVTextView.class);
  }

  @Override
  public void unbind() {
    VodContentDetailEpisodeAdapter.ViewHolderHeader target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
  }
}
