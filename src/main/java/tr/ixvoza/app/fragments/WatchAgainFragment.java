package tr.ixvoza.app.fragments;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import tr.ixvoza.app.R;

/**
 * Only the list view is bound, and it has no click handlers.
 */
public class WatchAgainFragment extends ChannelPlaybackFragment {
  @BindView(R.id.recycler_view_watch_again)
  RecyclerView recyclerView;
}
