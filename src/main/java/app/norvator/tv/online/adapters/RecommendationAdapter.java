/*
 * Feeds a ViewPager with one of two kinds of page, depending on which constructor was used: movie
 * recommendations for one owner, or a row of owners. A non-null owner id marks recommendation mode
 * and steers instantiateItem, getCount and getPageWidth, so only the list that fits the mode is
 * ever read. Each page inflates a layout, adds it to the container, starts an image load with one
 * resource as both placeholder and error image, and sets a click handler that reports the item
 * through the RecommendationInterface callback.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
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

import java.util.List;

public class RecommendationAdapter extends PagerAdapter {

    /**
     * Share of the pager width each page takes. At 0.4 a phone shows two and a half recommendation
     * pages, and at 0.2 a tablet shows five.
     */
    public static final float RECOM_WIDTH_SMF = 0.4f;
    public static final float OWNER_WIDTH_SMF = 0.45f;
    public static final float RECOM_WIDTH_TAB = 0.2f;
    public static final float OWNER_WIDTH_TAB = 0.15f;

    private Context mCtx;
    private RecommendationInterface mCallback;
    private List<VODMovie> mDataList;
    private List<Owner> mDataOwnerList;
    protected ImageLoadHelper mImageLoadHelper;
    private String mOwnerId;
    private Long mOwnerFlag;

    /**
     * Owner mode: mOwnerId, mOwnerFlag and mDataList stay null.
     */
    public RecommendationAdapter(Context ctx, List<Owner> lista, RecommendationInterface callback) {

        mCtx = ctx;
        mDataOwnerList = lista;
        mCallback = callback;
        mImageLoadHelper = new ImageLoadHelper();

    }

    /**
     * Recommendation mode: ownerId must be non-null, or the adapter falls back to owner mode and
     * reads the unset owner list.
     */
    public RecommendationAdapter(Context ctx, List<VODMovie> lista, String ownerId, Long ownerFlag, RecommendationInterface callback) {
        mCtx = ctx;
        mDataList = lista;
        mOwnerId = ownerId;
        mOwnerFlag = ownerFlag;
        mCallback = callback;
        mImageLoadHelper = new ImageLoadHelper();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (mOwnerId != null) {
            return instantiateRecommendationItem(container, position);
        } else {
            return instantiateOwnerItem(container, position);
        }

    }

    private Object instantiateRecommendationItem(ViewGroup container, int position) {

        View v;
        // Phones and tablets inflate different layouts for the same page.
        if (!UIHelper.isTablet(mCtx)) {
            v = View.inflate(mCtx, R.layout.vod_home_movie_single_element, null);
        } else {
            v = View.inflate(mCtx, R.layout.vod_home_movie_single_element_t, null);
        }

        final CookieNetworkImageView image = (CookieNetworkImageView) v.findViewById(R.id.image);

        // owner flag bit 2 selects taller images
        if ((mOwnerFlag & 2L) != 0) {
            // Heights are given in dp and converted to pixels by Utils.dip: 200 on tablets, 120 on
            // phones.
            if (UIHelper.isTablet(mCtx)) {
                image.getLayoutParams().height = Utils.dip(mCtx, 200);
            } else {
                image.getLayoutParams().height = Utils.dip(mCtx, 120);
            }
        }

        final TextView title = (TextView) v.findViewById(R.id.title);

        title.setVisibility(View.VISIBLE);


        // The page view is added to the container and also returned as its key; isViewFromObject
        // matches the two by identity.
        container.addView(v);

        final String url = mDataList.get(position).getPoster();
        int resId = ImageArtHelper.resIdMultimedia(false);
        int defaultResId = resId,
                errorResId = resId;
        mImageLoadHelper.image(image)
                .url(url)
                .defaultResId(defaultResId)
                .errorResId(errorResId)
                .load(mCtx);

        title.setText(mDataList.get(position).getTitle());

        // The listener captures the position, and the movie is read from mDataList when the page
        // is clicked.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The series name is passed only when present, and before the item click is
                // reported.
                if (mDataList.get(position).getSeriesName() != null) {
                    mCallback.setSeriesNameForMenu(mDataList.get(position).getSeriesName());
                }
                mCallback.onRecomItemClick(mDataList.get(position), mOwnerId, mOwnerFlag, image);
            }
        });

        return v;
    }

    private Object instantiateOwnerItem(ViewGroup container, int position) {

        View v = View.inflate(mCtx, R.layout.vod_home_owner_single_element, null);
        final CookieNetworkImageView image = (CookieNetworkImageView) v.findViewById(R.id.image);

        container.addView(v);

        // The owner image URL is built from the owner's id.
        final String url = Utils.getUrlToImageForOwner(mCtx, mDataOwnerList.get(position).getId(), true);
        int resId = ImageArtHelper.resIdMultimedia(false);
        int defaultResId = resId,
                errorResId = resId;
        mImageLoadHelper.image(image)
                .url(url)
                .defaultResId(defaultResId)
                .errorResId(errorResId)
                .load(mCtx);

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no callback was given, a click does nothing.
                if (mCallback != null) {
                    mCallback.onOwnerClick(mDataOwnerList.get(position).getId(), mDataOwnerList.get(position).getFlag());
                }
            }
        });

        return v;
    }


    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
        return mOwnerId != null ? mDataList.size() : mDataOwnerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Picks one of the four width fractions from the mode and whether the device is a tablet.
        return mOwnerId != null ? (UIHelper.isTablet(mCtx) ? RECOM_WIDTH_TAB : RECOM_WIDTH_SMF) : (UIHelper.isTablet(mCtx) ? OWNER_WIDTH_TAB : OWNER_WIDTH_SMF);
    }

    /**
     * Null in owner mode.
     */
    public String getOwnerId() {
        return mOwnerId;
    }

}
