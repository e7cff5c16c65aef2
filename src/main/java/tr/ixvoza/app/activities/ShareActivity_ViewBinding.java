/*
 * Butter Knife binding for ShareActivity. The constructor looks up the blur image, two text views
 * and four tappable layouts in the inflated view, and wires each layout to its handler on the
 * activity; unbind reverses all of it. Each listener is a DebouncingOnClickListener, so a rapid
 * repeat tap is dropped instead of starting a second share.
 */
package tr.ixvoza.app.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * The clickable views are kept only so that unbind can detach their listeners.
   */
  private View viewFacebook;

  private View viewCenter;

  private View viewMessage;

  private View viewClose;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has a different type. The
    // description string names the field in that error.
    target.imageViewBlur = Utils.findRequiredViewAsType(source, R.id.image_view_blur_share, "field 'imageViewBlur'", AppCompatImageView.class);
    target.backShareText = Utils.findRequiredViewAsType(source, R.id.back_share_text, "field 'backShareText'", VodafoneTVTextView.class);
    target.moreShareText = Utils.findRequiredViewAsType(source, R.id.more_share_text, "field 'moreShareText'", VodafoneTVTextView.class);
    // Each clickable layout is located the same way and must exist; the description names the
    // handler method in any error.
    view = Utils.findRequiredView(source, R.id.relative_layout_share_facebook, "method 'facebookButtonTapped'");
    viewFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_share_center, "method 'shareCenterButtonTapped'");
    viewCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareCenterButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_share_message, "method 'messageButtonTapped'");
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_share_close, "method 'closeButtonTapped'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonTapped();
      }
    });
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // A second unbind throws instead of running again, because target is set to null on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields and detaching the listeners drops the references between the
    // views and the activity.
    target.imageViewBlur = null;
    target.backShareText = null;
    target.moreShareText = null;

    viewFacebook.setOnClickListener(null);
    viewFacebook = null;
    viewCenter.setOnClickListener(null);
    viewCenter = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
