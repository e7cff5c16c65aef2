/*
 * Connects UserGuideActivity to its layout. The constructor stores the ViewPager in the activity's
 * field and sends taps on the close image to closeTapped. unbind clears both, and a second call to
 * it throws IllegalStateException.
 */
package tr.ixvoza.app.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class UserGuideActivity_ViewBinding implements Unbinder {
  private UserGuideActivity target;

  private View viewClose;

  public UserGuideActivity_ViewBinding(final UserGuideActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_user_guide, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.image_view_user_guide_close, "method 'closeTapped'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTapped();
      }
    });
  }

  @Override
  public void unbind() {
    UserGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    // Removing the listener matters because it holds the constructor's target parameter, which
    // clearing this.target does not release.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
