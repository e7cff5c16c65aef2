/*
 * Binds reminders to rows showing a title, a date, a time range with duration, a program image and
 * a channel logo. Row views are cached in a ViewHolder tag when first inflated and reused for
 * recycled rows. The program fields depend on the reminder's program, while the channel logo is
 * loaded for every row from the reminder's channel name.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RemindersAdapter extends BaseAdapter {

    /**
     * Child views of one reminder row, stored as the row's tag.
     */
    public class ViewHolder {
        public TextView textTitle;
        public TextView textDate;
        public TextView textTime;
        public CookieNetworkImageView imageProgram;
        public CookieNetworkImageView imageChannel;
    }

    protected ImageLoadHelper mImageLoadHelper;

    private Context mCtx;
    private List<Reminder> mModel;
    /**
     * Full month name, for example 05 March, followed by the year.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "dd MMMM yyyy");
    /**
     * Hours and minutes separated by a dot, for example 20.30.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH.mm");

    public RemindersAdapter(Context context, List<Reminder> modelReminders) {
        mCtx = context;
        mImageLoadHelper = new ImageLoadHelper();
        mModel = modelReminders;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.reminder_single_element, null);
            vh = new ViewHolder();
            vh.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            vh.textDate = (TextView) convertView.findViewById(R.id.textDate);
            vh.textTime = (TextView) convertView.findViewById(R.id.textTime);
            vh.imageProgram = (CookieNetworkImageView) convertView.findViewById(R.id.imageProgram);
            vh.imageChannel = (CookieNetworkImageView) convertView.findViewById(R.id.imageChannel);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Program p = mModel.get(position).getProgram();
        int defaultResId, errorResId;
        // Without a program, only the channel logo is bound. Title, date and time are cleared and
        // the program image is hidden.
        if (p != null) {
            // Visibility is restored here because a recycled row may have been hidden by the
            // branch for reminders without a program.
            vh.imageProgram.setVisibility(View.VISIBLE);

            vh.textTitle.setText(p.getTitle());
            vh.textDate.setText(mDateFormat.format(new Date(p.getStartTime())));
            long start = p.getStartTime();
            long end = p.getEndTime();
            // The difference is cast to int before dividing, so 20.00 to 21.30 gives 5,400,000 ms
            // and then 90 minutes.
            int min = (int) (end - start) / 60000;
            // Produces text such as "20.00 - 21.30 (90 " followed by the R.string.min text and "
            // )".
            vh.textTime.setText(mTimeFormat.format(new Date(start)) + " - "
                    + mTimeFormat.format(new Date(end)) + " (" + min + " "
                    + mCtx.getString(R.string.min) + " )");

            // The placeholder is chosen with the flag fixed to false; no adult check is made for
            // reminder images.
            int resId = ImageArtHelper.resIdAdultOrWatchTv(false);
            defaultResId = resId;
            errorResId = resId;
            // The program cover path is relative and gets the base URL as a prefix.
            mImageLoadHelper.image(vh.imageProgram)
                    .url(BaseUrlHelper.getBaseUrl(mCtx) + p.getCover())
                    .defaultResId(defaultResId)
                    .errorResId(errorResId)
                    .load(mCtx);

        } else {
            vh.textTitle.setText("");
            vh.textDate.setText("");
            vh.textTime.setText("");
            // INVISIBLE keeps the image's space so the row layout does not shift.
            vh.imageProgram.setVisibility(View.INVISIBLE);
        }

        // The channel logo is loaded whether or not the reminder has a program.
        String url = Utils.getUrlToImageForChannel(mCtx, mModel.get(position).getChannelName());
        int resId = ImageArtHelper.resIdChannel();
        defaultResId = resId;
        errorResId = resId;
        mImageLoadHelper.image(vh.imageChannel)
                .url(url)
                .defaultResId(defaultResId)
                .errorResId(errorResId)
                .load(mCtx);

        return convertView;
    }

}
