/*
 * Attaches a ContinueToWatchItemAdapter.ViewHolder to the poster, the title, the pause-time text
 * and the progress view of its card, each looked up by id under source. unbind nulls all four
 * fields and the target, so a second call throws.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ContinueToWatchItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContinueToWatchItemAdapter.ViewHolder target;

  public ContinueToWatchItemAdapter$ViewHolder_ViewBinding(ContinueToWatchItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_continue_to_watch_item_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_continue_to_watch_item_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    target.textViewPauseTime = Utils.findRequiredViewAsType(source, R.id.text_view_continue_to_watch_item_pause_time, "field 'textViewPauseTime'", VodafoneTVTextView.class);
    // viewProgress is fetched as a plain View with no class check; ContinueToWatchItemAdapter only
    // changes its layout params.
    target.viewProgress = Utils.findRequiredView(source, R.id.view_continue_to_watch_item_progress, "field 'viewProgress'");
  }

  @Override
  public void unbind() {
    ContinueToWatchItemAdapter.ViewHolder target = this.target;
    // Throws when bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTitle = null;
    target.textViewPauseTime = null;
    target.viewProgress = null;
  }
}
