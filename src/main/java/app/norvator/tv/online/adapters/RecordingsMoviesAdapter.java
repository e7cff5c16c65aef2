/*
 * Lists recorded movies, each row showing a cover, title, channel name, date range and length in
 * minutes. Rows with a null title are disabled and cannot be clicked. Recycled rows have no
 * holder, so each bind looks up the child views again and rewrites every field.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.RecordingMovie;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordingsMoviesAdapter extends BaseAdapter {

    /**
     * Static formats shared by all instances: the start gets day, short month name, year and time,
     * and the end gets only hours and minutes.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    private Context mCtx;
    private List<RecordingMovie> mModel;
    protected ImageLoadHelper mImageLoadHelper;

    public RecordingsMoviesAdapter(Context ctx, List<RecordingMovie> model) {
        this.mCtx = ctx;
        this.mModel = model;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled only when its movie has a title.
        return mModel.get(position).getTitle() != null;
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {

        if (v == null) {
            v = View.inflate(mCtx, R.layout.recording_movie_single_element, null);
        }

        CookieNetworkImageView cover = (CookieNetworkImageView) v.findViewById(R.id.cover);
        TextView title = (TextView) v.findViewById(R.id.textProgramName);
        TextView channelName = (TextView) v.findViewById(R.id.textChannelName);
        TextView date = (TextView) v.findViewById(R.id.textDate);
        TextView duration = (TextView) v.findViewById(R.id.textDuration);

        RecordingMovie recording = mModel.get(position);

        title.setText(recording.getTitle());
        channelName.setText(recording.getChannelName());
        date.setText(mDateFormat.format(new Date(recording.getRecording().getStartTime())) + " - " +
                mTimeFormat.format(new Date(recording.getRecording().getEndTime())));

        // The millisecond difference is cast to int and then divided, so fractions are dropped.
        // For example, 5,400,000 ms gives 90, and 89.5 minutes would give 89.
        int dur = (int) (recording.getRecording().getEndTime() - recording.getRecording().getStartTime()) / (60 * 1000);

        // The count goes into the R.string.minutes format as a string.
        duration.setText(String.format(mCtx.getString(R.string.minutes), dur + ""));


        // cover image and placeholder depend on whether the channel is adult
        boolean isAdult = Channel.isChannelAdult(mModel.get(position).getChannelsFlag());
        int resId = ImageArtHelper.resIdAdultOrWatchTv(isAdult);
        int defaultResId = resId,
                errorResId = resId;
        // The relative cover path is prefixed with the base URL. The adult flag goes to urlIsAdult
        // together with that URL, and its inverse goes to alphaIsItemOn to set the image alpha.
        String urlCover = ImageArtHelper.urlIsAdult(isAdult, BaseUrlHelper.getBaseUrl(mCtx) + recording.getCover());
        float alpha = ImageArtHelper.alphaIsItemOn(!isAdult);
        mImageLoadHelper.image(cover)
                .url(urlCover)
                .defaultResId(defaultResId)
                .errorResId(errorResId)
                .alpha(alpha)
                .load(mCtx);
        return v;
    }

}
