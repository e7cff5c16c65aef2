/*
 * Wraps one process-wide VideoCastManager so screens can connect to a cast receiver, build
 * MediaInfo for movies, recordings and replayed programs, load and control remote playback, and
 * show a volume dialog. The first getInstance call builds the instance, which initializes the cast
 * library with the application context and registers a consumer. That consumer forwards connect,
 * disconnect and finished-playback events to the InstantCastingCallback, records the chosen device
 * name and refreshes an open volume dialog. createCustomData builds the JSON extras that each
 * createMediaData overload attaches, and updateMetadata re-sends title, subtitle, images and those
 * extras as a setMetadata message. Connection exceptions are mostly logged and turned into default
 * return values.
 */
package app.norvator.tv.online.chromecast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.PlayerStarterActivity;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.RecordingMovie;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.views.DialogsFactory;
import app.norvator.tv.online.ds.views.RecordingsDialog;
import app.norvator.tv.online.playback.MediaUrl;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChromecastManager {

	/**
	 * Passed to VideoCastManager.initialize together with the app id; updateMetadata's setMetadata
	 * message is the only custom data message sent from this class.
	 */
	private static final String NORVATOR_MESSAGE_NAMESPACE = "urn:x-cast:tv.norvator.cast.app";

	/**
	 * Bit flag tested in createCustomData's cbTypes; flags can be OR-ed, so 3 requests both the
	 * markers URL and the blackout URL.
	 */
	public static final int CBTYPE_MARKERS = 1;

	public static final int CBTYPE_BLACKOUT = 2;

	private static final String TAG = "ChromecastManager";

	/**
	 * Key inside the nested metadata object, holding "movie,<id>" only when the stats type is "m".
	 */
	public static final String MEDIA_ITEM_ID_KEY = "mediaItemId";

	/**
	 * Key under which createCustomData nests its metadata object; updateMetadata reads the same
	 * key back with optJSONObject.
	 */
	public static final String MEDIA_DATA_KEY = "metadata";

	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static ChromecastManager sInstance;

	private VideoCastManager mCastManager;
	/**
	 * Set by play and togglePause only; it does not ask the receiver, so it can differ from
	 * isChromecastPlaying.
	 */
	public boolean isPlaying = false;
	
	/**
	 * Holds the application context rather than the caller's context, so the long-lived singleton
	 * keeps no reference to an Activity.
	 */
	@NonNull
	private final Context mAppContext;

	/**
	 * Null until setInstantCastingCallback is called; every consumer event checks for null before
	 * forwarding.
	 */
	private InstantCastingCallback mInstantCastingCallback;

	/**
	 * Step passed with each volume key event, on the library's 0 to 1 volume scale.
	 */
	private static final double DEFAULT_VOLUME_INCREMENT = 0.05;
	/**
	 * Friendly name of the last selected device, written in onDeviceSelected and not cleared when
	 * the device disconnects.
	 */
	private String deviceName;
	
	public String getDeviceName(){
		return this.deviceName;
	}
	public void setDeviceName(String deviceName){
		this.deviceName = deviceName;
	}

	/**
	 * Receives session events from the cast consumer: start when the receiver app connects, close
	 * when the app or device disconnects, and closePlayer when remote playback finishes.
	 */
	public interface InstantCastingCallback {

		public void startInstantCasting();

		public void closeInstantCasting();

		public void closePlayer();
	}

	public boolean isConnected() {
		return mCastManager.isConnected();
	}

	/**
	 * Only the first call's context is used; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static ChromecastManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new ChromecastManager(context);
		return sInstance;
	}

	/**
	 * The library must be initialized before features are enabled, a session reconnect is
	 * attempted and the consumer is registered, because each of those calls goes to the object
	 * initialize returns.
	 */
	private ChromecastManager(Context context) {

		mAppContext = context.getApplicationContext();

		final String appId = "YOUR_CAST_APP_ID";
		mCastManager = VideoCastManager.initialize(mAppContext, appId, PlayerStarterActivity.class, NORVATOR_MESSAGE_NAMESPACE);
		// feature bit mask
		mCastManager.enableFeatures(31);

		mCastManager.reconnectSessionIfPossible(5);

		IVideoCastConsumer castConsumer = new VideoCastConsumerImpl() {
			@Override
			public void onConnected() {
				super.onConnected();
			}

			@Override
			public void onDisconnected() {
				super.onDisconnected();
				// Both a device disconnect and an application disconnect end instant casting, so
				// the callback may see closeInstantCasting twice.
				if(mInstantCastingCallback != null){
					mInstantCastingCallback.closeInstantCasting();
				}
			}
			
			@Override
			public void onDeviceSelected(CastDevice castDevice) {
				super.onDeviceSelected(castDevice);
				// Only a non-null device updates the stored name; deselecting leaves the previous
				// name in place.
				if(castDevice != null){
					Log.d(TAG, castDevice.getFriendlyName());
					setDeviceName(castDevice.getFriendlyName());
				}
				
			}

			@Override
			public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
				super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
				if(mInstantCastingCallback != null){
					mInstantCastingCallback.startInstantCasting();
				}
			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
				super.onApplicationDisconnected(errorCode);
				if(mInstantCastingCallback != null){
					mInstantCastingCallback.closeInstantCasting();
				}
			}

			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				super.onRemoteMediaPlayerStatusUpdated();
					// Only an idle state caused by the media finishing closes the player; other
					// idle reasons leave it open.
					if (mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
						if (mInstantCastingCallback != null) {
							mInstantCastingCallback.closePlayer();
						}
					}
			}

			@Override
			public void onVolumeChanged(double value, boolean isMute) {
				// Updates the dialog only while it is shown; the 0 to 1 volume is scaled to the 0
				// to 100 seek bar and truncated, so 0.357 shows as 35.
				if (mVolumeDialog != null) {
					final ImageButton muteBtn = (ImageButton) mVolumeDialog.findViewById(R.id.btn_audio_mute);
					muteBtn.setImageResource(isMute ? R.drawable.ic_player_control_volume_mute : android.R.drawable.ic_lock_silent_mode_off);

					final SeekBar audioSeek = (SeekBar) mVolumeDialog.findViewById(R.id.audio_seek_bar);
					audioSeek.setProgress((int) (value * 100));
				}
			}
		};


		mCastManager.addVideoCastConsumer(castConsumer);

	}

	/**
	 * To add callbacks to the system.
	 */
	public void addCallback() {
		// Calls should be paired with removeCallback so the library's UI counter returns to its
		// earlier value.
		mCastManager.incrementUiCounter();
	}

	/**
	 * To remove them always do it
	 */
	public void removeCallback() {
		mCastManager.decrementUiCounter();

	}

	/**
	 * Ensure that Google Play Services is available.
	 */
	public void checkGooglePlayservice(Activity activity) {
		BaseCastManager.checkGooglePlayServices(activity);
	}

	/**
	 * call from onCreateOptionsMenu
	 */
	public void onCreateOptionsMenu(Menu menu) {
		// The menu must already contain the item with id media_route_menu_item, which the library
		// turns into the route button.
		mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
	}

	/**
	 * 
	 * @param movieId
	 *            used as media item id when statsType is "m"
	 * @param cbTypes
	 *            urls to send
	 * @param statsType
	 *            if null, no stats are sent
	 */
	public static JSONObject createCustomData(MediaUrl mediaUrls, int cbTypes, String statsType, boolean isChannel, String movieId) {
		// mediaUrls must be non-null. Example: cbTypes 1, statsType "p" and a callback URL U give
		// stopMarkerUrl "U&z=markers" and statsUrl "U&z=stats&s=<uuid>&t=p", with no mediaItemId
		// because the type is not "m".
		try {
			JSONObject metaData = new JSONObject();

			if ("m".equals(statsType)) {
				metaData.put(MEDIA_ITEM_ID_KEY, "movie," + movieId);
			}
			
			metaData.put("norvatorIsChannel", isChannel);

			JSONObject customData = new JSONObject();
			customData.put(MEDIA_DATA_KEY, metaData);

			// All three callback URLs are built from mCbUrl, so when it is null the cbTypes flags
			// and statsType have no effect.
			if (mediaUrls.mCbUrl != null) {
				if ((cbTypes & CBTYPE_MARKERS) != 0) {
					customData.put("stopMarkerUrl", mediaUrls.mCbUrl + "&z=markers");
				}

				if ((cbTypes & CBTYPE_BLACKOUT) != 0) {
					customData.put("blackoutUrl", mediaUrls.mCbUrl + "&z=blackout");
				}

				if (statsType != null) {
					// A new random UUID is generated on each call, so building the same media
					// twice yields two different stats URLs.
					customData.put("statsUrl", mediaUrls.mCbUrl + "&z=stats&s=" + UUID.randomUUID() + "&t=" + statsType);
				}
			}

			// drm license url
			if (mediaUrls.mLicenseUrl != null) {
				customData.put("drmLicenseUrl", mediaUrls.mLicenseUrl);
			}

			if (mediaUrls.mDrmCustomData != null) {
				customData.put("drmCustomData", mediaUrls.mDrmCustomData);
			}

			return customData;
		} catch (JSONException e) {
			// JSON errors are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prepare the metadata to use it at Movies
	 * 
	 * @return the movie to start the play
	 */
	public MediaInfo createMediaData(VODMovie movie, boolean isTrailer, MediaUrl mediaUrls) {

		MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		metaData.putString(MediaMetadata.KEY_TITLE, movie.getTitle());
		metaData.putString(MediaMetadata.KEY_SUBTITLE, movie.getOwnerId());
		// Uri.parse is given the poster string exactly as the movie returns it.
		metaData.addImage(new WebImage(Uri.parse(movie.getPoster())));

		// Trailers get no marker URL and no stats; other movies report stats as "p" when
		// ad-supported and "m" otherwise, so only "m" movies carry the movie id.
		JSONObject customData = createCustomData(mediaUrls, isTrailer ? 0 : CBTYPE_MARKERS,
				isTrailer ? null : (movie.isAvod() ? "p" :"m"), false, movie.getId());
		return new MediaInfo.Builder(mediaUrls.mUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metaData).setContentType("content type")
				.setCustomData(customData).build();

	}

	/**
	 * Prepare the metadata to use it at Recordings
	 * 
	 * @return the movie to start the play
	 */
	private MediaInfo createMediaData(RecordingMovie movie, MediaUrl mediaUrls) {
		MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
		metaData.putString(MediaMetadata.KEY_TITLE, movie.getTitle());
		metaData.putString(MediaMetadata.KEY_SUBTITLE, movie.getChannelName());

		// An image is added only when a URL exists for the channel; otherwise the metadata has no
		// images.
		String url = Utils.getUrlToImageForChannel(mAppContext, movie.getChannelName());

		if (url != null) {
			metaData.addImage(new WebImage(Uri.parse(url)));
		}

		// Recordings request no callback URLs and no stats, so their custom data holds only the
		// channel flag and any DRM fields.
		JSONObject customData = createCustomData(mediaUrls, 0, null, true, null);

		return new MediaInfo.Builder(mediaUrls.mUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metaData).setContentType("application/x-mpegurl")
				.setCustomData(customData).build();
	}

	/**
	 * Prepare the metadata to use it at Programs/TVOD
	 * 
	 * @return the movie to start the play
	 */
	private MediaInfo createMediaData(Program program, MediaUrl mediaUrls) {

		MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
		metaData.putString(MediaMetadata.KEY_TITLE, program.getTitle());
		metaData.putString(MediaMetadata.KEY_SUBTITLE, program.getChannelName());

		String url = Utils.getUrlToImageForChannel(mAppContext, program.getChannelName());

		if (url != null) {
			Log.d(TAG, "image url: " + url);
			metaData.addImage(new WebImage(Uri.parse(url)));
		}else{
			Log.d(TAG, "No image for " + program.getChannelName());
		}

		// Replayed programs send stats type "r" without marker or blackout URLs, so statsUrl
		// appears only if mCbUrl is set.
		JSONObject customData = createCustomData(mediaUrls, 0, "r", true, null);

		return new MediaInfo.Builder(mediaUrls.mUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metaData).setContentType("application/x-mpegurl")
				.setCustomData(customData).build();
	}

	/**
	 * Load the media on the cast device and start playing it
	 * 
	 * @param selectedMedia
	 *            the movie to start
	 */
	public void play(MediaInfo selectedMedia) {
		// Loads with autoplay from position 0; isPlaying is set only when loadMedia returns
		// without an exception.
		Log.d("MediaInfo", selectedMedia.toJson().toString());
		try {
			mCastManager.loadMedia(selectedMedia, true, 0);
			setPlaying(true);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as play above, but playback starts at the given position instead of 0.
	 */
	public void play(MediaInfo selectedMedia, int position) {
		Log.d("MediaInfo", selectedMedia.toJson().toString());
		try {
			mCastManager.loadMedia(selectedMedia, true, position);
			setPlaying(true);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}

	public void seekTo(long position) {
		try {
			// The long position is narrowed with a cast, so a value above Integer.MAX_VALUE wraps
			// around.
			mCastManager.seek((int) position);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return is Chromecast playing
	 */
	public boolean isChromecastPlaying() {

		// A connection failure returns false, the same answer as a receiver that is not playing.
		try {
			return mCastManager.isRemoteMoviePlaying();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Set Chromecast is playing
	 * 
	 * @param isPlaying
	 */
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Toggles between pause and play
	 * 
	 * @throws CastException
	 * @throws TransientNetworkDisconnectionException
	 * @throws NoConnectionException
	 */
	public void togglePause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {

		// Only the playing and paused states are acted on; idle or buffering leaves everything
		// unchanged, and if pause or play throws, isPlaying keeps its old value.
		int playbackStatus = mCastManager.getPlaybackStatus();
		switch (playbackStatus) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			// Pause the movie
			mCastManager.pause();
			setPlaying(false);
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			// Resume the movie
			mCastManager.play();
			setPlaying(true);
			break;

		default:
			break;
		}
	}

	public boolean onDispatchVolumeKeyEvent(KeyEvent event) {
		// Returns the library's answer on whether it consumed the key, so the caller can decide
		// whether to pass the event on.
		return mCastManager.onDispatchVolumeKeyEvent(event, DEFAULT_VOLUME_INCREMENT);
	}

	/**
	 * get current playback position, 0 on failure
	 */
	public long getProgress() {
		// Returns 0 on a connection failure, the same value as a real position at the start.
		try {
			return mCastManager.getCurrentMediaPosition();

		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		return 0;
	}
	

	/**
	 * get media duration, 0 on failure
	 */
	public long getDuration() {
		// Returns 0 on a connection failure, which callers cannot tell apart from unknown
		// duration.
		try {
			return mCastManager.getMediaDuration();

		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Maps the GMS media type to the receiver protocol metadata type
	 */
	private int convertMetadataTypeFromGmsApiToProtocol(int mediaType) {
		// MEDIA_TYPE_MOVIE maps to 2 and TV_SHOW to 1; any type not listed maps to 0.
		switch (mediaType) {
		case MediaMetadata.MEDIA_TYPE_MOVIE:
			return 2;
		case MediaMetadata.MEDIA_TYPE_TV_SHOW:
			return 1;
		case MediaMetadata.MEDIA_TYPE_MUSIC_TRACK:
			return 3;
		case MediaMetadata.MEDIA_TYPE_PHOTO:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * Sends the metadata of the given media to the custom receiver
	 * 
	 * @param media
	 * @return true if metadata was successfully updated
	 */
	public boolean updateMetadata(MediaInfo media) {

		try {

			MediaMetadata googleMetadata = media.getMetadata();
			// getCustomData must be non-null, which holds for media built by createMediaData. If
			// the nested key is missing, optJSONObject returns null and the later put then leaves
			// customData out of the message.
			JSONObject customData = media.getCustomData().optJSONObject(MEDIA_DATA_KEY);

			JSONObject metadata = new JSONObject();
			metadata.put("metadataType", convertMetadataTypeFromGmsApiToProtocol(googleMetadata.getMediaType()));
			metadata.put("customData", customData);
			metadata.put("title", googleMetadata.getString(MediaMetadata.KEY_TITLE));
			metadata.put("subtitle", googleMetadata.getString(MediaMetadata.KEY_SUBTITLE));

			if (googleMetadata.hasImages()) {
				JSONArray jsonImages = new JSONArray();

				for (WebImage image : googleMetadata.getImages()) {
					JSONObject jsonImage = new JSONObject();
					jsonImage.put("url", image.getUrl());
					// Width and height are sent only when positive, so unknown sizes are omitted
					// rather than sent as 0.
					if (image.getWidth() > 0) {
						jsonImage.put("width", image.getWidth());
					}
					if (image.getHeight() > 0) {
						jsonImage.put("height", image.getHeight());
					}

					jsonImages.put(jsonImage);
				}
				metadata.put("images", jsonImages);
			}

			int metaType;
			switch (googleMetadata.getMediaType()) {
			case MediaMetadata.MEDIA_TYPE_MOVIE:
				metaType = 2;
				break;
			case MediaMetadata.MEDIA_TYPE_TV_SHOW:
				metaType = 1;
				break;
			case MediaMetadata.MEDIA_TYPE_MUSIC_TRACK:
				metaType = 3;
				break;
			case MediaMetadata.MEDIA_TYPE_PHOTO:
				metaType = 4;
				break;
			case MediaMetadata.MEDIA_TYPE_GENERIC:
			default:
				metaType = 0;
				break;
			}
			if (metaType != 0) {
				metadata.put("metadataType", metaType);
			}

			// The receiver gets {"type":"setMetadata","metadata":{...}} as a single string on the
			// custom channel.
			JSONObject message = new JSONObject();
			message.put("type", "setMetadata");
			message.put("metadata", metadata);

			mCastManager.sendDataMessage(message.toString());

			// True means only that the message was handed to the library; connection errors fall
			// through to false, while JSON errors are rethrown.
			return true;
		} catch (TransientNetworkDisconnectionException e) {
		} catch (NoConnectionException e) {
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return false;
	}


	public void playRecording(Context context, RecordingMovie programById, MediaUrl streamUrls) {
		// Opens the library's controller activity, which loads the recording from position 0 with
		// autoplay.
		mCastManager.startCastControllerActivity(context, createMediaData(programById, streamUrls), 0, true);
	}

	public void playReplay(Context ctx, Program programItem, MediaUrl mediaUrls) {
		mCastManager.startCastControllerActivity(ctx, createMediaData(programItem, mediaUrls), 0, true);

	}

	/**
	 * Replaces any earlier callback; passing null stops forwarding of consumer events.
	 */
	public void setInstantCastingCallback(InstantCastingCallback instantCastingCallback) {
		this.mInstantCastingCallback = instantCastingCallback;

	}

	public static void showContentCantBeCasted(Context mCtx) {
		// Shows the fixed "can't be cast" message in a RecordingsDialog using the given context.
		RecordingsDialog rd = new RecordingsDialog(mCtx, mCtx.getString(R.string.alertdialog_cant_be_casted));
		rd.show();

	}
	
	/**
	 * Returns null on a connection failure, so callers must handle null.
	 */
	public MediaInfo getMediaInfo(){
		try {
			return mCastManager.getRemoteMediaInformation();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Non-null only while the volume dialog is shown; the dismiss listener clears it, and
	 * onVolumeChanged reads it to refresh the controls.
	 */
	private Dialog mVolumeDialog = null;

	public Dialog showVolumeDialog(Activity activity, final DialogInterface.OnDismissListener dismissListener) {

		// Returns null without a dialog when there is no connection, so callers must check the
		// result.
		if (!isConnected()) {
			return null;
		}

		try {
			// Volume is read once, when the dialog opens, to set the slider's starting value, e.g.
			// 0.4 becomes 40.
			final double volume = mCastManager.getVolume();
			final boolean isMuted = mCastManager.isMute();

			final View.OnClickListener muteClicked = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The mute state is read from the device on each click, not taken from the
						// dialog, so the button follows the receiver's current state.
						final boolean newMuteState = !mCastManager.isMute();
						mCastManager.setMute(newMuteState);
						((ImageButton) v).setImageResource(newMuteState ? R.drawable.ic_player_control_volume_mute : android.R.drawable.ic_lock_silent_mode_off);

					} catch (TransientNetworkDisconnectionException | NoConnectionException | CastException e) {
						Log.w(TAG, "error toggling mute: " + e);
					}
				}
			};

			mVolumeDialog = DialogsFactory.getTvStickVolumeDialog(activity,
					(int) (volume * 100),
					isMuted,
					new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							try {
								// When the slider is released while muted, the mute handler runs
								// first so the receiver unmutes and the button icon changes too.
								boolean isMuted = mCastManager.isMute();
								if(isMuted){
									muteClicked.onClick(mVolumeDialog.findViewById(R.id.btn_audio_mute));
								}
								// Volume is sent only when the drag ends, since onProgressChanged
								// is empty; progress 40 becomes 0.4.
								mCastManager.setVolume(seekBar.getProgress() / 100.0);
							} catch (TransientNetworkDisconnectionException | NoConnectionException | CastException e) {
								Log.e(TAG, "error setting volume" + e);
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

						}
					},
					muteClicked,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface occasion) {
							// The caller's listener runs before the field is cleared and must be
							// non-null.
							dismissListener.onDismiss(occasion);

							mVolumeDialog = null;
						}
					});


			mVolumeDialog.show();

			return mVolumeDialog;
		} catch (TransientNetworkDisconnectionException | NoConnectionException e) {
			// Connection errors while reading the volume are logged and give null, as when not
			// connected.
			Log.e(TAG, "error opening volume slider", e);
			return null;
		}
	}
}
