/*
 * Shows one tab's search results in a list and, on a tap, opens the screen matching the tapped
 * element's result type. Tablets and smartphones each have their own set of target screens. The
 * parent pager pushes results through updateModel, possibly before the view exists, so the list is
 * kept in mModel and applied once the view and its adapter are created. The parent reads back the
 * type stored by setmSearchElement to decide which results this fragment receives.
 */
package app.norvator.tv.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.activities.smartphone.SearchActivity;
import app.norvator.tv.online.activities.tablet.RecordingsActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.adapters.SearchResultsAdapter;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.SearchElement;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.CatchupLandingPageActivity;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import java.util.Calendar;
import java.util.List;

public class SearchResultsFragment extends Fragment {

    private SearchResultsAdapter mResultsAdapter;
    private View mRootView;
    private boolean mIsTablet;

    /**
     * Holds the last list pushed by updateModel, so onCreateView can fill a fresh adapter with it.
     */
    private List<SearchElement> mModel;


    /**
     * 0 means this tab takes every result; any other value is a bit mask that the parent matches
     * against each element's result type.
     */
    private int mSearchElementType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device form is read once per view creation and decides which of the two dispatch
        // methods handles taps.
        mIsTablet = UIHelper.isTablet(getActivity());

        mRootView = inflater.inflate(R.layout.search_results_layout, container, false);


        mResultsAdapter = new SearchResultsAdapter(getActivity());

        if(mModel != null){
            mResultsAdapter.setModel(mModel);
            mResultsAdapter.notifyDataSetChanged();
        }

        ListView list = (ListView) mRootView.findViewById(R.id.resultsList);
        list.setAdapter(mResultsAdapter);
        // The layout's android.R.id.empty view takes the list's place while the adapter has no
        // rows.
        list.setEmptyView(mRootView.findViewById(android.R.id.empty));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchElement element = (SearchElement) mResultsAdapter.getItem(position);

                if(mIsTablet){
                    serveOnTablet(element);
                }else{
                    serveOnSmartphone(element);
                }
            }
        });

        if(getActivity() instanceof SearchActivity) {
            SearchActivity activity = (SearchActivity) getActivity();
        }


        return mRootView;
    }



    /**
     * Can be called before onCreateView: the list is always stored, and it is pushed to the
     * adapter only when one exists.
     */
    public void updateModel(List<SearchElement> theList){

        mModel = theList;

        if(mResultsAdapter != null){
            mResultsAdapter.setModel(theList);
            mResultsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Matches the result type exactly, unlike the parent's bit-mask filter. An element with
     * combined bits or an unlisted type falls to default, and the tap does nothing.
     */
    private void serveOnSmartphone(SearchElement element) {
        switch (element.getResultType()) {

            // channel
            case 1: {
                // The channel's program list opens at the current time, passed in milliseconds as
                // the date extra.
                Calendar c = Calendar.getInstance();
                Intent channelIntent = new Intent(getActivity(), ProgramsActivity.class);
                channelIntent.putExtra("channelName", element.getChanelName());
                channelIntent.putExtra("date", c.getTimeInMillis());

                startActivity(channelIntent);
                break;
            }

            // program
            case 4: {
                Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
                i.putExtra("locId", element.getProgramId());
                i.putExtra("channelName", element.getChanelName());
                i.putExtra("startTime", element.getStartTime());
                startActivity(i);
                break;
            }

            // VOD
            case 4096: {
                Intent vodIntent = new Intent(getActivity(), VodDetailsActivity2.class);
                vodIntent.putExtra(VodDetailsActivity2.VOD_ID, element.getVodId());
                vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, element.getBrodadcasterId());
                // VOD and catch-up share one details screen and differ only in the owner flag, 1
                // here and 2 for catch-up.
                vodIntent.putExtra(VodDetailsActivity2.OWNER_FLAG, 1L);

                startActivity(vodIntent);
                break;
            }

            // catch-up VOD
            case 32768:{
                Intent catchupIntent = new Intent(getActivity(), VodDetailsActivity2.class);
                catchupIntent.putExtra(VodDetailsActivity2.VOD_ID, element.getVodId());
                catchupIntent.putExtra(VodDetailsActivity2.OWNER_ID, element.getBrodadcasterId());
                catchupIntent.putExtra(VodDetailsActivity2.OWNER_FLAG, 2L);
                startActivity(catchupIntent);
                break;
            }

            // recording
            case 8192:
                // Recordings reuse the program details screen and add the expiry time and an
                // isRecording flag.
                Intent recordingIntent = new Intent(getActivity(), ProgramDetailsActivity.class);
                recordingIntent.putExtra("locId", element.getProgramId());
                recordingIntent.putExtra("channelName", element.getChanelName());
                recordingIntent.putExtra("startTime", element.getStartTime());
                recordingIntent.putExtra("expiryTime", element.getExpiryTime());
                recordingIntent.putExtra("isRecording", true);
                startActivity(recordingIntent);
                break;


            default:
                break;
        }
    }

    /**
     * Builds at most one intent and starts it only when a case matched. The tablet targets are the
     * TV guide, the VOD and catch-up landing pages and the recordings screen.
     */
    private void serveOnTablet(SearchElement element) {

        Intent intent = null;

        switch (element.getResultType()) {
            // channel
            case 1: {
                intent = new Intent(getActivity(), TvGuideActivity.class);
                intent.putExtra("channelName", element.getChanelName());
                break;
            }

            // program
            case 4: {
                intent = new Intent(getActivity(), TvGuideActivity.class);
                intent.putExtra("programLocId", element.getProgramId());
                intent.putExtra("channelName", element.getChanelName());
                intent.putExtra("startTime", element.getStartTime());
                break;
            }

            // VOD
            case 4096: {
                intent = new Intent(getActivity(), VodLandingPageActivity.class);
                intent.putExtra("vodId", element.getVodId());
                intent.putExtra("ownerId", element.getBrodadcasterId());
                intent.putExtra("contentType", 1L);
                break;
            }

            // catch-up VOD
            case 32768:{
                intent = new Intent(getActivity(), CatchupLandingPageActivity.class);
                intent.putExtra("vodId", element.getVodId());
                intent.putExtra("ownerId", element.getBrodadcasterId());
                intent.putExtra("contentType", 2L);
                break;
            }

            // recording
            case 8192:
                intent = new Intent(getActivity(), RecordingsActivity.class);
                intent.putExtra("locId", element.getProgramId());
                intent.putExtra("channelName", element.getChanelName());
                intent.putExtra("startTime", element.getStartTime());
                intent.putExtra("expiryTime", element.getExpiryTime());
                intent.putExtra("isRecording", true);
                break;


            default:
                break;
        }

        if(intent != null) {
            // NEW_TASK combined with CLEAR_TASK clears the existing task before the target starts.
            // The target becomes the root, so back does not return to the search results.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Read by the parent adapter's updateResults to choose between the full list and a filtered
     * one.
     */
    public int getmSearchElementType() {
        return mSearchElementType;
    }

    public void setmSearchElement(int mSearchElement) {
        this.mSearchElementType = mSearchElement;
    }
}
