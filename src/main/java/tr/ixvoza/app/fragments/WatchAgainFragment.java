/*
 * Shows a vertical list of the channels held by the app session, built once when the view is
 * created.
 */
package tr.ixvoza.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.WatchAgainAdapter;
import tr.ixvoza.app.c.AppSession;

public class WatchAgainFragment extends ChannelPlaybackFragment {
  @BindView(R.id.recycler_view_watch_again)
  RecyclerView recyclerView;

  /**
   * Lists the session's channels.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_watch_again, container, false);
    // Binding must come before the layout manager and adapter calls, since recyclerView stays null
    // until ButterKnife.bind fills it.
    ButterKnife.bind(this, view);

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter gets the session's channel list at view creation, and nothing here refreshes it
    // afterwards.
    recyclerView.setAdapter(new WatchAgainAdapter(AppSession.getInstance().getChannels()));
    return view;
  }
}
