/*
 * Shows mixed search results in a list, rendering each SearchElement into three text lines and a
 * thumbnail according to its result type. The model starts empty and is replaced as a whole
 * through setModel. getView switches on getResultType to choose which fields fill the lines and
 * where the image URL comes from, and uses a per-type ImageArtHelper resource for both loading and
 * error.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.SearchElement;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class SearchResultsAdapter extends BaseAdapter{
    public class ViewHolder {
        public CookieNetworkImageView img;
        public TextView firstLine;
        public TextView secondLine;
        public TextView thirdLine;

    }

    protected ImageLoadHelper mImageLoadHelper;

    private List<SearchElement> mModel;
    private Context mCtx;
    /**
     * These two formats use the device's default time zone, so program start and end times appear
     * as local clock times.
     */
    private final SimpleDateFormat mProgramDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private final SimpleDateFormat mProgramTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Durations are formatted as instants after the epoch in UTC, so 5,400,000 ms shows as "01:30"
     * on any device. A value of a day or more wraps around, so 90,000,000 ms shows as "01:00".
     */
    private final SimpleDateFormat mDurationFormat = new SimpleDateFormat("HH:mm");

    public SearchResultsAdapter (Context ctx){
        mCtx = ctx;
        mModel = new LinkedList<>();
        mImageLoadHelper = new ImageLoadHelper();
        mDurationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A holder is created whenever the row has none in its tag, whether the row was just
        // inflated or passed in, and the row is made visible at that point.
        if (view == null) view = View.inflate(mCtx, R.layout.search_result_single_line, null);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            view.setVisibility(View.VISIBLE);
            holder.firstLine = (TextView) view.findViewById(R.id.lineFirst);
            holder.secondLine = (TextView) view.findViewById(R.id.lineSecond);
            holder.thirdLine = (TextView) view.findViewById(R.id.lineThird);
            holder.img = (CookieNetworkImageView) view.findViewById(R.id.imageThumbnail);
            view.setTag(holder);
        }

        SearchElement element = mModel.get(position);

        int idClock = ImageArtHelper.resIdSearch(element.getResultType());

        int resIdError = idClock;
        int resIdLoading = idClock;

        // A result type that matches no case sets nothing, so a recycled row keeps its previous
        // text and image.
        switch (element.getResultType()) {

            // channel
            case 1: {
                holder.firstLine.setText(element.getChanelName());
                holder.secondLine.setText(element.getRangeInfo());
                holder.thirdLine.setText("");
                // Channel thumbnails are found by channel name through Utils, not from the
                // element's image URL.
                String tvChannelUrl = Utils.getUrlToImageForChannel(mCtx, element.getChanelName());
                mImageLoadHelper.image(holder.img).url(tvChannelUrl).defaultResId(resIdLoading).errorResId(resIdError).load(mCtx);
                break;
            }

            // programs
            case 4:
            case 8192: {
                // Program image paths are relative, so they are joined to the base URL with a
                // slash.
                String url = BaseUrlHelper.getBaseUrl(mCtx)+"/"+element.getImageUrl();
                mImageLoadHelper.image(holder.img).url(url).defaultResId(resIdLoading).errorResId(resIdError).load(mCtx);
                holder.firstLine.setText(element.getTitle());
                holder.secondLine.setText(element.getChanelName());
                // The third line shows the day, a comma, then the start and end times separated by
                // a hyphen, all taken from millisecond timestamps.
                holder.thirdLine.setText(mProgramDateFormat.format(new Date(element.getStartTime()))+", "+ mProgramTimeFormat.format(new Date(element.getStartTime())) + "-"+mProgramTimeFormat.format(new Date(element.getEndTime())));
                break;
            }

            case 4096: {
                holder.firstLine.setText(element.getTitle());
                holder.secondLine.setText(element.getRangeInfo());
                holder.thirdLine.setText(element.getDuration()+" "+mCtx.getString(R.string.min));
                mImageLoadHelper.image(holder.img).url(element.getImageUrl()).defaultResId(resIdLoading).errorResId(resIdError).load(mCtx);
                break;
            }

            case 32768: {
                holder.firstLine.setText(element.getTitle());
                holder.secondLine.setText(element.getRangeInfo());
                // The air date uses the day-month-year format, and the duration uses the UTC clock
                // format above.
                holder.thirdLine.setText(mProgramDateFormat.format(new Date(element.getAirdate())) + " | "+mDurationFormat.format(new Date(element.getDuration())));
                mImageLoadHelper.image(holder.img).url(element.getImageUrl()).defaultResId(resIdLoading).errorResId(resIdError).load(mCtx);
                break;
            }
        }
        return view;
    }

    /**
     * The list is kept by reference and no refresh is triggered here, so the caller has to call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setModel(List<SearchElement> model){
        mModel = model;
    }
}
