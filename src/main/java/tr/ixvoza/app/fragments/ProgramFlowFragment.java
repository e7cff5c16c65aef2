/*
 * Shows two vertical lists: the channels, padded with two empty ChannelInfo placeholders at each
 * end, and the program guide for the selected channel. The selection changes when the channel list
 * settles after a scroll, when a channel item is tapped, or through the up and down arrows; each
 * sets selectedChannel and calls loadEpgForChannel. That method requests the guide, sorts it by
 * start time, finds the program airing now and scrolls to it. Delayed runnables posted to the
 * lists are stored in fields so onPause can cancel them, and a program tap opens ProgramFragment
 * and writes the channel back into the arguments, so the view rebuilt on return selects it again.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.adapters.ProgramFlowAdapter;
import tr.ixvoza.app.adapters.ProgramFlowChannelAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.helpers.PagingSnapHelper;
import tr.ixvoza.app.helpers.SnappingLinearLayoutManager;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.EpgInfo;

public class ProgramFlowFragment extends ChannelPlaybackFragment {
    /**
     * Each field holds only the most recently posted runnable of its kind, and onPause cancels
     * only those.
     */
    private Runnable epgScrollRunnable, channelScrollRunnable, upScrollRunnable, downScrollRunnable;
    /**
     * Session channels plus four placeholders, so real channels sit at indexes 2 to size - 3.
     */
    private List<ChannelInfo> channelList;
    private List<EpgInfo> epgList;
    private ProgramFlowAdapter programFlowAdapter;
    private ProgramFlowChannelAdapter channelAdapter;
    /**
     * Points at an entry of channelList when one matches, so channelList.indexOf can locate it.
     */
    private ChannelInfo selectedChannel;

    @BindView(R.id.recycler_view_program_flow)
    RecyclerView recyclerView;
    @BindView(R.id.recycler_view_program_flow_channel)
    RecyclerView recyclerViewChannel;
    @BindView(R.id.image_view_program_flow_right)
    AppCompatImageView imageViewRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_program_flow, container, false);
        // A view rebuilt on return from the back stack gets its own adapters.
        programFlowAdapter = null;
        channelAdapter = null;
        openMainPage("Program Akışı", false);
        ButterKnife.bind(this, layout);

        Bundle arguments = getArguments();
        // Copied into a new ArrayList so adding placeholders does not change the session's own
        // list.
        channelList = new ArrayList<>(AppSession.getInstance().getChannels());

        // The unwrapped channel is swapped for the list entry with the same channelId, making it
        // the same object that indexOf finds later; without a match it stays the unwrapped copy.
        if (arguments != null && arguments.get("tr.ixvoza.appSELECTED_CHANNEL_INFO") != null) {
            selectedChannel = Parcels.unwrap(arguments.getParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO"));

            for (ChannelInfo channel : channelList) {
                if (channel.channelId == selectedChannel.channelId) {
                    selectedChannel = channel;
                    break;
                }
            }
        }

        // Two empty placeholder items at each end of the channel list
        channelList.add(0, new ChannelInfo());
        // With 10 session channels the list grows to 14 items, real channels at 2 to 11.
        channelList.add(0, new ChannelInfo());

        channelList.add(new ChannelInfo());
        channelList.add(new ChannelInfo());

        setupRecyclerViews();

        return layout;
    }

    private void setupRecyclerViews() {
        recyclerView.setHasFixedSize(true);
        // The program list snaps via SnappingLinearLayoutManager, while the channel list pages
        // through PagingSnapHelper, which also serves as its fling listener.
        recyclerView.setLayoutManager(new SnappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        androidx.recyclerview.widget.SnapHelper centerSnapHelper = new PagingSnapHelper();
        centerSnapHelper.attachToRecyclerView(recyclerViewChannel);

        recyclerViewChannel.setHasFixedSize(true);
        recyclerViewChannel.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewChannel.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerViewChannel.setOnFlingListener(centerSnapHelper);
        recyclerViewChannel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 0 is SCROLL_STATE_IDLE, so a selection is made only once the channel list stops
                // moving.
                if (newState == 0) {

                    final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerViewChannel.getLayoutManager();
                    Log.d("Program Flow", String.format("channel size :  %d", channelList.size()));
                    Log.d("Program Flow", String.format("findFirstVisibleItemPosition :  %d", layoutManager.findFirstVisibleItemPosition()));
                    Log.d("Program Flow", String.format("findLastVisibleItemPosition :  %d", layoutManager.findLastVisibleItemPosition()));

                    // With fewer than five items visible (last minus first under 4) no center can
                    // be chosen, so nothing is selected.
                    if (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() < 4) {
                        return;
                    }

                    // The centered channel sits two items below the first visible one
                    int findCenterItemPosition = layoutManager.findFirstVisibleItemPosition() + 2;

                    // Top edge: first 0 and last 4 give center index 2, the first real channel. It
                    // returns if that channel is already selected, so a settle at the top does not
                    // reload the guide.
                    if (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findLastVisibleItemPosition() == 4) {
                        Log.d("Program Flow", String.format("first 0 last 5 :  %d", layoutManager.findLastVisibleItemPosition()));
                        //first is added holder
                        findCenterItemPosition = layoutManager.findFirstVisibleItemPosition() + 2;

                        if (selectedChannel != null && selectedChannel.getChannelId() == channelList.get(findCenterItemPosition).getChannelId())
                            return;

                        selectedChannel = channelList.get(findCenterItemPosition);
                        loadEpgForChannel(false);
                        recyclerViewChannel.scrollToPosition(0);
                    } else if (layoutManager.findFirstVisibleItemPosition() == channelList.size() - 5 && layoutManager.findLastVisibleItemPosition() == channelList.size() - 1) {
                        Log.d("Program Flow", String.format("first 0 last 5 :  %d", layoutManager.findLastVisibleItemPosition()));
                        findCenterItemPosition = layoutManager.findFirstVisibleItemPosition() + 2;
                        if (selectedChannel != null && selectedChannel.getChannelId() == channelList.get(findCenterItemPosition).getChannelId())
                            return;
                        selectedChannel = channelList.get(findCenterItemPosition);
                        loadEpgForChannel(false);
                    } else {
                        // In the middle of the list the centered channel's guide is reloaded
                        // without checking whether it is already selected.
                        if (findCenterItemPosition != RecyclerView.NO_POSITION) {
                            selectedChannel = channelList.get(findCenterItemPosition);
                            loadEpgForChannel(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        updateChannelList();

        if (selectedChannel != null) {
            loadEpgForChannel(true);
        }
    }

    /**
     * setListPosition is true for a tap, an arrow or the initial selection, which centers the
     * channel list on the choice; the scroll listener passes false because the list is already in
     * place.
     */
    private void loadEpgForChannel(final boolean setListPosition) {
        if (setListPosition) {
            // Scrolls to the item after the selected one, offset by half plus a tenth of the list
            // height; for a 1000 px list the offset is 600 px. The 100 ms delay lets layout settle
            // first.
            channelScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager)recyclerViewChannel.getLayoutManager()).scrollToPositionWithOffset(channelList.indexOf(selectedChannel) + 1, recyclerViewChannel.getMeasuredHeight() / 2 + recyclerViewChannel.getMeasuredHeight() / 10);
                }
            };
            recyclerViewChannel.postDelayed(channelScrollRunnable, 100);
        }

        // Request body is the selected channel's id with fixed DeviceType 1 and TimeInterval 3;
        // selectedChannel must be non-null here.
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.GET_EPG_PROGRAM_LIST, new HashMap<String, Object>() {{
            put("ChannelId", selectedChannel.getChannelId());
            put("DeviceType", 1);
            put("TimeInterval", 3);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int errorCode, String reason) {
                // Only error code 7000 gets a response, opening VideoPlayerActivity for the
                // selected channel; every other error leaves the screen unchanged.
                if (errorCode == 7000) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(selectedChannel));

                    startActivity(intent);
                }
            }

            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject response = (JSONObject)responseObj;
                    // EpgDataList arrives as a JSON string that Gson parses into EpgInfo objects;
                    // a missing key or a bad format falls through to the outer catch.
                    epgList = new Gson().fromJson(response.getString("EpgDataList"), new TypeToken<List<EpgInfo>>() {}.getType());
                    if (epgList.size() > 0) {
                        // Orders programs by start time; when either date fails to parse, the pair
                        // compares as equal and the exception is reported.
                        Collections.sort(epgList, new Comparator<EpgInfo>() {
                            @Override
                            public int compare(EpgInfo epg1, EpgInfo epg2) {
                                try {
                                    return DateUtils2.parseDate(epg1.getStartDate(), "yyyy-MM-dd HH:mm").compareTo(DateUtils2.parseDate(epg2.getStartDate(), "yyyy-MM-dd HH:mm"));
                                } catch (Exception e) {
                                    CrashHandler.reportException(e);
                                }
                                return 0;
                            }
                        });

                        // The adapter is filled after sorting so rows appear in time order.
                        updateProgramList();

                        int nowPlayingPosition = 0;
                        // Picks the first program with a non-null id where start <= now <= end
                        // (Date.compareTo returns -1, 0 or 1); with no match the position stays 0.
                        for (int i = 0; i < epgList.size(); i++) {
                            EpgInfo epg = epgList.get(i);

                            if (epg.getProgramId() != null) {
                                try {
                                    Date startDate = DateUtils2.parseDate(epg.getStartDate(), "yyyy-MM-dd HH:mm");
                                    Date endDate = DateUtils2.parseDate(epg.getEndDate(), "yyyy-MM-dd HH:mm");
                                    Date nowDate = new Date();

                                    if (nowDate.compareTo(startDate) != -1 && nowDate.compareTo(endDate) != 1) {
                                        nowPlayingPosition = i;

                                        break;
                                    }
                                } catch (Exception e) {
                                    CrashHandler.reportException(e);
                                }
                            }
                        }

                        final int position = nowPlayingPosition;

                        epgScrollRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The activity check covers the runnable firing after the fragment
                                // detaches; onPause also removes it.
                                if (getActivity() != null && getActivity().getResources() != null) {
                                    // Top and bottom padding of half the height minus 33 dp lets
                                    // the first and last rows scroll to the middle; for an 800 px
                                    // list and a 99 px conversion the margin is 301.
                                    int margin = recyclerView.getHeight() / 2 - ViewUtils.dpToPx(getActivity(), 33);
                                    recyclerView.setPadding(0, margin, 0, margin);
                                    recyclerView.smoothScrollToPosition(position);
                                }
                            }
                        };

                        recyclerView.postDelayed(epgScrollRunnable, 100);

                    } else {
                        // An empty guide shows a single-button error popup, and both closing it
                        // and confirming it navigate back.
                        PopupDialogBuilder popup = new PopupDialogBuilder(getActivity(), this);
                        popup.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.error, R.string.program_flow_content_not_found_alert);
                        popup.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateBack();
                            }
                        });
                        popup.setDoneListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateBack();
                            }
                        });
                        popup.show();
                    }
                } catch (Exception e) {
                    // Any failure while parsing or showing the guide ends silently with no change
                    // on screen.
                    return;
                }
            }
        });
    }

    private void updateProgramList() {
        // onCreateView resets this adapter to null, so the first load after a rebuilt view creates
        // it with its click listener; later loads only swap the data.
        if (programFlowAdapter == null) {
            programFlowAdapter = new ProgramFlowAdapter(epgList);
            programFlowAdapter.setOnItemClickListener(new ItemSelectListener<EpgInfo>() {
                @Override
                public void onItemSelect(View view, int position, EpgInfo epgInfo) {
                    // Rows without a program id do not open a program screen.
                    if (epgInfo.getProgramId() == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(selectedChannel));
                    bundle.putString("tr.ixvoza.appPROGRAM_ID", epgInfo.getProgramId());
                    navigateTo(ProgramFragment.class, bundle);
                    // Writes the channel into this fragment's arguments so the view rebuilt on
                    // return from ProgramFragment selects it again.
                    if (getArguments() != null)
                        getArguments().putParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(selectedChannel));
                }
            });

            recyclerView.setAdapter(programFlowAdapter);
        } else
            programFlowAdapter.setPrograms(epgList);
    }

    private void updateChannelList() {
        if (channelAdapter == null) {
            // Deferred with post so recyclerViewChannel has a measured height to pass to the
            // adapter.
            recyclerViewChannel.post(new Runnable() {
                @Override
                public void run() {
                    channelAdapter = new ProgramFlowChannelAdapter(channelList, recyclerViewChannel.getHeight());
                    channelAdapter.setListener(new ItemSelectListener<ChannelInfo>() {
                        @Override
                        public void onItemSelect(View view, int position, ChannelInfo channelInfo) {
                            // Taps on the two placeholders at each end are ignored; in a 14-item
                            // list only positions 2 to 11 select.
                            if (position > 1 && position < channelList.size() - 2) {
                                selectedChannel = channelInfo;
                                loadEpgForChannel(true);
                            }
                        }
                    });

                    recyclerViewChannel.setAdapter(channelAdapter);
                }
            });
        } else
            channelAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.image_view_program_flow_up)
    public void upTapped() {
        upScrollRunnable = new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerViewChannel.getLayoutManager();
                int currentFirstIndex = layoutManager.findFirstVisibleItemPosition();
                // Clamped at 2, the first real channel, so no placeholder is selected near the top.
                int centerIndex = currentFirstIndex - 2;

                if (centerIndex < 2)
                    centerIndex = 2;

                selectedChannel = channelList.get(centerIndex);
                loadEpgForChannel(true);
            }
        };

        // The selection is read 100 ms after the tap, from the list's visible positions at that
        // moment.
        recyclerViewChannel.postDelayed(upScrollRunnable, 100);
    }

    @OnClick(R.id.image_view_program_flow_down)
    public void downTapped() {
        downScrollRunnable = new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerViewChannel.getLayoutManager();
                int currentLastIndex = layoutManager.findLastVisibleItemPosition();
                // In a 14-item list, last visible 8 gives 10, and last visible 11 gives 13, which
                // is clamped to 11.
                int centerIndex = currentLastIndex + 2;
                // Clamped at size - 3, the last real channel, so no placeholder is selected near the bottom.
                if (centerIndex > channelList.size() - 3)
                    centerIndex = channelList.size() - 3;
                selectedChannel = channelList.get(centerIndex);
                loadEpgForChannel(true);
            }
        };

        recyclerViewChannel.postDelayed(downScrollRunnable, 100);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending delayed scrolls and arrow selections are cancelled so they do not run while the
        // fragment is paused.
        recyclerView.removeCallbacks(epgScrollRunnable);
        recyclerViewChannel.removeCallbacks(channelScrollRunnable);
        recyclerViewChannel.removeCallbacks(upScrollRunnable);
        recyclerViewChannel.removeCallbacks(downScrollRunnable);
    }
}
