/*
 * Declares the views and up/down tap handlers shared by watch-again detail screens; subclasses
 * supply the handlers, and the binding class wires them to the layout.
 */
package tr.ixvoza.app.fragments;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import tr.ixvoza.app.R;

public abstract class WatchAgainDetailFragment extends ChannelPlaybackFragment {
  @BindView(R.id.recycler_view_watch_again_detail_channel)
  RecyclerView recyclerViewChannel;

  @BindView(R.id.recycler_view_watch_again_detail)
  RecyclerView recyclerView;

  @BindView(R.id.image_view_watch_again_detail_right)
  AppCompatImageView imageViewRight;

  /**
   * Subclasses decide what the up and down arrows do; the binding calls these through debounced
   * click listeners.
   */
  @OnClick(R.id.image_view_watch_again_detail_up)
  public abstract void upTapped();

  @OnClick(R.id.image_view_watch_again_detail_down)
  public abstract void downTapped();
}
