/*
 * Binds VODMovie entries to rows that hold only a poster and a title, tracking one optional
 * checked position. In combined account and demo mode it disables the first three rows. getView
 * reuses or inflates the series row layout and loads the poster or resets it to the default
 * artwork. It then applies the checked and enabled state, so a new selection shows only after
 * setSelectedIndex is called and the list redraws.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.List;

public class VodSeriesAdapter extends BaseAdapter {

    private Context mCtx;
    private List<VODMovie> mModel;
    /**
     * Null means no row is checked; otherwise the value is compared with each position as rows are
     * bound.
     */
    private Integer mSelectedIndex = null; // by default is NULL
    protected ImageLoadHelper mImageLoadHelper;
    private boolean mIsDemo;
    private boolean mIsAccount;
    private String mOwnerId;


    public VodSeriesAdapter(Context ctx, List<VODMovie> model, boolean isDemo, boolean isAccount, String ownerId) {
        mCtx = ctx;
        mModel = model;
        mImageLoadHelper = new ImageLoadHelper();
        mIsDemo = isDemo;
        mIsAccount = isAccount;
        mOwnerId = ownerId;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(mIsAccount && mIsDemo);
    }

    @Override
    public boolean isEnabled(int position) {
        // With both account and demo flags set, position 2 gives false and position 3 gives true;
        // with either flag clear, every row is enabled.
        return !(mIsAccount && mIsDemo) || position >= 3; // in the demo mode - the first three elements are disabled
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The inflated root must implement Checkable, since the selection step casts the row
            // to it.
            view = View.inflate(mCtx, R.layout.vod_series_single_element, null);
        }

        TextView title = (TextView) view.findViewById(R.id.text);

        CookieNetworkImageView image = (CookieNetworkImageView) view.findViewById(R.id.image);

        String url = mModel.get(position).getPoster();

        // Both branches use the same multimedia placeholder; when a url is present it also serves
        // as the error image if loading fails.
        if (url != null) {
            int resId = ImageArtHelper.resIdMultimedia(false);
            int defaultResId = resId;
            int errorResId = resId;
            // set this image as a default media
            mImageLoadHelper.image(image)
                    .url(url)
                    .defaultResId(defaultResId)
                    .errorResId(errorResId)
                    .load(mCtx);
        } else {
            // A null poster cancels the recycled view's earlier load and shows the default.
            mImageLoadHelper.image(image).url(null).defaultResId(ImageArtHelper.resIdMultimedia(false)).load(mCtx);
        }

        title.setText(mModel.get(position).getTitle());

        // check if view is selected
        if (mSelectedIndex != null && mSelectedIndex == position) {
            ((Checkable) view).setChecked(true);
        } else {
            ((Checkable) view).setChecked(false);
        }

        // Recycled rows carry their previous enabled state, so it is reset here for each position.
        view.setEnabled(isEnabled(position)); // handle enable/disable of the views
        return view;
    }

    public Integer getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public VODMovie getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not stable across setModel calls.
        return position;
    }

    public void setModel(List<VODMovie> model) {
        // Replaces only the reference; the caller must call notifyDataSetChanged for rows to
        // redraw.
        this.mModel = model;
    }

    public List<VODMovie> getModel() {
        return mModel;
    }

    public void setIsDemoMode(boolean demo) {
        mIsDemo = demo;
    }

    public void setIsAccount(boolean isAccount) {
        this.mIsAccount = isAccount;
    }
}
