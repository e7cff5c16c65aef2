/*
 * Connects an FAQFragment to its inflated layout. The constructor looks up the required views,
 * stores the list view in the fragment's field and sends taps on the chat image to openTobiChat
 * through a debouncing listener. unbind undoes this once by clearing the field and the listener;
 * because the target is nulled first, a second call throws IllegalStateException.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class FAQFragment_ViewBinding implements Unbinder {
  private FAQFragment target;

  private View tobiChatView;

  public FAQFragment_ViewBinding(final FAQFragment target, View source) {
    this.target = target;

    View view;
    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.faq_expandable_list_view, "field 'expandableListView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.faq_tobichat_image_view, "method 'openTobiChat'");
    tobiChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTobiChat(v);
      }
    });
  }

  @Override
  public void unbind() {
    FAQFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableListView = null;

    tobiChatView.setOnClickListener(null);
    tobiChatView = null;
  }
}
