/*
 * Shows a paged grid of VOD items for the parent category passed in the fragment's arguments.
 * onCreateView reads the parent info, and setupLayout sizes the grid and resets paging.
 * loadContents then fetches one page at a time from the parent's request URI, appends the sorted
 * results to contents, and calls showContents to refresh the grid. The scroll listener added in
 * showContents advances startIndex by one page whenever the last item is visible, and onError
 * moves it back after a failed request. Tapping an item opens either the detail fragment or the
 * player activity.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.adapters.VodContentAdapter;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.infos.VodContentInfo;
import tr.ixvoza.app.infos.VodContentParentInfo;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.c.ViewUtils;

public class VodContentFragment extends ChannelPlaybackFragment {
  @BindView(R.id.recycler_view_vod_content)
  RecyclerView recyclerView;

  /**
   * Grid width in items; times rowCount times 2 it is the page size, so 4 columns and 3 rows give
   * pages of 24.
   */
  private int columnCount;
  private VodContentParentInfo parentInfo;
  private int rowCount;
  /**
   * TotalCount of the latest successful response.
   */
  private int totalCount;
  /**
   * Accumulates every page loaded since setupLayout, in the order the pages arrived.
   */
  private List<VodContentInfo> contents;
  private VodContentAdapter adapter;

  /**
   * Starts as the parent's URI and is rewritten in place before every request, so it carries the
   * last requested offset and count.
   */
  private String requestUri;
  /**
   * Offset of the page to request; it moves only in steps of one page size.
   */
  private int startIndex;
  private String drmOtt;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_vod_content, container, false);
    // The title is blanked first; the real one is set once a page's Title arrives.
    openMainPage("", false);
    ButterKnife.bind(this, view);

    Bundle bundle = getArguments();
    // The parent info is required: setupLayout reads its request URI, so without this argument
    // that call is made on null.
    if (bundle != null && bundle.get("tr.ixvoza.appVOD_CONTENT_PARENT_INFO") != null) {
      parentInfo = Parcels.unwrap(bundle.getParcelable("tr.ixvoza.appVOD_CONTENT_PARENT_INFO"));
    }

    setupLayout();
    return view;
  }

  private void setupLayout() {
    // Column and row counts come from ViewUtils with 130 and 210; they set both the grid span and
    // the page size used for paging.
    columnCount = ViewUtils.getScreenWidthUnits(getActivity(), 130);
    rowCount = ViewUtils.getScreenHeightUnits(getActivity(), 210);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
    recyclerView.setNestedScrollingEnabled(false);

    contents = new ArrayList<>();
    // Back from another screen the view is new: its grid needs a new adapter too.
    adapter = null;
    // Paging restarts from the parent's URI at offset 0, so nothing loaded by an earlier view is
    // reused.
    requestUri = parentInfo.getRequestUri();
    startIndex = 0;

    loadContents();
  }

  // Rewrites the startIndex and count query values of the request URI for the next page.
  private void updatePagingUrl() {
    // Expects "&startIndex=" to come before "&count=" and count to be the last value in the URI.
    // The start value is the text between the two keys (12 and 7 are the key lengths), and the
    // count value runs to the end.
    int starIndexPosition = requestUri.indexOf("&startIndex=");
    int countIndexPosition = requestUri.indexOf("&count=");
    String startIndexKey = requestUri.substring(starIndexPosition + 12, countIndexPosition);

    int countLength = requestUri.length();
    String countValue = requestUri.substring(countIndexPosition + 7, countLength);

    // Example: with startIndex 24, 4 columns and 3 rows, "...&startIndex=0&count=10" becomes
    // "...&startIndex=24&count=24".
    requestUri = requestUri.replace("&startIndex=" + startIndexKey,
        "&startIndex=" + String.valueOf(startIndex));
    requestUri = requestUri.replace("&count=" + countValue,
        "&count=" + String.valueOf(columnCount * rowCount * 2));
  }

  private void loadContents() {
    startLoadingIndicator();
    // The URI is rewritten from startIndex just before the request, so the requested page always
    // matches the current offset.
    updatePagingUrl();
    ApiRequester.getInstance(getActivity()).getAuthenticated(requestUri,
        new ApiRequester.ApiCallback() {
          @Override
          public void onSuccess(Object result) {
            stopLoadingIndicator();
            try {
              JSONObject jsonObject = (JSONObject) result;
              // Some responses wrap the payload in SubscriberVods; after unwrapping, both shapes
              // are read the same way.
              if (jsonObject.has("SubscriberVods")) {
                jsonObject = jsonObject.getJSONObject("SubscriberVods");
              }
              totalCount = jsonObject.getInt("TotalCount");
              openMainPage(jsonObject.getString("Title"), false);
              // Contents arrives as a JSON string and is parsed by Gson into VodContentInfo items.
              List<VodContentInfo> pagingContents = new Gson().fromJson(jsonObject.getString("Contents"), new TypeToken<List<VodContentInfo>>() {
              }.getType());
              // Sorting is by ascending order number within this page only; pages are appended
              // after earlier ones, so the full list is ordered page by page.
              Collections.sort(pagingContents, new Comparator<VodContentInfo>() {
                @Override
                public int compare(VodContentInfo o1, VodContentInfo o2) {
                  return o1.getOrderNo() - o2.getOrderNo();
                }
              });

              contents.addAll(pagingContents);
              showContents();
            } catch (JSONException ex) {
              // A missing or mistyped key shows an error dialog: nothing is appended and
              // startIndex stays at the requested page.
              PopupDialogBuilder dialogBuilder = new PopupDialogBuilder(getActivity(), this);
              dialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, ex.getLocalizedMessage());
              dialogBuilder.show();
            }
          }

          @Override
          public void onError(int statusCode, String data) {
            stopLoadingIndicator();
            // Step back so the failed page is requested again on the next scroll to the end.
            startIndex = Math.max(0, startIndex - rowCount * columnCount * 2);
            PopupDialogBuilder dialogBuilder = new PopupDialogBuilder(getActivity(), this);
            dialogBuilder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, data);
            dialogBuilder.show();
          }
        });
  }

  private void showContents() {
    // The first page builds the adapter and the scroll listener; each later page only refreshes,
    // so one listener is attached per adapter.
    if (adapter == null) {
      adapter = new VodContentAdapter(contents);
      adapter.setClickListener(new ItemSelectListener<VodContentInfo>() {
        @Override
        public void onItemSelect(View v, int position, VodContentInfo item) {
          // Items marked as detail open the detail fragment with the VOD id and series flag; other
          // items start the player directly with stream, poster, title and id extras.
          if (item.isDetail()) {
            Bundle bundle = new Bundle();
            bundle.putString("tr.ixvoza.appVOD_ID", item.getVodId());
            bundle.putBoolean("tr.ixvoza.appIS_REPLAY_SCREEN", false);
            bundle.putBoolean("tr.ixvoza.appIS_SERIES", item.isSeries());
            navigateTo(VodContentDetailFragment.class, bundle);
          } else {
            Intent intent = new Intent(getActivity(), VodVideoPlayerActivity.class);
            intent.putExtra("tr.ixvoza.appSTREAM_URL", item.getStreamUrl());
            intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", item.getPosterImageUrl());
            intent.putExtra("tr.ixvoza.appORGINAL_TITLE", item.getOrginalTitle());
            intent.putExtra("tr.ixvoza.appVOD_ID", item.getVodId());
            intent.putExtra("tr.ixvoza.appVOD_DRM_OTT", drmOtt);
            intent.putExtra("tr.ixvoza.appIS_SERIES", item.isSeries());
            startActivity(intent);
          }
        }
      });

      recyclerView.setAdapter(adapter);

      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid set up
          // in setupLayout.
          LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
          // Requests the next page once the end of the list is reached.
          if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager
              .getItemCount() - 1) {
            // Example: with pages of 24, offsets go 0, 24, 48; if loading 48 fails, onError sets
            // the offset back to 24, so the next scroll to the end asks for 48 again.
            startIndex = startIndex + rowCount * columnCount * 2;
            loadContents();
          }
        }
      });
    } else {
      adapter.notifyDataSetChanged();
    }
  }
}
