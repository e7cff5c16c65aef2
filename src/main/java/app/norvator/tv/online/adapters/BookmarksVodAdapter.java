/*
 * Feeds a ViewPager with exactly one page: a ListView of bookmarked movies backed by a single
 * RentalsMoviesListAdapter built over the caller's list. The page view itself is the key returned
 * by instantiateItem, which isViewFromObject and destroyItem rely on. Row taps and long presses
 * hand the movie at that position to the BookmarksClickListener.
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
import app.norvator.tv.online.listeners.BookmarksClickListener;

import java.util.List;

/**
 * One page listing the bookmarked VOD titles. A tap and a long press go to the listener.
 */
public class BookmarksVodAdapter extends PagerAdapter {

    /**
     * Protected so that subclasses can read strings for their own page titles.
     */
    protected Context mCtx;
    private RentalsMoviesListAdapter mListAdapter;
    private BookmarksClickListener mListener;

    public BookmarksVodAdapter(Context ctx, List<VODMovie> model, BookmarksClickListener listener) {
        mCtx = ctx;
        mListener = listener;
        // The list adapter holds the caller's list, so changes to it show after a refresh.
        mListAdapter = new RentalsMoviesListAdapter(ctx, model);
    }

    /**
     * Rebinds the list rows after the model changed.
     */
    public void refreshVodList() {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = View.inflate(mCtx, R.layout.bookmarks_movies_fragment_layout, null);
        ListView lv = v.findViewById(R.id.moviesList);
        TextView empty = v.findViewById(android.R.id.empty);
        empty.setText(R.string.empty_favs);
        // The empty text replaces the list whenever the adapter has no rows.
        lv.setEmptyView(empty);
        // Every inflated page shares this one list adapter, so refreshVodList updates whichever
        // page is on screen.
        lv.setAdapter(mListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The row item is cast to VODMovie, the element type of the list passed to the
                // constructor.
                mListener.onBookmarkClick((VODMovie) mListAdapter.getItem(pos));
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                mListener.onLongBookmarkClick((VODMovie) mListAdapter.getItem(pos));
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        ((ViewPager) container).addView(v);
        // The view doubles as the page key that isViewFromObject compares against.
        return v;
    }

    @Override
    public int getCount() {
        // Always a single page, whatever the list holds.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCtx.getString(R.string.vod);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
