/*
 * A RecyclerView adapter that runs in one of two modes, chosen by which constructor built it. It
 * shows either a strip of owner logos from a list of owners, or a strip of one owner's movies from
 * a list of movies. A non-null mOwnerId selects movie mode, and onCreateViewHolder,
 * onBindViewHolder and getItemCount all branch on it. Each instance therefore reads only the list
 * its constructor filled; the other list stays null. Clicks are reported through
 * RecommendationInterface: logos report the owner id and flag, and movie cells report the movie,
 * owner id, flag and image view.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.interfaces.RecommendationInterface;
import app.norvator.tv.online.vod.VodUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.ViewHolder> {

    private Context mCtx;
    private List<Owner> mDataOwnerList;
    private List<VODMovie> mDataList;
    private RecommendationInterface mCallback;
    private String mOwnerId;
    private Long mOwnerFlag;
    /**
     * Set only by the movie-mode constructor; it decides whether cells get an air date.
     */
    private boolean isOwnerCatchup = false;
    private final SimpleDateFormat mDateFormat;

    protected ImageLoadHelper mImageLoadHelper;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecommendationAdapter(Context ctx, List<Owner> lista, RecommendationInterface callback) {
        mCtx = ctx;
        mDataOwnerList = lista;
        mCallback = callback;
        mImageLoadHelper = new ImageLoadHelper();
        // On tablets dd-MMMM-yyyy spells out the month name, and on phones dd-MM-yyyy uses its
        // two-digit number.
        if (UIHelper.isTablet(ctx)) {
            mDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
        } else {
            mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecommendationAdapter(Context ctx, List<VODMovie> lista, String mOwnerId, Long mOwnerFlag, RecommendationInterface callback) {
        mCtx = ctx;
        mDataList = lista;
        this.mOwnerId = mOwnerId;
        this.mOwnerFlag = mOwnerFlag;
        mCallback = callback;

        // The bit with value 2 marks a catch-up owner. For example, flag 3 (binary 11) sets it and
        // flag 5 (binary 101) does not. The flag must be non-null because it is unboxed here.
        isOwnerCatchup = (mOwnerFlag&2) != 0;

        if (UIHelper.isTablet(ctx)) {
            mDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
        } else {
            mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        }

        mImageLoadHelper = new ImageLoadHelper();
    }

    /**
     * Each view is looked up only if the inflated layout contains it, so fields for views the
     * owner layout lacks stay null. Movie mode writes to title, image, genre and price without
     * checks, so the movie layouts must contain them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CookieNetworkImageView imageView;
        public TextView generes, airdate;
        public TextView price;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.title);
            if (v.findViewById(R.id.image) != null)
                imageView = (CookieNetworkImageView) v.findViewById(R.id.image);
            if (v.findViewById(R.id.textGenre) != null)
                generes = (TextView) v.findViewById(R.id.textGenre);
            if (v.findViewById(R.id.textPrice) != null)
                price = (TextView) v.findViewById(R.id.textPrice);

            if (v.findViewById(R.id.airDate) != null)
                airdate = (TextView) v.findViewById(R.id.airDate);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecommendationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        if (mOwnerId != null) {
            View v;
            // Movie mode picks a phone or tablet cell layout. Owner mode uses one layout for both.
            if (!UIHelper.isTablet(mCtx)) {
                v = LayoutInflater.from(mCtx).inflate(R.layout.vod_home_movie_single_element, viewGroup, false);
            } else {
                v = LayoutInflater.from(mCtx).inflate(R.layout.vod_home_movie_single_element_t, viewGroup, false);
            }
            ViewHolder vh = new ViewHolder(v);
            return vh;
        } else {
            View v = LayoutInflater.from(mCtx).inflate(R.layout.vod_home_owner_single_element, viewGroup, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        String url = null;
        // Only the error image is passed to the loader here. It is the multimedia placeholder, and
        // no separate default image is set.
        int resId = ImageArtHelper.resIdMultimedia(false);
        int defaultResId = resId;
        int errorResId = defaultResId;

        if (mOwnerId != null) {
            url = mDataList.get(position).getPoster();
            vh.textView.setText(mDataList.get(position).getTitle());
            vh.generes.setText(mDataList.get(position).getCategories());
            vh.price.setText(VodUtils.getPriceString(mCtx,
                    mDataList.get(position).getPrice(),
                    mDataList.get(position).isFree()));

            // isOwnerCatchup is the same for every cell of one adapter. The air date is therefore
            // set on every bind or on none, and when it is never set, hideUnusedViews hides the
            // empty view.
            if (isOwnerCatchup) {
                vh.airdate.setText(mDateFormat.format(mDataList.get(position).getAirDateFormatted()));
            }

            // The listener captures the position from bind time. For series, the name goes to the
            // callback before the item click is reported, so the menu title is already set when
            // the click is handled.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set the navigation title only for the series...
                    if (mDataList.get(position).getSeriesName() != null) {
                        mCallback.setSeriesNameForMenu(mDataList.get(position).getSeriesName());
                    }
                    mCallback.onRecomItemClick(mDataList.get(position), mOwnerId, mOwnerFlag, vh.imageView);
                }
            };
            // Image, title and genre share one listener, so any of them opens the movie.
            vh.imageView.setOnClickListener(clickListener);
            vh.textView.setOnClickListener(clickListener);
            vh.generes.setOnClickListener(clickListener);
        } else {
            // In owner mode only the logo is clickable. The callback is null-checked before it
            // receives the owner id and flag.
            url = Utils.getUrlToImageForOwner(mCtx, mDataOwnerList.get(position).getId(), true);
            vh.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null)
                        mCallback.onOwnerClick(mDataOwnerList.get(position).getId(), mDataOwnerList.get(position).getFlag());
                }
            });
        }
        // This must run after the texts are set, because it decides visibility from the current
        // text of each view.
        hideUnusedViews(vh);

        mImageLoadHelper.image(vh.imageView).url(url).errorResId(errorResId).load(mCtx);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the list that matches the mode chosen at construction.
        return mOwnerId != null ? mDataList.size() : mDataOwnerList.size();
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    /**
     * Visibility is reset both ways, so a recycled view that was hidden for empty text shows again
     * once it gets text. Views that the layout lacks are skipped.
     */
    protected void hideUnusedViews(ViewHolder vh) {
        if (vh.generes != null)
            vh.generes.setVisibility(isUnused(vh.generes) ? View.GONE : View.VISIBLE);
        if (vh.price != null)
            vh.price.setVisibility(isUnused(vh.price) ? View.GONE : View.VISIBLE);
        if (vh.airdate != null)
            vh.airdate.setVisibility(isUnused(vh.airdate) ? View.GONE : View.VISIBLE);
    }

    /**
     * Null or zero-length text counts as unused.
     */
    protected boolean isUnused(TextView view) {
        CharSequence txt = view.getText();
        return (txt == null || txt.length() == 0);
    }
}
