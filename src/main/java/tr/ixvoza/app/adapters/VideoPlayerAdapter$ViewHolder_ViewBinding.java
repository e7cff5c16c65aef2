/*
 * Assigns and clears the single image field of a VideoPlayerAdapter.ViewHolder. The constructor
 * looks up the view under the row root and fails if it is missing or is not an AppCompatImageView.
 * unbind nulls it and throws if called a second time.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class VideoPlayerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoPlayerAdapter.ViewHolder target;

  public VideoPlayerAdapter$ViewHolder_ViewBinding(VideoPlayerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewImage = Utils.findRequiredViewAsType(source, R.id.image_view_video_player_image, "field 'imageViewImage'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    VideoPlayerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewImage = null;
  }
}
