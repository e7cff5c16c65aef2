/*
 * Binds SearchActivity's search field and both lists by layout id. It hooks the cancel and speech
 * views to the activity's methods through debouncing click listeners, keeping those views so
 * unbind can detach them. Lookups throw if a view is missing or has the wrong type. unbind nulls
 * the fields and listeners, and a second call throws.
 */
package tr.ixvoza.app.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVEditText;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View viewSpeechSearch;

  private View viewCancel;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.edit_text_search, "field 'editTextSearch'", VodafoneTVEditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewHeader = Utils.findRequiredViewAsType(source, R.id.recycler_view_search_header, "field 'recyclerViewHeader'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.relative_layout_search_cancel, "method 'cancelTapped'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_speech_search, "method 'activateS2T'");
    viewSpeechSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view on, matching activateS2T's View parameter.
        target.activateS2T(v);
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Because target is cleared right after this check, any repeated unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextSearch = null;
    target.recyclerView = null;
    target.recyclerViewHeader = null;

    // Clears listeners on the kept views so they no longer reach the released activity.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewSpeechSearch.setOnClickListener(null);
    viewSpeechSearch = null;
  }
}
