/*
 * Provides a single ViewPager page holding a ListView of movies from one
 * StopMarkerMoviesListAdapter built in the constructor. A tap on a row reads that row's VODMovie
 * and sends its id and owner id to the listener. notifyDataSetChanged refreshes the list adapter
 * before the pager.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.listeners.RentalsVodClickListener;

import java.util.List;

public class StopMarkerAdapter extends PagerAdapter{

    private Context mCtx;
    private StopMarkerMoviesListAdapter mVodAdapter;
    private RentalsVodClickListener mListener;

    public StopMarkerAdapter(Context ctx, RentalsVodClickListener listener, List<VODMovie> vodContent){
        mCtx = ctx;

        mListener = listener;

        mVodAdapter = new StopMarkerMoviesListAdapter(mCtx, vodContent);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The page reuses the rentals layout and its empty-rentals text, and the empty view
        // appears in place of the list while the list has no rows.
        View v = View.inflate(mCtx, R.layout.bookmarks_movies_fragment_layout, null);
        ListView lv = v.findViewById(R.id.moviesList);
        TextView empty = v.findViewById(android.R.id.empty);
        empty.setText(R.string.empty_rentals);
        lv.setEmptyView(empty);

        lv.setAdapter(mVodAdapter);
        ((ViewPager)container).addView(v);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // pos indexes the shared list adapter directly, because the page always binds that
            // adapter.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                String vodId, ownerId;
                vodId = ((VODMovie) mVodAdapter.getItem(pos)).getId();
                ownerId = ((VODMovie) mVodAdapter.getItem(pos)).getOwnerId();
                mListener.onClick(vodId, ownerId);
            }
        });
        return v;
    }

    @Override
    public int getCount() {
        // A count of 1 means the pager builds and titles position 0 alone.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String string;
        switch(position){

            case 0:
                string = mCtx.getString(R.string.vod);
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    public void notifyDataSetChanged(){
        mVodAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    /**
     * The key object from instantiateItem is the page view itself, so an identity comparison
     * matches it and destroyItem removes that view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
}
