/*
 * Binds the phone TV guide list. Each row shows a channel's number, name and logo, plus its first
 * programme with times and a ProgramView progress display. Rows are recycled through a ViewHolder
 * kept in the view's tag, so every field is rewritten on each bind. The model, context, selected
 * index and image loader come from AbstractChannelsAdapter. Taps on the logo, the programme and
 * the play icon, and long presses, report the row position to the TVGuideChannelClickListener. The
 * ProgramFinishListener is handed to each row's ProgramView.
 */
package app.norvator.tv.online.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.AbstractChannelsAdapter;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.ProgramForProgressShow;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.listeners.ProgramFinishListener;
import app.norvator.tv.online.listeners.TVGuideChannelClickListener;
import app.norvator.tv.online.views.ProgramView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Phone guide rows: the channel (logo, number, name) and its current programme with a progress
 * bar. Taps on the logo, the programme and the play button, and long presses, go to the click
 * listener.
 */
public class ChannelsAdapter extends AbstractChannelsAdapter {
    /**
     * One formatter serves all rows; SimpleDateFormat is not thread-safe, so it must only be used
     * from the thread that calls getView.
     */
    private final SimpleDateFormat mHourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Rows bound while this is null get no click handlers, so set it before the list is shown.
     */
    private TVGuideChannelClickListener mClickListener;
    private ProgramFinishListener mProgramFinishListener;

    public ChannelsAdapter(Context context, List<Channel> model) {
        super(context, model);
    }

    public void setClickListener(TVGuideChannelClickListener listener) {
        mClickListener = listener;
    }

    public void setProgramFinishListener(ProgramFinishListener listener) {
        mProgramFinishListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // First use of a row: inflate it and cache its child views in the tag, so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.tv_guide_channel_row_layout_phone, null);
            holder = new ViewHolder();
            holder.mChannelName = (TextView) convertView.findViewById(R.id.textChannelName);
            holder.mChannelNumber = (TextView) convertView.findViewById(R.id.textChannelNum);
            holder.mImage = (CookieNetworkImageView) convertView.findViewById(R.id.imageChannel);
            holder.mProgramTitle = (TextView) convertView.findViewById(R.id.textProgramTitle);
            holder.mProgramTime = (TextView) convertView.findViewById(R.id.textProgramTime);
            holder.mPlay = convertView.findViewById(R.id.imagePlay);
            holder.mProgramView = (ProgramView) convertView.findViewById(R.id.programLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Channel ch = mModel.get(position);
        if (ch != null) {
            // Whether getSubscribeLive is positive decides the logo's alpha through
            // ImageArtHelper.alphaIsItemOn.
            final boolean subscribe = ch.getSubscribeLive() > 0;

            // Channel number 7 shows as "7.".
            holder.mChannelNumber.setText(ch.getNumber() + ".");
            holder.mChannelName.setText(ch.getName());
            // GONE rather than INVISIBLE, so the row of a channel that cannot be played gives up
            // the play icon's space.
            holder.mPlay.setVisibility(ch.getPlayable() > 0 ? View.VISIBLE : View.GONE);

            // Only the first programme of the channel's list is shown as the row's current one.
            if (ch.getPrograms().size() > 0) {
                Program pr = ch.getPrograms().get(0);
                holder.mProgramTitle.setText(pr.getTitle());
                // Both ends use HH:mm, so a programme running 20:00 to 21:30 reads "20:00 -
                // 21:30".
                holder.mProgramTime.setText(mHourFormat.format(pr.getStartTime()) + " - " + mHourFormat.format(pr.getEndTime()));
                holder.mProgramView.setProgramFinishListener(mProgramFinishListener);
                holder.mProgramView.setProgram(new ProgramForProgressShow(pr.getLocId(), pr.getStartTime(), pr.getEndTime()));
            } else {
                holder.mProgramTitle.setText(R.string.no_information);
                holder.mProgramTime.setText("");
                // Null clears the progress display, so a recycled row does not keep the previous
                // channel's programme.
                holder.mProgramView.setProgram(null);
            }

            // mSelectedIndex may be null when no row is selected; otherwise only the row at that
            // position gets the selected background.
            final boolean selected = mSelectedIndex != null && mSelectedIndex == position;
            convertView.setBackgroundResource(selected ? R.drawable.selected_list_item : R.drawable.unselected_list_item);

            // The channel placeholder is shown while the logo loads and also when loading fails.
            int resId = ImageArtHelper.resIdChannel();
            mImageLoadHelper.image(holder.mImage)
                    .url(Utils.getUrlToImageForChannel(mCtx, ch.getName()))
                    .alpha(ImageArtHelper.alphaIsItemOn(subscribe))
                    .defaultResId(resId)
                    .errorResId(resId)
                    .load(mCtx);

            // Listeners are attached again on every bind, so a recycled row reports its current
            // position and not the one it was created for.
            if (mClickListener != null) {
                holder.mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onChannelClick(v, position);
                    }
                });
                holder.mProgramView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onProgramClick(v, position);
                    }
                });
                holder.mPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onStreamClick(v, position);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mClickListener.onLongClick(v, position);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mChannelNumber;
        TextView mChannelName;
        CookieNetworkImageView mImage;
        TextView mProgramTitle;
        TextView mProgramTime;
        View mPlay;
        ProgramView mProgramView;
    }
}
