/*
 * Caches the child views of one movie tile, together with the data HomeVodFragment last wrote into
 * it, so that click and menu handlers can read that data back later.
 */
package app.norvator.tv.online.fragments.tablet.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

class MovieHolder {
    View mRootView;
    CookieNetworkImageView mMovieImageView;
    ImageView mMovieMenu;
    TextView mMovieTitleView;
    TextView mMovieDuration;
    TextView mMovieDesc;

    String mTitle;
    /**
     * Set only through HomeVodFragment's favourite handling; it decides both the menu label and
     * the add-or-remove direction.
     */
    boolean isFav;

    String mOwnerId;
    /**
     * Flag of the matching owner, passed with the ids when the tile is clicked.
     */
    long mOwnerFlag;
    String mMovieId;
    String mImageUrl;

    public MovieHolder(View view) {
        mRootView = view;
        mMovieImageView = (CookieNetworkImageView) view.findViewById(R.id.movie_image);
        mMovieMenu = (ImageView) view.findViewById(R.id.menu_overflow);
        mMovieTitleView = (TextView) view.findViewById(R.id.movie_title);
        mMovieDuration = (TextView) view.findViewById(R.id.movie_duration);
        mMovieDesc = (TextView) view.findViewById(R.id.movie_desc);
    }
}
