/*
 * Shows one owner's VOD feeds and categories as a single list and opens VodMoviesActivity for the
 * tapped row. onCreate builds both backing lists and hands mCategoryList to the adapter.
 * onViewCreated then reads the owner from the arguments, styles the list, installs the click
 * handler and requests feeds and categories, both answered through catDownloadListener. That
 * listener keeps feed rows at the head of mCategoryList whichever answer comes first, and each
 * click reads its row from that same list.
 */
package app.norvator.tv.online.vod.fragment.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.vod.activities.smartphone.VodMoviesActivity;
import app.norvator.tv.online.vod.adapters.tablet.VodMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoriesVodListFragment extends ListFragment {

    /**
     * Argument keys, reused as Intent extra keys so VodMoviesActivity gets the owner under the
     * same names; VodHomeFragment2 fills its bundle with these literal strings.
     */
    private static final java.lang.String ARG_OWNER_ID = "ownerId";
    private static final java.lang.String ARG_OWNER_FLAG = "ownerFlag";

    /**
     * Displays the content categories (FEEDS and CATEGORIES) for a given
     * platform
     */
    private List<String[]> mFeedList;
    /**
     * Rows shown by menuAdapter, feeds first. The click handler reads a feed id at index 0, or
     * null there and the selected id at index 1, plus an optional order type at index 2.
     */
    private List<String[]> mCategoryList;
    private VodMenuAdapter menuAdapter;

    public static CategoriesVodListFragment newInstance(List<String> ownerIds) {
        CategoriesVodListFragment fragment = new CategoriesVodListFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String ownerId = getOwnerId();
        final long ownerFlag = getOwnerFlag();

        ListView lv = getListView();

        lv.setBackgroundColor(getResources().getColor(R.color.background_material_light));
        lv.setDivider(new ColorDrawable(Color.LTGRAY));
        lv.setDividerHeight(1);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent handleClick = new Intent(getActivity(), VodMoviesActivity.class);

                String[] item = mCategoryList.get(position);
                // A non-null index 0 marks a feed, whose id comes from index 0; otherwise index 1
                // is sent, e.g. {null, "x", "0"} gives selectedId "x", isFeed false and orderType
                // "0".
                final boolean isFeed = item[0] != null;

                handleClick.putExtra("selectedPosition", position);
                handleClick.putExtra("selectedId", isFeed ? item[0] : item[1]);
                handleClick.putExtra("isFeed", isFeed);

                if (item.length > 2) {
                    handleClick.putExtra("orderType", item[2]);
                }
                handleClick.putExtra(ARG_OWNER_ID, ownerId);
                handleClick.putExtra(ARG_OWNER_FLAG, ownerFlag);

                startActivity(handleClick);
            }
        });

        // The two callbacks of catDownloadListener put feeds first whichever of them runs first.
        VodAqDataAccess.getVodFeeds(getActivity(),ownerId, catDownloadListener);

        VodAqDataAccess.getVodCategories(getActivity(),ownerId, catDownloadListener);

    }

    VodAQueryOnCompleteListener<String[], String> catDownloadListener = new VodAQueryOnCompleteListener<String[], String>() {
        @Override
        public void onCompleted(List<String[]> list) {
            // This empties the whole shown list, then puts back any feed rows already received.
            mCategoryList.clear();
            mCategoryList.addAll(mFeedList);

            if(list != null)
                mCategoryList.addAll(list);
            menuAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCompleted(Object o) {

        }

        @Override
        public void onCompleted(List<String[]> list, List<String> list2) {
            // Replaces the stored feeds, then inserts them at the head of the shown list; if 3
            // categories arrived earlier and 2 feeds arrive now, the rows become feed1, feed2,
            // cat1, cat2, cat3.
            mFeedList.clear();
            if(list != null)
                mFeedList.addAll(list);

            mCategoryList.addAll(0, mFeedList);
            menuAdapter.notifyDataSetChanged();
        }
    };

    public CategoriesVodListFragment() {
    }

    /**
     * Runs before onViewCreated, so the lists and adapter exist before any click or callback uses
     * them; the callbacks edit the list given to the adapter and then call notifyDataSetChanged.
     */
    public void onCreate(Bundle onInstance) {
        super.onCreate(onInstance);
        mCategoryList = new ArrayList<String[]>();
        mFeedList = new ArrayList<String[]>();
        menuAdapter = new VodMenuAdapter(getActivity(), mCategoryList, false, false);
        setListAdapter(menuAdapter);
    }

    public void onAttach(Activity activity) {
        loadGenres();
        super.onAttach(activity);
    }

    private void loadGenres() {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * getArguments() returns null when no bundle was set, so this needs one such as
     * VodHomeFragment2 supplies.
     */
    protected String getOwnerId() {
        return getArguments().getString(ARG_OWNER_ID);
    }

    /**
     * Bundle.getLong gives 0 when the key is absent.
     */
    protected long getOwnerFlag() {
        return getArguments().getLong(ARG_OWNER_FLAG);
    }

}
