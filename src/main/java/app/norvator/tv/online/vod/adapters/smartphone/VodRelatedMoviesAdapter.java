/*
 * Fills related-movie rows with a title, categories, price text or a price label, and a poster,
 * from a list of VODMovieBase entries. The tablet flag picks the row layout when a row is first
 * inflated. Because the two layouts may lack the price text or the price label, getView binds
 * whichever of them the row contains. The adapter keeps no selection or enable state, so every row
 * is enabled.
 */
package app.norvator.tv.online.vod.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovieBase;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.views.PriceLabel;
import app.norvator.tv.online.vod.VodUtils;

import java.util.List;

public class VodRelatedMoviesAdapter extends BaseAdapter {

    private Context mCtx;
    private List<VODMovieBase> mModel;
    /**
     * Read only when inflating a new row, so it decides the layout for the lifetime of each
     * recycled view.
     */
    private boolean mIsTablet;
    protected ImageLoadHelper mImageLoadHelper;
    private String mOwnerId;

    public VodRelatedMoviesAdapter(Context ctx, List<VODMovieBase> model, boolean isTablet, String owenrId) {
        mCtx = ctx;
        mModel = model;
        mIsTablet = isTablet;
        this.mOwnerId = owenrId;

        mImageLoadHelper = new ImageLoadHelper();
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Returns the position it is given, so ids are not tied to the movie.
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        // An out-of-range position skips all binding and returns the passed-in view unchanged,
        // which may be null.
        if (position <= mModel.size() - 1) {
            if (view == null) {

                if (mIsTablet) {
                    view = View.inflate(mCtx, R.layout.vod_related_single_element_t, null);
                } else {
                    view = View.inflate(mCtx, R.layout.bookmarks_movie_single_element, null);
                }
            }

            TextView title = (TextView) view.findViewById(R.id.textTitle);
            TextView genre = (TextView) view.findViewById(R.id.textGenre);
            TextView price = (TextView) view.findViewById(R.id.textPrice);
            CookieNetworkImageView image = (CookieNetworkImageView) view.findViewById(R.id.imageThumbnail);
            PriceLabel priceLabel = (PriceLabel) view.findViewById(R.id.priceLayout);

            title.setText(mModel.get(position).getTitle());

            genre.setText(mModel.get(position).getCategories());
            VODMovieBase item = mModel.get(position);
            // Free only when both counts are zero; for example, price 0 with 2 offers gives false.
            boolean isFree = item.getPrice() == 0 && item.getOffers() == 0;

            // if price != null

            if (price != null) {

                // Only a positive price shows the text; a zero price hides it in both other
                // branches, whether or not the item is free.
                if (item.getPrice() > 0) {
                    price.setVisibility(View.VISIBLE);
                    price.setText(VodUtils.getPriceString(mCtx, item.getPrice(), isFree));
                } else if (isFree) {
                    price.setVisibility(View.GONE);
                } else {
                    price.setVisibility(View.GONE);
                }

            }

            // The label always receives the current price, the regular price and isFree, and
            // PriceLabel decides how to display them.
            if (priceLabel != null) {

                priceLabel.setVisibility(View.VISIBLE);

                priceLabel.setMoviePrice(item.getPrice(), item.getRegularPrice(), isFree);
            }

            // set poster

            String url = item.getPoster();
            // A null poster url is passed straight to the loader; one placeholder serves as both
            // default and error image, with a null animation.
            int resId = ImageArtHelper.resIdMultimedia(false);
            int defaultResId = resId;
            int errorResId = resId;
            mImageLoadHelper.image(image)
                    .url(url)
                    .defaultResId(defaultResId)
                    .errorResId(errorResId)
                    .animation(null)
                    .load(mCtx);

        }

        return view;
    }
}
