/*
 * Builds the smartphone TV guide rows, one per cursor row, each showing a channel logo, the
 * program at the selected time with its time range and progress, a live thumbnail and a play
 * button. Clicks on the logo, play button and program area go to a TVGuideChannelClickListener
 * together with the row's cursor position. It reads shared state from AbstractChannelsAdapter: the
 * selected row index, the set of channel-plus-time keys already loaded, the selected time, the
 * loading flag and the bitmap cache. setProgramFinishListener must be called before rows are
 * created, because newView hands the listener to each ProgramView only once.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.AbstractChannelsAdapter;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.listeners.ProgramFinishListener;
import app.norvator.tv.online.listeners.TVGuideChannelClickListener;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Channel;
import tv.norvator.app.models.ProgramForProgressShow;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.ui.BitmapCookieAjaxCallback;
import tv.norvator.app.views.ProgramView;

public class ChannelsAdapter extends AbstractChannelsAdapter{

	/**
	 * May stay null; every handler checks it before calling, so clicks are then ignored.
	 */
	private TVGuideChannelClickListener mClickListener;
    private AQuery mAq;
    /**
     * 24-hour clock, for example a 21:05 start and a 22:30 end show as "21:05 - 22:30".
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    private ProgramFinishListener mProgramFinishListener;

	public ChannelsAdapter(Context context, Cursor c, int flags, Map<String, Bitmap> imagesModel) {
		super(context, c, flags, imagesModel);
		// Thumbnails that are not already cached are loaded through this instance.
		mAq = new AQuery(context);
	}

	public ChannelsAdapter(Context context, Cursor c, boolean autoRequery, Map<String, Bitmap> imagesModel) {
		super(context, c, autoRequery, imagesModel);
        mAq = new AQuery(context);
	}

	public void setClickListener(TVGuideChannelClickListener clickListener){

		mClickListener = clickListener;
	}

    /**
     * Rows inflated before this call keep the listener they were created with.
     */
    public void setProgramFinishListener(ProgramFinishListener programFinishListener){

        mProgramFinishListener = programFinishListener;
    }

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {

        // Safe only because newView inflates a layout whose root is a ProgramView.
        ProgramView programWrapper = (ProgramView) view;
        // Gives the row view the station, program id and start/end times it needs to track the
        // current program.
        programWrapper.setProgram(new ProgramForProgressShow(cursor.getLong(cursor.getColumnIndex("stationId")),
                cursor.getString(cursor.getColumnIndex("programId")),
                cursor.getLong(cursor.getColumnIndex("startTime")),
                cursor.getLong(cursor.getColumnIndex("endTime"))));

		// Several views are looked up by id to apply the selection colours and attach the click
		// handlers.
		View imageChannel = view.findViewById(R.id.imageChannel);
        View imageThumbnail = view.findViewById(R.id.imageThumbnail);
        View imageThumbBtn = view.findViewById(R.id.imagePlay);
		View program = view.findViewById(R.id.programLayout);

        //highlight the selected channel row
        if (mSelectedIndex != null && cursor.getPosition() == mSelectedIndex) {
            imageChannel.setBackgroundColor(context.getResources().getColor(R.color.bg7_color));
            imageThumbnail.setBackgroundColor(context.getResources().getColor(R.color.bg7_color));
        }
        else {
            imageChannel.setBackgroundColor(context.getResources().getColor(R.color.bg6_color));
            imageThumbnail.setBackgroundColor(context.getResources().getColor(R.color.bg6_color));
        }

		//check if channel is currently playable: set visibility of play video btn
        boolean isWatchLiveDefined = cursor.getInt(cursor.getColumnIndex("playable"))>0;
        // The play button shows only when the row's "playable" column is above zero and
        // Channel.shouldEnableChannel accepts the channel's "flags" value.
        boolean isWatchLiveToBeSelected = Channel.shouldEnableChannel(context, cursor.getInt(cursor.getColumnIndex("flags")));
		if(isWatchLiveDefined && isWatchLiveToBeSelected)
			imageThumbBtn.setVisibility(View.VISIBLE);
		else
			imageThumbBtn.setVisibility(View.GONE);

		// Captured as final so every handler reports the row this view was bound to; handlers are
		// replaced on each bind, so recycled views never report a stale position.
		final int position = cursor.getPosition();
		
		imageChannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mClickListener != null)
					mClickListener.onChannelClick(v, position);
			}
		});
		
		imageChannel.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mClickListener != null)
					mClickListener.onLongClick(v, position);
				
				// Returning true consumes the long press so the ordinary click is not also
				// delivered.
				return true;
			}
		});
		
		imageThumbBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mClickListener != null)
					mClickListener.onStreamClick(v, position);
			}
		});
		
		imageThumbBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mClickListener != null)
					mClickListener.onLongClick(v, position);
				
				return true;
			}
		});


		program.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mClickListener != null)
					mClickListener.onProgramClick(v, position);
			}
		});

		program.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mClickListener != null)
					mClickListener.onLongClick(v, position);

				return true;
			}
		});


		ImageView image = (ImageView) programWrapper.findViewById(R.id.imageChannel);
        ImageView imageThumb = (ImageView) programWrapper.findViewById(R.id.imageThumbnail);

        TextView time = (TextView) programWrapper.findViewById(R.id.textProgramTime);
		TextView title = (TextView) programWrapper.findViewById(R.id.textProgramTitle);
        TextView genre = (TextView) programWrapper.findViewById(R.id.textProgramGenre);

        ProgressBar progress = (ProgressBar) programWrapper.findViewById(R.id.progressProgram);

        String pTitle = cursor.getString(cursor.getColumnIndex("title"));
        String pGenre = cursor.getString(cursor.getColumnIndex("genre"));
        long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        long endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
        
        // Station id as text; appended with mSelectedTime it forms the key looked up in
        // mChannelsWithPrograms.
        String channelId = "" + cursor.getLong(cursor.getColumnIndex("stationId"));

		// A non-null title means the cursor row holds program data for this channel at the
		// selected time.
		if(pTitle!=null){
			title.setText(pTitle);
            genre.setText(""+pGenre);
            title.setTextColor(context.getResources().getColor(R.color.text_color));

            Date date = new Date(startTime);
            Date dateEnd = new Date(endTime);
            time.setText(mTimeFormat.format(date) + " - " + mTimeFormat.format(dateEnd));

            progress.setVisibility(View.VISIBLE);
        }
		else{

			//no data in DB
			if(mChannelsWithPrograms.contains(channelId+mSelectedTime) && !mIsLoading){
				// give message that no information is available
				title.setText(context.getString(R.string.no_information));
                // image is the same view as imageChannel, so this also drops the click handler set
                // above, leaving rows without program data with long-click handlers only.
                program.setOnClickListener(null);
                image.setOnClickListener(null);
			}else{
				//loading title
				title.setText(context.getString(R.string.loading));
                program.setOnClickListener(null);
                image.setOnClickListener(null);
			}

            title.setTextColor(context.getResources().getColor(R.color.text_color));
            genre.setText("");
            time.setText("");

            // Without program times there is nothing to show progress for.
            progress.setVisibility(View.GONE);
		}

		String name = cursor.getString(cursor.getColumnIndex("channelName"));

		// The logo is cached under the URL derived from the channel name.
		Bitmap bmp = mImagesModel.get(Utils.getUrlToImageForChannel(name));
		image.setContentDescription(name);
		
		if (bmp != null)
			image.setImageBitmap(bmp);
		else{
			// Clearing the bitmap stops a recycled row from keeping the previous channel's logo.
			image.setImageBitmap(null);
		}
		
		
		String url = cursor.getString(cursor.getColumnIndex("cover"));		
		// Covers are cached under the base URL plus the cursor's "cover" path; when that misses,
		// the station's live image is fetched instead.
		Bitmap bmpThumb = mImagesModel.get(WebServiceRequest.baseUrl + url);
		
		if (bmpThumb != null)
			imageThumb.setImageBitmap(bmpThumb);
		else{
			long stationId= cursor.getLong(cursor.getColumnIndex("stationId"));
			String imageUrl = ProgramUtils.getLiveImageUrl(mContext, stationId);
			BitmapCookieAjaxCallback callback = new BitmapCookieAjaxCallback(
					R.drawable.default_watchtv_img200x120);
			// Memory and file caching on, target width 200, and the default thumbnail drawable as
			// fallback and for the callback.
			mAq.id(imageThumb).image(imageUrl, true, true,
					200,
					R.drawable.default_watchtv_img200x120, callback);		
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		// Inflated with the parent for layout parameters but not attached, as the list attaches
		// rows itself.
		ProgramView v = (ProgramView) LayoutInflater.from(ctx).inflate(R.layout.tv_guide_channel_row_layout_s, parent, false);
		v.setProgramFinishListener(mProgramFinishListener);
		return v;
	}
}
