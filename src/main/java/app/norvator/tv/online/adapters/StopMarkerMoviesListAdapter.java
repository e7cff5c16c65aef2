/*
 * Binds a list of VODMovie entries to list rows that show the title, categories, the first deal
 * name and a poster thumbnail. getView still fills in the availability and duration text but hides
 * both views, so only the other fields are seen. The list is held by reference, so changes the
 * caller makes appear after notifyDataSetChanged.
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

public class StopMarkerMoviesListAdapter extends BaseAdapter {

    /**
     * Expiry timestamps are formatted as a two-digit day, the full month name and a four-digit
     * year in the device locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    private List<VODMovie> mContentList;
    protected ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
    private Context mCtx;

    public StopMarkerMoviesListAdapter(Context context, List<VODMovie> list){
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
        // All rows report id 0, and the pager's click handler finds the movie by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The ViewHolder is attached only at inflation, and a recycled row is expected to carry
        // one in its tag.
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

        // Visibility is set on every bind, not just at inflation, so recycled rows also keep these
        // fields hidden.
        vh.available.setVisibility(View.GONE);
        vh.duration.setVisibility(View.GONE);
        vh.title.setText(mContentList.get(position).getTitle());
        vh.genres.setText(mContentList.get(position).getCategories());

        // These texts are still set while hidden, so making the views visible again would show
        // them with no further changes.
        long availableTillMillis = mContentList.get(position).getAvailableTill();
        String availableTillText = mDateFormat.format(new Date(availableTillMillis));
        vh.available.setText(mCtx.getString(R.string.available)+" "+availableTillText);
        // Only the first deal's name is shown. Null or empty lists clear the text.
        if (mContentList.get(position).getDeals() != null && !mContentList.get(position).getDeals().isEmpty())
                vh.deal.setText(mContentList.get(position).getDeals().get(0).getName());
        else
                vh.deal.setText("");
        // The duration and the minutes string are joined with no space between them.
        vh.duration.setText(mContentList.get(position).getDuration()+mCtx.getString(R.string.min));
        // The ImageArtHelper resource id is used as both the loading image and the error image.
        int idClock = ImageArtHelper.resIdMultimedia(false);
        int resIdError = idClock;
        int resIdLoading = idClock;
        String url = mContentList.get(position).getPoster();

        // Without a poster URL the row's earlier load is cancelled and the placeholder shows.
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
