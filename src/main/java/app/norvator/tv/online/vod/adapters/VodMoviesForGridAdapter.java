/*
 * A grid adapter that shows each movie of a fixed list as a poster with its title. getView
 * inflates a cell only when no recycled view is offered and stores its view lookups as the view's
 * tag. populateView then reads that tag on every call to fill the cell for the current position,
 * so the tag must be set before the first populate.
 */
package app.norvator.tv.online.vod.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.util.List;

public class VodMoviesForGridAdapter extends AbstractVodMoviesAdapter {

    protected ImageLoadHelper mImageLoadHelper;

    private List<VODMovie> mListModel;

    public VodMoviesForGridAdapter(Context context, List<VODMovie> listModel) {
        super(context);
        this.mListModel = listModel;
        mImageLoadHelper = new ImageLoadHelper();
    }

    @Override
    public int getCount() {
        return mListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled convertView already carries the holder built when it was inflated, so the
        // lookups happen once per view.
        if (v == null) {

            v = View.inflate(mCtx, R.layout.vod_movies_list_single_element_for_grid, null);

            ViewHolder holder = new ViewHolder();
            holder.vodTitle = (TextView) v.findViewById(R.id.textVodTitle);
            holder.vodImage = (CookieNetworkImageView) v.findViewById(R.id.imageVod);

            v.setTag(holder);

        }

        populateView(v, position);

        return v;
    }

    private void populateView(final View v, final int position) {
        ViewHolder holder = (ViewHolder) v.getTag();

        holder.vodTitle.setText(mListModel.get(position).getTitle());

        final String iconUrl = mListModel.get(position).getPoster();

        // A null poster cancels the cell's earlier load and shows the default image instead.
        if (iconUrl != null) {
            // The same multimedia placeholder serves as the image shown while loading and the
            // image shown if loading fails.
            int resId = ImageArtHelper.resIdMultimedia(false);
            int defaultResId = resId;
            int errorResId = defaultResId;

            mImageLoadHelper.image(holder.vodImage).url(iconUrl).defaultResId(defaultResId).errorResId(errorResId).load(mCtx);
        } else {
            mImageLoadHelper.image(holder.vodImage).url(null).defaultResId(ImageArtHelper.resIdMultimedia(false)).load(mCtx);
        }

    }

    /**
     * Holds the view lookups for one cell so that recycled cells skip findViewById.
     */
    public class ViewHolder {

        TextView vodTitle;
        CookieNetworkImageView vodImage;


    }


}
