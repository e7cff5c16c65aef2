/*
 * Fills and clears the five view fields of a SuggestedProgramsAdapter.ViewHolder from an inflated
 * row. The constructor looks up each id under the given root view and assigns it. unbind nulls the
 * same fields and may run only once per instance.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class SuggestedProgramsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SuggestedProgramsAdapter.ViewHolder target;

  public SuggestedProgramsAdapter$ViewHolder_ViewBinding(SuggestedProgramsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_suggested_program_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.text_view_suggested_program_time, "field 'textViewTime'", VodafoneTVTextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_program_flow_title, "field 'textViewTitle'", VodafoneTVTextView.class);
    // The divider is held as a plain View, so it is looked up without a type check. It still fails
    // if the id is missing.
    target.viewDivider = Utils.findRequiredView(source, R.id.view_program_flow_divider, "field 'viewDivider'");
    target.imageViewChannel = Utils.findRequiredViewAsType(source, R.id.image_view_channel_logo, "field 'imageViewChannel'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    SuggestedProgramsAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPoster = null;
    target.textViewTime = null;
    target.textViewTitle = null;
    target.viewDivider = null;
    target.imageViewChannel = null;
  }
}
