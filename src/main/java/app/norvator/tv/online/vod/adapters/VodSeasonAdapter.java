/*
 * Binds a list of VODMovie entries to rows that show a poster, a title, a second label, the
 * duration and, for non-movie lists, an air date. Each getView call reuses or inflates a row and
 * fills it from mModel at that position. It then checks the row when it matches mSelectedIndex and
 * enables it by the same rule isEnabled reports. The movie and account flags drive both the enable
 * gating and the choice of label, and their setters, like setModel, only affect rows drawn
 * afterwards.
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

import java.text.SimpleDateFormat;
import java.util.List;

public class VodSeasonAdapter extends BaseAdapter {

    private Context mCtx;
    private List<VODMovie> mModel;
    /**
     * Null means no row is checked; a non-null value is unboxed and compared with each row's
     * position in getView.
     */
    private Integer mSelectedIndex = null; // by default is NULL
    protected ImageLoadHelper mImageLoadHelper;
    private boolean mIsMovie;
    private SimpleDateFormat mDateFormat;
    private boolean mIsAccount;
    private String mOwnerId;
    /**
     * Fixed at construction from ownerFlag: 6 & 2 = 2 gives true and 5 & 2 = 0 gives false. When
     * true, episode rows show categories instead of episode or season numbers.
     */
    private final boolean isOwnerCatchup;


    public VodSeasonAdapter(Context ctx, List<VODMovie> model, boolean isMovie, boolean isAccount, String ownerId, long ownerFlag) {
        mCtx = ctx;
        mImageLoadHelper = new ImageLoadHelper();
        mModel = model;
        mIsMovie = isMovie;
        mIsAccount = isAccount;
        mOwnerId = ownerId;
        // Built with the default locale, so month names follow the device language.
        mDateFormat = new SimpleDateFormat("dd MMMM yyyy");

        // bit 2 of the owner flags marks a catch-up owner
        isOwnerCatchup = (ownerFlag & 2L) != 0;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(mIsAccount && mIsMovie);
    }

    /**
     * When both the account and movie flags are set, positions 0 to 2 return false and 3 onward
     * return true; otherwise every position is enabled, matching areAllItemsEnabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return !(mIsAccount && mIsMovie) || position >= 3; // in the demo mode - the first three elements are disabled
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout's root view must implement Checkable, because the selection step below
            // casts the row to it.
            view = View.inflate(mCtx, R.layout.vod_season_single_element, null);
        }

        TextView episodeName = (TextView) view.findViewById(R.id.episodeName);
        TextView episodeNumber = (TextView) view.findViewById(R.id.episodeNumber);
        TextView duration = (TextView) view.findViewById(R.id.duration);
        TextView airdate = (TextView) view.findViewById(R.id.airDate);

        // set poster
        CookieNetworkImageView image = (CookieNetworkImageView) view.findViewById(R.id.image);

        String url = mModel.get(position).getPoster();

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

        episodeName.setText(mModel.get(position).getTitle());

        // for movies - show genre
        if (mIsMovie) {
            episodeNumber.setText(mModel.get(position).getCategories());
        } else {
            if (!isOwnerCatchup) {
                // The episode string must be null or a valid integer, since parseInt throws
                // NumberFormatException otherwise; "0" or a negative value falls through to the
                // season number.
                if (mModel.get(position).getEpisode() != null && Integer.parseInt(mModel.get(position).getEpisode()) > 0) {
                    episodeNumber.setText(mCtx.getString(R.string.episode) + " " + mModel.get(position).getEpisode());
                } else if (mModel.get(position).getSeasonNumber() != null) {
                    episodeNumber.setText(mModel.get(position).getSeasonNumber());
                }
            } else {
                episodeNumber.setText(mModel.get(position).getCategories());
            }

            // A non-positive air date hides the field; otherwise it is shown as day, full month
            // name and four-digit year.
            if (mModel.get(position).getAirDate()>0) {
                airdate.setVisibility(View.VISIBLE);
                airdate.setText(mDateFormat.format(mModel.get(position).getAirDateFormatted()));
            }else{
                airdate.setVisibility(View.GONE);
            }
        }

        // The raw duration value is followed by the localized minutes string, with no unit
        // conversion.
        duration.setText(mModel.get(position).getDuration() + " " + mCtx.getString(R.string.min));

        // check if view is selected
        if (mSelectedIndex != null && mSelectedIndex == position) {
            ((Checkable) view).setChecked(true);
        } else {
            ((Checkable) view).setChecked(false);
        }

        // Recycled rows keep their old enabled state, so it is set again for every position.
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
        // Ids are plain positions, so they change whenever setModel replaces or reorders the list.
        return position;
    }

    public void setModel(List<VODMovie> model) {
        // Only swaps the reference; visible rows refresh after the caller invokes
        // notifyDataSetChanged.
        this.mModel = model;
    }

    public List<VODMovie> getModel() {
        return mModel;
    }

    public void setIsDemoMode(boolean demo) {
        // Writes mIsMovie, so it changes both the enable gating and whether rows show categories
        // in place of episode and air-date details.
        mIsMovie = demo;
    }

    public void setIsAccount(boolean isAccount) {
        this.mIsAccount = isAccount;
    }
}
