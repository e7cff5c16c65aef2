/*
 * Connects the fragment's fields to views in an inflated layout. Each field is looked up by id,
 * checked for type and assigned. The two arrow buttons get debounced click listeners that call
 * leftTapped and rightTapped. unbind reverses this by clearing the fields and listeners, and it
 * throws if called a second time.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class SuggestedProgramsFragment_ViewBinding implements Unbinder {
  private SuggestedProgramsFragment target;

  /**
   * Kept here so unbind can remove the click listener after the fragment's own field has been
   * cleared.
   */
  private View leftButtonView;

  private View rightButtonView;

  public SuggestedProgramsFragment_ViewBinding(final SuggestedProgramsFragment target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has another type. The quoted
    // text names the field in the error message.
    target.mDateLayout = Utils.findRequiredViewAsType(source, R.id.date_layout, "field 'mDateLayout'", ConstraintLayout.class);
    target.mDateTextView = Utils.findRequiredViewAsType(source, R.id.date_textView, "field 'mDateTextView'", VodafoneTVTextView.class);
    view = Utils.findRequiredView(source, R.id.left_button, "field 'mLeftButton' and method 'leftTapped'");
    target.mLeftButton = Utils.castView(view, R.id.left_button, "field 'mLeftButton'", AppCompatImageButton.class);
    leftButtonView = view;
    // DebouncingOnClickListener drops repeated clicks delivered in quick succession, so one burst
    // of taps moves the date at most once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.leftTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_button, "field 'mRightButton' and method 'rightTapped'");
    target.mRightButton = Utils.castView(view, R.id.right_button, "field 'mRightButton'", AppCompatImageButton.class);
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightTapped();
      }
    });
    target.mSuggestedProgramsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_suggested_programs, "field 'mSuggestedProgramsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SuggestedProgramsFragment target = this.target;
    // A null target marks the bindings as already cleared, so a second unbind fails loudly instead
    // of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateLayout = null;
    target.mDateTextView = null;
    target.mLeftButton = null;
    target.mRightButton = null;
    target.mSuggestedProgramsRecyclerView = null;

    // Removing the listeners stops the views from holding callbacks that reach into the fragment
    // after unbinding.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
