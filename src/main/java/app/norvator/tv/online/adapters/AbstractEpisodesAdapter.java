/*
 * Base adapter for program rows, capped at ten items, that fills shared view fields from one
 * program at a time. updateView writes straight into the title, date, time and image view fields,
 * so a subclass must assign them before calling it. It sets the text from the program, builds the
 * cover URL from the base URL, and loads the channel image. When a channel image URL exists, it
 * also loads the program image, with a placeholder chosen by the channel's adult flag.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public abstract class AbstractEpisodesAdapter extends BaseAdapter {
    protected List<Program> mModel;
    protected Context mCtx;
    protected ImageLoadHelper mImageLoadHelper;
    protected TextView mProgramDate;
    /**
     * Both formats use the device's default locale, so day and month names follow the system
     * language.
     */
    protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE dd MMMM");
    protected final SimpleDateFormat mHourDateFormat = new SimpleDateFormat("HH:mm");
    protected TextView mProgramTitle;
    protected TextView mProgramTime;
    protected CookieNetworkImageView mProgramImage;
    protected CookieNetworkImageView mChannelImage;

    public AbstractEpisodesAdapter(Context ctx, List<Program> model) {
        this.mCtx = ctx;
        this.mModel = model;
        mImageLoadHelper = new ImageLoadHelper();
    }

    @Override
    public int getCount() {
        // Caps the list at ten rows: 25 programs show 10, and 3 programs show 3.
        return Math.min(10, mModel.size());
    }

    @Override
    public Object getItem(int pos) {
        return mModel.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    protected View updateView(View view, int pos) {
        // A null or empty model hides the row instead of filling it.
        if (mModel != null && mModel.size() != 0 && mModel.size() >= pos) {

            view.setVisibility(View.VISIBLE);
            String urlProgramImg;
            int defId;
            int errorId;
            //set title
            mProgramTitle.setText(mModel.get(pos).getTitle());

            //set date
            mProgramDate.setText(mDateFormat.format(mModel
                    .get(pos).getStartTime()));

            // set start time and duration
            long startMillis = mModel.get(pos).getStartTime();
            long stopMillis = mModel.get(pos).getEndTime();
            setProgramTime(startMillis, stopMillis);
            // The cover path is treated as relative and prefixed with the base URL, and it may be
            // swapped below for the adult variant.
            urlProgramImg = BaseUrlHelper.getBaseUrl(mCtx) + mModel.get(pos).getCover();

            String urlToImageChannel = Utils.getUrlToImageForChannel(mCtx, mModel.get(pos).getChannelName());
            //set channel img url
            defId = R.drawable.def_channel_img;
            errorId = R.drawable.def_channel_img;
            // The program image is requested only inside this branch, so when no channel image URL
            // is found, neither image view gets a new load request.
            if (urlToImageChannel != null) {
                mImageLoadHelper.image(mChannelImage).url(urlToImageChannel)
                        .defaultResId(defId).errorResId(errorId).load(mCtx);

                //set program img url
                boolean isAdult = Channel.isChannelAdult(mModel.get(pos).getChannelsFlag());
                // Both the URL and the placeholder come from ImageArtHelper keyed on the adult
                // flag, and the error image reuses the default one.
                urlProgramImg = ImageArtHelper.urlIsAdult(isAdult, urlProgramImg);
                defId = ImageArtHelper.resIdAdultOrWatchTv(isAdult);
                errorId = defId;

                mImageLoadHelper.image(mProgramImage).url(urlProgramImg)
                        .defaultResId(defId).errorResId(errorId).load(mCtx);
            }


        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    protected void setProgramTime(long startMillis, long stopMillis) {
        // duration in minutes
        int duration = (int) (stopMillis - startMillis) / 60000;
        // For that span the text reads "20:00 - 21:30 (90 " plus the min string plus ") ",
        // trailing space included.
        mProgramTime.setText(mHourDateFormat.format(startMillis) + " - "
                + mHourDateFormat.format(stopMillis) + " ("
                + duration + " " + mCtx.getString(R.string.min) + ") ");
    }
}
