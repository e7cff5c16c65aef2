/*
 * Binds a list of VODMovie rentals to list rows, one row per element. getView fills in the title,
 * the categories, an availability line built from the availableTill timestamp, the first deal
 * name, the duration and a poster loaded through ImageLoadHelper. The list is kept by reference,
 * so changes the caller makes to it appear after notifyDataSetChanged.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RentalsMoviesListAdapter extends BaseAdapter {

    /**
     * Formats expiry timestamps as a two-digit day, the full month name and a four-digit year in
     * the device's default locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    private List<VODMovie> mContentList;
    protected ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
    private Context mCtx;

    public RentalsMoviesListAdapter(Context context, List<VODMovie> list){
        this.mCtx = context;
        this.mContentList = list;
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public Object getItem(int location) {
        return mContentList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, and the pager's click handler finds the movie by row
        // position instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A ViewHolder is attached only when a row is first inflated, and a recycled row is
        // expected to carry one in its tag, which is read back without a check.
        if (view==null) {
            view = View.inflate(mCtx,R.layout.vod_movies_list_single_element_for_list,null);
            ViewHolder vh = new ViewHolder();
            vh.title = view.findViewById(R.id.textTitle);
            vh.genres = view.findViewById(R.id.textGenre);
            vh.available = view.findViewById(R.id.textPrice);
            vh.duration = view.findViewById(R.id.textDuration);
            vh.deal = view.findViewById(R.id.textDeal);
            vh.thumbnail = view.findViewById(R.id.imageThumbnail);
            view.setTag(vh);
        }
        final ViewHolder vh = (ViewHolder) view.getTag();

        vh.title.setText(mContentList.get(position).getTitle());
        vh.genres.setText(mContentList.get(position).getCategories());
        // availableTill is treated as epoch milliseconds and shown after the "available" string
        // and a single space.
        long availableTillMillis = mContentList.get(position).getAvailableTill();
        String availableTillText = mDateFormat.format(new Date(availableTillMillis));
        vh.available.setText(mCtx.getString(R.string.available)+" "+availableTillText);
        // Only the first deal's name is shown. Null or empty deal lists clear the deal text.
        if (mContentList.get(position).getDeals() != null && !mContentList.get(position).getDeals().isEmpty())
                vh.deal.setText(mContentList.get(position).getDeals().get(0).getName());
        else
                vh.deal.setText("");
        // The duration is joined to the minutes string with no separator, so 95 with a suffix of
        // "min" displays as "95min".
        vh.duration.setText(mContentList.get(position).getDuration()+mCtx.getString(R.string.min));
        // The resource id from ImageArtHelper is used as both the loading image and the error
        // image.
        int idClock = ImageArtHelper.resIdMultimedia(false);
        int resIdError = idClock;
        int resIdLoading = idClock;
        String url = mContentList.get(position).getPoster();

        // A null poster cancels the row's earlier load and shows the placeholder instead.
        if (url!=null)
            mImageLoadHelper.image(vh.thumbnail).url(url).defaultResId(resIdLoading).errorResId(resIdError).load(mCtx);
        else
            mImageLoadHelper.image(vh.thumbnail).url(null).defaultResId(resIdLoading).load(mCtx);

        return view;
    }

    private class ViewHolder{
        CookieNetworkImageView thumbnail;
        TextView title;
        TextView duration;
        TextView genres;
        TextView available;
        TextView deal;
    }
}
