/*
 * Supplies ViewPager pages that each show a ListView of rented movies from one of two list
 * adapters, built once from the VOD and catch-up lists. instantiateItem picks the adapter by page
 * position, and a row tap passes the tapped VODMovie's id and owner id to the listener.
 * notifyDataSetChanged refreshes both lists before the pager itself.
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

public class RentalsAdapter extends PagerAdapter{

    private Context mCtx;
    private RentalsMoviesListAdapter mVodAdapter;
    private RentalsMoviesListAdapter mCatchupAdapter;
    private RentalsVodClickListener mListener;

    public RentalsAdapter(Context ctx, RentalsVodClickListener listener, List<VODMovie> vodContent, List<VODMovie> catchupContent){
        mCtx = ctx;

        mListener = listener;

        mVodAdapter = new RentalsMoviesListAdapter(mCtx, vodContent);
        mCatchupAdapter = new RentalsMoviesListAdapter(mCtx, catchupContent);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Each page inflates its own copy of the layout, and the empty view replaces the list
        // while its adapter has no rows.
        View v = View.inflate(mCtx, R.layout.bookmarks_movies_fragment_layout, null);
        ListView lv = v.findViewById(R.id.moviesList);
        TextView empty = v.findViewById(android.R.id.empty);
        empty.setText(R.string.empty_rentals);
        lv.setEmptyView(empty);

        // Position 0 gets the VOD adapter and 1 the catch-up one; any other position leaves the
        // list with no adapter.
        switch(position){
            case 0:
                lv.setAdapter(mVodAdapter);
                break;
            case 1:
                lv.setAdapter(mCatchupAdapter);
                break;
        }
        ((ViewPager)container).addView(v);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The captured page position picks the adapter again, so pos indexes the same list
            // that this page displays.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                String vodId="", ownerId="";
                switch(position){
                    case 0:
                        vodId = ((VODMovie) mVodAdapter.getItem(pos)).getId();
                        ownerId = ((VODMovie) mVodAdapter.getItem(pos)).getOwnerId();
                        break;
                    case 1:
                        vodId = ((VODMovie) mCatchupAdapter.getItem(pos)).getId();
                        ownerId = ((VODMovie) mCatchupAdapter.getItem(pos)).getOwnerId();
                        break;
                }
                mListener.onClick(vodId, ownerId);
            }
        });
        return v;
    }

    /**
     * With a count of 1 the pager only builds position 0, so the catch-up page is never created.
     */
    @Override
    public int getCount() {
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
        mCatchupAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    /**
     * instantiateItem returns the page view itself as the key object, so an identity comparison
     * matches it.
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
