/*
 * Finds the five child views of an inflated movie tile once, by id, so later code reads them from
 * fields instead of searching again. The title, image URL and favourite flag start null or false
 * until a fragment sets them.
 */
package tv.norvator.app.fragments.tablet.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tr.ixvoza.app.R;

/**
 * Views of one movie tile plus data about the movie shown in it. HomeLandingFragment and
 * HomeVodFragment write these fields directly.
 */
class MovieHolder {
    View mRootView;
    ImageView mMovieImageView;
    TextView mMovieTitleView;
    TextView mMovieDuration;
    TextView mMovieDesc;
    ImageView mMovieFavImageView;

    String mTitle;
    String mImageUrl;
    boolean isFav;

    /**
     * Each lookup gives null when the layout passed in has no view with that id, so the tile
     * layout must contain all five ids.
     */
    public MovieHolder(View view) {
        mRootView = view;
        mMovieImageView = (ImageView) view.findViewById(R.id.movie_image);
        mMovieTitleView = (TextView) view.findViewById(R.id.movie_title);
        mMovieDuration = (TextView) view.findViewById(R.id.movie_duration);
        mMovieDesc = (TextView) view.findViewById(R.id.movie_desc);
        mMovieFavImageView = (ImageView) view.findViewById(R.id.movie_fav);
    }
}
