/*
 * Acts as a Player view that shows a "casting to" label instead of local video and hands live, VOD
 * and recording playback to a ChromecastManager. playUrl only stores the live stream and resets
 * the started flag. The next onSetProgram builds cast media from that program and stream, starting
 * playback once and afterwards only updating metadata. playVod records statistics and, when
 * sendMetadata is set, either lets StopMarker pick a resume position or plays at once. setManager
 * must run before any call that reaches mManager.
 */
package app.norvator.tv.online.chromecast;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.statistics.PlayDictionary;
import app.norvator.tv.online.ds.streaming.StreamIndex;
import app.norvator.tv.online.misc.StopMarker;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.playback.Player;
import app.norvator.tv.online.views.PlayerControls;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromecastPlayer extends Player {

    private String TAG = "Chromecastplayer";

    /**
     * Set only through setManager; every cast command, seek and position query goes through it.
     */
    private ChromecastManager mManager;
    /**
     * Live stream from playUrl; onSetProgram needs it to build cast media and only logs a warning
     * while it is null.
     */
    private MediaUrl currentStream = null;
    /**
     * Cleared by playUrl and set by the first onSetProgram after it, so each stream is started on
     * the device once and later program changes only refresh metadata.
     */
    private boolean mStreamStarted = false;

    private TextView mDongleName;

    public ChromecastPlayer(Context context, SafeAsyncTaskManager safeAsyncTaskManager) {
        // Passes null attributes and -1 as style to the full constructor.
        this(context, null, -1, safeAsyncTaskManager);
    }

    ChromecastPlayer(Context context, AttributeSet attrs, int defStyle, SafeAsyncTaskManager safeAsyncTaskManager) {
        super(context, attrs, defStyle, safeAsyncTaskManager);
        // Inflating with attachToRoot true puts the layout inside this view, which is why
        // findViewById on this finds the casting label.
        LayoutInflater.from(context).inflate(R.layout.player_casting_layout, this, true);

        mDongleName = (TextView) findViewById(R.id.textViewCasting);
    }

    @Override
    public void playReplay(MediaUrl stream) {
        // Dropping the pending hide callback keeps navigation shown, then the program info is
        // refreshed right away by running the update runnable on this thread.
        removeCallbacks(mHideNav);
        if (mNavListener != null) {
            mNavListener.showNavigation(true);
        }

        mProgramUpdateRunnable.run();
    }

    @Override
    public void playUrl(MediaUrl stream) {
        // Nothing is sent to the device here; the cast starts when onSetProgram supplies the
        // program for this stream.
        setupVideoView();
        currentStream = stream;
        mStreamStarted = false;
    }

    @Override
    public void seekTo(int i) {
    }

    @Override
    public void playVod(final MediaUrl url, final VODMovie vod, final boolean trailer) {
        // A null url is accepted only when sendMetadata is false, since then no media is sent to
        // the device.
        if (url == null && sendMetadata) {
            throw new IllegalArgumentException("Need a media URL if the Chromecast is not already playing the content");
        }

        // Clearing the live program makes the controls' getDuration fall through to the manager's
        // duration.
        mProgram = null;
        mVodItem = vod;
        if (mMiniEpg != null) {
            updateVodInfo();
        }

        if (trailer) {
            sendStatistics(new PlayDictionary("playTrailer", vod.getId()));
        } else {
            sendStatistics(new PlayDictionary("movie", vod.getId()));
        }

        setupVideoView();
        // The same duration value is multiplied by 60000 for StopMarker below, so 90 becomes
        // 5,400,000.
        mNavListener.durationAvailable(vod.getDuration());

        if (sendMetadata) {
            StopMarker.StopMarkerCallback cb = new StopMarker.StopMarkerCallback() {
                // Starts at the stored marker; StopMarker may replace it through seekTo before
                // play sends the media with this position.
                private int mPosition = mVodItem.getmMarkerPosition();

                @Override
                public void play() {
                    mManager.play(mManager.createMediaData(vod, trailer, url), mPosition);
                }

                @Override
                public void seekTo(long ms) {
                    mPosition = (int) ms;
                }
            };

            // Only a full movie with no stored marker (0) goes to StopMarker; trailers and movies
            // with a marker play at once from mPosition.
            if (!trailer && mVodItem.getmMarkerPosition() == 0)
                new StopMarker(getContext()).checkStopMarker(cb, mVodItem.getDuration() * 60000L, mVodItem.getId());
            else cb.play();
        }
    }

    @Override
    public void stopPlayback() {

    }

    @Override
    public void onSetProgram(Program program) {
        // Stored even without a stream, so the controls can still read its times.
        this.mProgram = program;

        if (currentStream == null) {
            Log.w(TAG, "onSetProgram: no stream!");
        } else {
            MediaInfo info = createMediaData(program, currentStream);

            if (!mStreamStarted) {

                if (sendMetadata) {
                    mManager.play(info);
                }

                //Start a new stream
                mStreamStarted = true;
                // nextStart is reported as the duration, matching what the controls' getDuration
                // returns in mode 0.
                mNavListener.durationAvailable(mProgram.nextStart);
                // Runs whether or not media was sent, so local playback state advances either way.
                onPlaybackReallyStarted();
            } else {
                //We already started, update the metadata at least
                if (sendMetadata) {
                    mManager.updateMetadata(info);
                }
            }
        }
    }

    @Override
    public boolean togglePause() {
        // True whenever a manager exists, even if the toggle throws; cast exceptions are only
        // printed.
        boolean t = false;

        if (mManager != null) {
            t = true;

            try {
                mManager.togglePause();

            } catch (CastException e) {
                e.printStackTrace();

            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();

            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }

        return t;
    }

    @Override
    public PlayerControls.ControlsCallback getControlsCallback() {
        // A new callback is built on each call and reads the player's fields at the moment it is
        // asked.
        return new PlayerControls.ControlsCallback() {
            @Override
            public void onProgressChanged(long progress) {
                mManager.seekTo(progress);
            }

            @Override
            public boolean enableProgress() {
                // Progress is enabled in every playback mode except 0.
                return mPlaybackMode != 0;
            }

            @Override
            public boolean disableSeekBar() {
                return false;
            }

            @Override
            public long getProgress() {
                long progress = 0;

                // Mode 0 reports the program start time; every other mode reports the manager's
                // position, or 0 without a manager.
                switch (mPlaybackMode) {
                    case 0:
                        if (mProgram != null) {
                            progress = mProgram.nowStart;
                        }
                    break;

                    default:
                        if (mManager != null) {
                            int pos = (int) mManager.getProgress();
                            progress = pos;
                        }
                    break;
                }

                return progress;
            }

            @Override
            public long getDuration() {
                long duration;

                // Without a program, fall through to the next case
                switch (mPlaybackMode) {

                    case 0:
                        if (mProgram != null) {
                            duration = mProgram.nextStart;
                            break;
                        }

                    case 3:
                        if (mProgram != null) {
                            duration = mProgram.nowEnd - mProgram.nowStart;
                            break;
                        }

                    default:
                        if (mManager != null) {
                            duration = mManager.getDuration();
                        } else {
                            duration = 0;
                        }
                    break;
                }

                return duration;
            }

            @Override
            public boolean isPlaying() {
                return mManager.isChromecastPlaying();
            }
        };
    }

    @Override
    protected void setupVideoView() {
        super.setupVideoView();

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result leaves touches it does not handle unconsumed.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // No local video buffers here, so the loading indicator is hidden straight away.
        showLoading(false);
    }

    public ChromecastManager getManager() {
        return mManager;
    }

    public void setManager(ChromecastManager manager) {
        mManager = manager;
        // Reads the device name at once, so a null manager here throws NullPointerException.
        mDongleName.setText(getContext().getString(R.string.casting_to_device, mManager.getDeviceName()));
    }

    /**
     * Builds live-stream cast media with the program title and channel name, a 267x150 channel
     * image when one exists, and an 84x64 image taken from the program thumbnail under the base
     * URL or else from the channel image.
     */
    private MediaInfo createMediaData(final Program program, final MediaUrl url) {
        //Create metadata object
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, program.nowTitle);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, program.channelName);

        String bigImageUrl = Utils.getUrlToImageForChannel(mAppContext, program.channelName, "_w267.png");
        if (bigImageUrl != null) {
            mediaMetadata.addImage(new WebImage(Uri.parse(bigImageUrl), 267, 150));
        }

        String imageUrl;
        if (program.nowThumb != null) {
            imageUrl = BaseUrlHelper.getBaseUrl(mAppContext) + program.nowThumb;
        } else {
            imageUrl = Utils.getUrlToImageForChannel(mAppContext, program.channelName);
        }

        if (imageUrl != null) {
            Log.d(TAG, "image url: " + imageUrl);
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl), 84, 64));
        } else {
            Log.d(TAG, "No image for " + program.channelName);
        }

        // The second argument is 2 when the channel has blackouts and 0 otherwise.
        JSONObject data = ChromecastManager.createCustomData(url, hasBlackouts() ? 2 : 0, "s", true, null);

        //Add channel info
        try {
            // getJSONObject throws when the custom data has no "metadata" object, and that is
            // rethrown unchecked.
            JSONObject metadata = data.getJSONObject("metadata");
            metadata.put("mediaItemId", "channel," + this.mChannelStationId);

            JSONObject live = new JSONObject();

            // Formats in the device's default time zone, so a start at half past eight in the
            // evening gives "20:30".
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

            live.put("nowStart", program.nowStart);
            // The end sent to the receiver is the next program's start.
            live.put("nowEnd", program.nextStart);

            live.put("nowStartString", dateFormat.format(new Date(program.nowStart)));
            live.put("nowEndString", dateFormat.format(new Date(program.nextStart)));

            metadata.put("live", live);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        //Build media info object
        return new MediaInfo.Builder(url.mUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(mediaMetadata)
                .setContentType("application/x-mpegurl")
                .setCustomData(data).build();
    }

    @Override
    public ArrayList<StreamIndex> getAvailableStreams() {
        return null;
    }

    @Override
    public void setStream(StreamIndex stream) {
    }

    @Override
    public void playRecording(final MediaUrl url, final RecordingItem rec){
        // Nothing is sent to the device here; program and VOD are cleared so the recording's info
        // is used, and its settings are fetched asynchronously.
        removeCallbacks(mHideNav);
        mProgram = null;
        mVodItem = null;
        mRecordingItem = rec;

        AQueryOnCompleteListener<Integer> q = new AQueryOnCompleteListener<Integer>() {

            @Override
            public void onCompleted(Object errOrResults) {
                // Missing overlap keys read as 0 and a missing trickPlay reads as true.
                JSONObject results = (JSONObject)errOrResults;

                mRecordingItem.mStartOverlap = results.optInt("startOverlap");
                mRecordingItem.mEndOverlap = results.optInt("endOverlap");
                mRecordingItem.mTrickPlay = results.optBoolean("trickPlay", true);

                // The mini EPG is refreshed only if it exists.
                if (mMiniEpg != null) {
                    updateRecordingInfo();
                }

            }

            @Override
            public void onCompleted(List<Integer> list) {

            }
        };

        RecordingsManager.getRecordingSettings(getContext(), q);
    }
}
