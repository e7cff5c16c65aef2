/*
 * Adapter that shows VODMovie entries as rows with a title, a duration in minutes, a categories
 * text and a poster image. A new row is inflated only when no convertView is offered. Its views
 * are found once and kept in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. The poster URL is made absolute when needed, and it is loaded with the multimedia
 * placeholder used for both loading and error.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class CatchupSeriesProgramsListAdapter extends BaseAdapter {
    private Context mCtx;
    private List<VODMovie> mModel;
    private boolean mShowPrograms;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE d MMMM");
    protected ImageLoadHelper mImageLoadHelper;

    public class ViewHolder {
        public CookieNetworkImageView image;

        public TextView title;
        public TextView airdate;
        public TextView episodes;

        public String broadcasterId;
        public String programId;
        public int seriesId;
    }

    public CatchupSeriesProgramsListAdapter(Context ctx, List<VODMovie> model) {
        mCtx = ctx;
        mImageLoadHelper = new ImageLoadHelper();
        mModel = model;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // The holder is built only for a freshly inflated row. A recycled row gets its holder back
        // from the tag, so tag and holder must stay paired.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mCtx, R.layout.catchup_series_single_element, null);

            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.airdate = (TextView) convertView.findViewById(R.id.textAirdate);
            holder.episodes = (TextView) convertView.findViewById(R.id.textEpisodes);
            holder.image = (CookieNetworkImageView) convertView.findViewById(R.id.imageSeries);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mModel.get(position).getTitle());
        // The view named airdate shows the duration instead: a duration of 45 becomes "45 "
        // followed by the min string.
        holder.airdate.setText(mModel.get(position).getDuration() + " " + mCtx.getString(R.string.min));
        holder.episodes.setText(mModel.get(position).getCategories());

        String urlSeriesImage = mModel.get(position).getPoster();
        // Any poster without "http" anywhere in it is taken as relative and prefixed, so
        // "/img/a.jpg" becomes base URL plus "/img/a.jpg" while a full https link is kept.
        // contains is called on the poster, so it must not be null.
        if (!urlSeriesImage.contains("http")) {
            urlSeriesImage = BaseUrlHelper.getBaseUrl(mCtx) + urlSeriesImage;
        }

        int defId = ImageArtHelper.resIdMultimedia(true);
        int errorId = defId;

        mImageLoadHelper.image(holder.image).url(urlSeriesImage).defaultResId(defId)
                .errorResId(errorId).load(mCtx);

        return convertView;
    }
}
