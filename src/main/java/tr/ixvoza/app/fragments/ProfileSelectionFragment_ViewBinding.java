/*
 * Attaches click listeners to the two profile rows of ProfileSelectionFragment's layout, both
 * calling profileSelected with the clicked view. No fields of the target are assigned; the rows
 * are kept here only so unbind can remove their listeners, and unbind may run once.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class ProfileSelectionFragment_ViewBinding implements Unbinder {
  private ProfileSelectionFragment target;

  private View viewProfileAdult;

  private View viewProfileChild;

  public ProfileSelectionFragment_ViewBinding(final ProfileSelectionFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the adult row is absent from the layout, naming the method that needed it.
    view = Utils.findRequiredView(source, R.id.rl_user_profile_adult, "method 'profileSelected'");
    viewProfileAdult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked row, whose tag profileSelected reads.
        target.profileSelected(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_profile_child, "method 'profileSelected'");
    viewProfileChild = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileSelected(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileSelectionFragment target = this.target;
    // Same once-only guard as other bindings: the second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewProfileAdult.setOnClickListener(null);
    viewProfileAdult = null;
    viewProfileChild.setOnClickListener(null);
    viewProfileChild = null;
  }
}
