/*
 * Full-screen landscape activity that hosts a Player view and plays one item picked by an integer
 * mode in the launching intent: a live channel, a VOD movie or trailer, a replay, or a catch-up
 * item. onCreate builds the player, the action-bar controls and the network dialog. onResume
 * registers the content observers and broadcast receivers and then starts playback, and onPause
 * unregisters every one of them. Program data is read from content-provider queries into the
 * player and re-read when the programs URI changes or a loading broadcast arrives. An offer change
 * starts a download, and the next channel or VOD-detail change closes the activity if the offer no
 * longer matches.
 */
package tv.norvator.app.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.data.DmUrlManager;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import app.norvator.tv.online.listeners.ShareMenuListener;
import tv.norvator.app.misc.CustomShareActionProvider;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.models.GCMMessage;
import tv.norvator.app.models.VodMovie;
import tv.norvator.app.playback.Player;
import tv.norvator.app.receivers.LoadingReceiver;
import tv.norvator.app.receivers.MessageReceiver;
import tv.norvator.app.receivers.NetworkReceiver;
import tv.norvator.app.services.DataChangeService;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.statistics.ShareDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.MovieUrlTransaction;
import tv.norvator.app.ui.NetworkDialogHelper;
import tv.norvator.app.views.ImcPopupView;
import tv.norvator.app.views.PlayerControls;

/**
 * Acts as the LoaderCallbacks for the channel list that the player asks for. It is also passed to
 * the share provider as its ShareMenuListener, so opening the share menu cancels the player's
 * pending hide of the navigation.
 */
public class FullScreenPlayer extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, ShareMenuListener {

	protected SafeAsyncTaskManager<Void> mTaskManager;

	protected SafeAsyncTaskManager<Void> mTaskManagerVoid;

	protected SafeAsyncTaskManager<String> mTaskManagerString;

	/**
	 * Passed to Player.getPlayer and separate from mMode, which selects what is played.
	 */
	private static final int PLAYER_MODE = 0;

	/**
	 * Loader id used by the player's getChannels callback. initLoader reuses an existing loader
	 * with this id, so repeated requests don't start a new query.
	 */
	private static final int CHANNEL_LOADER = 0;
	private Player mPlayer;
	private PlayerControls mControls;
	/**
	 * Read from the intent extra in onCreate. Mode 0 plays a channel and mode 3 a replay found by
	 * program loc id. Modes 1, 2 and 5 build a VodItem: mode 2 reads the trailer URL extra and
	 * passes true to playVod, and mode 5 also hides sharing. Mode 4 plays a catch-up item, and -1
	 * (extra missing) only logs an error.
	 */
	private int mMode;

	private String mVodId;
	private boolean mDisableShare;
	/**
	 * Stays null until mode 0 or 3 reads it, or until the player calls requestEpgUpdate. The
	 * observers treat non-null as "a channel is shown". A missing channel extra gives -1, not
	 * null.
	 */
	private Long mStationId;

	/**
	 * Loc id of the program used for replay (mode 3) lookups in setPlayerDataForReplay.
	 */
	private String mProgramLodId;

	private NetworkDialogHelper mNetworkDialogHelper;

	private MenuItem mSubsItem;
	private MenuItem mBookmarkItem;
	private MenuItem mFavItem;
	/**
	 * Set by mOffersObserver after it starts a download. The next change on the channels or
	 * VOD-details URI consumes it, checks the offer and clears it, so later changes are ignored
	 * until another offer change.
	 */
	private boolean mOfferChanged = false;

	private Handler mHandler = new Handler();

	/**
	 * Replay (mode 3) looks programs up by loc id; a channel by its station id. A movie or catch-up
	 * item has no station.
	 */
	private ContentObserver mProgramsObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(mMode == 3)
				setPlayerDataForReplay(mProgramLodId);
			else if(mStationId != null)
				setPlayerData(mStationId);
		}
	};

	/**
	 * Runs on mHandler, which is created with the activity on the main thread. If the current
	 * station no longer matches the offers, the activity finishes; the flag is cleared in both
	 * cases.
	 */
	private ContentObserver mChannelsObserver  = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(mOfferChanged) {
				if(!ProgramUtils.areOffersMatching(getApplicationContext(), mStationId))
					finish();
				mOfferChanged = false;
			}
		}
	};


	/**
	 * Same check as mChannelsObserver, but for the VOD item now shown, found by mVodId.
	 */
	private ContentObserver mVodDetailObserver  = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(mOfferChanged) {
				if(!VodUtils.areOffersMatching(getApplicationContext(), mVodId))
					finish();
				mOfferChanged = false;
			}
		}
	};

	/**
	 * A station takes precedence over a VOD id. With neither set, no download starts and
	 * mOfferChanged stays false, so the channel and VOD-detail observers keep ignoring changes.
	 */
	private ContentObserver mOffersObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			System.out.println("OfferChanged !!! -------- ");
			if(mStationId != null) {
				Intent intent = new Intent(getApplicationContext(), DataDownloaderService.class);
				intent.putExtra("getChannels", true);
				getApplicationContext().startService(intent);
				mOfferChanged = true;
			} else if(mVodId != null) {
				Intent intent = new Intent(getApplicationContext(), DataDownloaderService.class);
				intent.putExtra("getVodDetails", true);
				intent.putExtra("vodId", mVodId);
				getApplicationContext().startService(intent);
				mOfferChanged = true;
			}
		}
	};

	private PopupWindow mImcPopup;
	/**
	 * Set by playVod when no details row exists for the id. It is retried on any loading broadcast
	 * whose reason is not REASON_LOAD_PROGRAM.
	 */
	private String mPendingVodId;
	private CustomShareActionProvider mShareActionProvider;
	/**
	 * Set after a program download is forced, so that an empty result does not force the same
	 * download again. It is cleared as soon as a program query returns a row.
	 */
	private boolean mPreventUpdateEpg;

	// Refresh the program data, or retry a pending VOD once loading has finished
	private BroadcastReceiver mProgramBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing reason defaults to -1 and so falls through to the pending-VOD branch.
			if(intent.getIntExtra("loadingReason", -1) == LoadingReceiver.REASON_LOAD_PROGRAM) {
				if(mMode == 3)
					setPlayerDataForReplay(mProgramLodId);
				else if(mStationId != null)
					setPlayerData(mStationId);
			} else if(mPendingVodId != null) {
				// The id is cleared only when details were found. Otherwise playVod stores the
				// same id again for the next broadcast.
				if (playVod(mPendingVodId))
					mPendingVodId = null;
			}
		}
	};

	/**
	 * Builds a new popup for each push message and shows it 48 pixels in from the top-right corner
	 * of the window. Tapping it dismisses the popup and plays the channel or VOD the message
	 * names.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final GCMMessage msg = GCMMessage.parseBundle(intent.getExtras());

			ImcPopupView v = new ImcPopupView(context);
			mImcPopup = new PopupWindow(v);
			mImcPopup.setContentView(v);
			v.setMessage(msg);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImcPopup.dismiss();
					playItem(msg);
				}
			});

			View window = getWindow().getDecorView();
			mImcPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			mImcPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mImcPopup.showAtLocation(window, Gravity.TOP | Gravity.RIGHT, 48, 48);
		}
	};

	/**
	 * Order matters here. The task managers must exist before Player.getPlayer receives them, and
	 * the player must exist before setupActionBar reads its controls callback and before
	 * computeInfoMargin. The overlay feature must be requested before setContentView. Playback
	 * itself starts in onResume, not here.
	 */
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mTaskManagerVoid == null) {
			mTaskManagerVoid = new SafeAsyncTaskManager<Void>(getClass());
		}
		if (mTaskManagerString == null) {
			mTaskManagerString = new SafeAsyncTaskManager<String>(getClass());
		}

		// Makes the action bar float over the video instead of shrinking it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SENSOR_LANDSCAPE exists from API 9 on, so older devices fall back to fixed landscape.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

		Intent i = getIntent();
		i.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1);

		mPlayer = Player.getPlayer(PLAYER_MODE, this, mTaskManagerVoid, mTaskManagerString);

		// A replay stream extra wins over a catch-up stream extra. Both are stored the same way
		// and read back through getReplayStream in modes 3 and 4.
		if(i.getStringExtra("tr.ixvoza.app.playback.REPLAY_STREAM") != null){
			mPlayer.setReplayStream(i.getStringExtra("tr.ixvoza.app.playback.REPLAY_STREAM"));
		} else if(i.getStringExtra("tr.ixvoza.app.playback.CATCHUP_STREAM") != null)
			mPlayer.setReplayStream(i.getStringExtra("tr.ixvoza.app.playback.CATCHUP_STREAM"));

		// Callbacks the player uses to show or hide the action bar, ask for EPG data or the
		// channel list, close the activity, report the duration and refresh the favourite and
		// subtitle icons.
		mPlayer.setNavListener(new Player.NavListener() {

			@Override
			public void showNavigation(boolean show) {
				if(show)
					getSupportActionBar().show();
				else
					getSupportActionBar().hide();

			}

			@Override
			public boolean isNavigationShown() {
				return getSupportActionBar().isShowing();
			}

			@Override
			public void requestEpgUpdate(long stationId) {
				// The station id is stored even in replay mode, but replay data is looked up by
				// mProgramLodId.
				mStationId = stationId;
				if(mMode != 3)
					setPlayerData(mStationId);
				else
					setPlayerDataForReplay(mProgramLodId);
			}

			@Override
			public void closePlayer() {
				finish();
			}

			@Override
			public void durationAvailable(long duration) {
				mControls.setDuration(duration);
			}

			@Override
			public void getChannels() {
				getSupportLoaderManager().initLoader(CHANNEL_LOADER, null, FullScreenPlayer.this);
			}

			@Override
			public void setFav(boolean isFav) {
				// The menu items are null until onCreateOptionsMenu has run, so the icons are only
				// changed once they exist.
				if(null != mFavItem) {
					if(isFav) {
						mFavItem.setIcon(R.drawable.ic_action_favorite_on);
					} else {
						mFavItem.setIcon(R.drawable.ic_action_favorite_off);
					}
				}

				if(null != mBookmarkItem) {
					if(isFav) {
						mBookmarkItem.setIcon(R.drawable.ic_action_bookmark_on);
					} else {
						mBookmarkItem.setIcon(R.drawable.ic_action_bookmark_off);
					}
				}
			}

			@Override
			public void setSubs(boolean subs) {
				mSubsItem.setIcon(subs ? R.drawable.ic_action_subtitles_on : R.drawable.ic_action_subtitles_off);
			}
		});

		// Mode 5 hides the share item in onPrepareOptionsMenu.
		mMode = i.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1);
		if(mMode == 5) {
			mDisableShare = true;
		}

		setupActionBar();

		// The player fills a RelativeLayout and is centred in it.
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPlayer.setLayoutParams(params);
		rl.addView(mPlayer);

		computeInfoMargin();

		setContentView(rl);

        // Cancelling the network dialog through its button also closes the player.
        if(mNetworkDialogHelper == null)
            mNetworkDialogHelper = new NetworkDialogHelper(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
	}

	/**
	 * Called from every onResume, so the mode switch reruns after each pause and reads the
	 * launching intent's extras again. The menu is invalidated at the end so it matches the item
	 * now playing, even after an unknown mode.
	 */
	private void startPlayback() {
		mPlayer.setMode(mMode);

		Intent i = getIntent();
		switch(mMode) {
		case 0:
			// A missing channel extra gives -1, which is passed to the player as is.
			mStationId = getIntent().getLongExtra("tr.ixvoza.app.playback.CHANNEL_ID", -1);
			mProgramLodId = getIntent().getStringExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID");
			mPlayer.setChannelId(mStationId);
			mPlayer.playChannel(mStationId);
			break;

		case 1:
		case 2:
		case 5:
			Player.VodItem item = new Player.VodItem();
			item.id = i.getStringExtra("tr.ixvoza.app.playback.VOD_ID");
			mVodId = item.id;
			item.description = i.getStringExtra("tr.ixvoza.app.playback.vod.DESCRIPTION");
			item.url = i.getStringExtra(mMode == 2 ? "tr.ixvoza.app.playback.vod.EXTRA_TRAILER_URL" : "tr.ixvoza.app.playback.vod.EXTRA_URL");
			item.coverUrl = i.getStringExtra("tr.ixvoza.app.playback.vod.EXTRA_COVER");
			item.title = i.getStringExtra("tr.ixvoza.app.playback.vod.EXTRA_TITLE");
			item.available = i.getStringExtra("tr.ixvoza.app.playback.vod.EXTRA_AVAILABLE");
			item.actors = i.getStringExtra("tr.ixvoza.app.playback.vod.EXTRA_ACTORS");
			item.isFav = i.getBooleanExtra("tr.ixvoza.app.playback.vod.IS_FAV", false);
			item.duration = i.getLongExtra("tr.ixvoza.app.playback.vod.DURATION", 0);
			item.playlistId = i.getStringExtra("tr.ixvoza.app.playback.vod.PLAYLIST");
			item.subsLang = i.getStringExtra("tr.ixvoza.app.playback.vod.SUBTITLES");
			// A null URL counts as JSON-form and is not rejected. A URL whose text parses as a
			// JSON object has its DmField.id entry removed, is re-serialised and also counts as
			// JSON-form. A plain URL string throws JSONException, leaves isJsonUrl false, and must
			// then pass URLUtil.isValidUrl.
			boolean isJsonUrl = item.url==null;
			if (item.url != null) {
				try {
					JSONObject json = new JSONObject(item.url);
					json.remove(DmUrlManager.DmField.id.toString());
					item.url = json.toString();
					isJsonUrl = true;
				} catch (JSONException e) {
				}
			}
			// An invalid plain URL closes the activity without playing anything.
			if(!URLUtil.isValidUrl(item.url) && !isJsonUrl) {
				finish();
			} else {
				mPlayer.playVod(item, mMode==2);
			}
			break;

		case 3:
            mStationId = getIntent().getLongExtra("tr.ixvoza.app.playback.CHANNEL_ID", -1);
			mProgramLodId = getIntent().getStringExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID");
			mPlayer.setChannelId(mStationId);
			mPlayer.playReplay(mPlayer.getReplayStream());
			break;

		case 4:

			// Built only from intent extras. Missing numeric extras become -1, and missing strings
			// become null.
			Player.CatchupItem cItem = new Player.CatchupItem();
			cItem.id  = getIntent().getStringExtra("tr.ixvoza.app.playback.catchup.ID");
			cItem.airdate = getIntent().getLongExtra("tr.ixvoza.app.playback.catchup.AIRDATE", -1l);
			cItem.channelName = getIntent().getStringExtra("tr.ixvoza.app.playback.catchup.CHANNEL_NAME");
			cItem.duration = getIntent().getIntExtra("tr.ixvoza.app.playback.catchup.DURATION", -1);
			cItem.genres = getIntent().getStringExtra("tr.ixvoza.app.playback.catchup.GENRES");
			cItem.title = getIntent().getStringExtra("tr.ixvoza.app.playback.catchup.EXTRA_TITLE");
			cItem.isFav = getIntent().getBooleanExtra("nl.streamgroup.m7iptv.playback.catchup.FAVOURITE", false);


			mPlayer.setCatchupItem(cItem);
			mPlayer.playReplay(mPlayer.getReplayStream());
			break;

		default:
			Log.e(getClass().getSimpleName(), "Wrong mode set in intent: " + mMode);
			break;
		}

		invalidateOptionsMenu();
	}

	/**
	 * Uses a back icon as the home button, clears the title, and puts a PlayerControls view across
	 * the whole action bar, wired to the player's controls callback. This requires mPlayer to be
	 * set.
	 */
	private void setupActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowCustomEnabled(true);
		ab.setTitle(null);
		ab.setIcon(getResources().getDrawable(R.drawable.ic_action_back));

		mControls = new PlayerControls(this);
		mControls.setCallback(mPlayer.getControlsCallback());
		ab.setCustomView(mControls, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Caches the favourite, bookmark and subtitle items for the nav listener and
	 * onPrepareOptionsMenu. The share item's provider is cast to CustomShareActionProvider, so the
	 * menu resource must declare that provider.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_player, menu);
		mFavItem = menu.findItem(R.id.menu_fav);
		mBookmarkItem = menu.findItem(R.id.menu_bookmark);
		mSubsItem = menu.findItem(R.id.menu_subtitles);
		MenuItem item = menu.findItem(R.id.menu_share);
		mShareActionProvider = (CustomShareActionProvider) item.getActionProvider();
		mShareActionProvider.setShareMenuListener(this);

		// Adds program metadata, or the VOD title if no program is set, to the chosen share intent
		// and lets SharingHelper adjust it. It logs a share event with the target package and then
		// starts the intent itself.
		ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				if(mPlayer.getProgram() != null) {
					intent.putExtra("channelName", mPlayer.getProgram().channelName);
					intent.putExtra("title", mPlayer.getProgram().nowTitle);
					intent.putExtra("startTime", mPlayer.getProgram().nowStart);
					SharingHelper.modifyIntent(FullScreenPlayer.this, intent);
					StatisticsManager.getInstance(FullScreenPlayer.this).publishEvent(new ShareDictionary(
							intent.getComponent().getPackageName(), mPlayer.getProgram().channelName, mPlayer.getProgram().nowTitle));
				} else if(mPlayer.getVodItem() != null) {
					intent.putExtra("vodTitle", mPlayer.getVodItem().title);
					SharingHelper.modifyIntent(FullScreenPlayer.this, intent);
					StatisticsManager.getInstance(FullScreenPlayer.this)
							.publishEvent(new ShareDictionary(intent.getComponent().getPackageName(),
									mPlayer.getVodItem().title, ""));
				}
				startActivity(intent);
				return true;
			}
		};

		// A null history file name means share choices are not saved between sessions.
		mShareActionProvider.setShareHistoryFileName(null);
		mShareActionProvider.setOnShareTargetSelectedListener(listener);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem favItem = menu.findItem(R.id.menu_fav);

		// Sharing is hidden in mode 5, and subtitles are shown only while a VOD item is set.
		menu.findItem(R.id.menu_share).setVisible(!mDisableShare);
		mSubsItem.setVisible(false);

		if(mPlayer.getVodItem() != null) {
			if(mPlayer.getVodItem().isFav) {
				favItem.setIcon(R.drawable.ic_action_bookmark_on);
			} else {
				favItem.setIcon(R.drawable.ic_action_bookmark_off);
			}
			mSubsItem.setVisible(true);
		} else if(mPlayer.getProgram() != null) {
			if (mPlayer.getProgram().isFav) {
				favItem.setIcon(R.drawable.ic_action_favorite_on);
			} else {
				favItem.setIcon(R.drawable.ic_action_favorite_off);
			}
		}

		// These calls run after the icons chosen above, so any icon they set wins. The catch-up
		// item is handled only here.
		FavouriteManager.updateBookmarks(mPlayer.getCatchupItem(), favItem);
		FavouriteManager.updateBookmarks(mPlayer.getVodItem(), favItem);
		FavouriteManager.updateFavored(mPlayer.getProgram(), favItem);

		// Set the share intent
		if(mPlayer.getProgram() != null) {
			mShareActionProvider.setShareIntent(ProgramUtils.createShareProgramIntent(getApplicationContext(),
					mPlayer.getProgram().nowStart, mPlayer.getProgram().nowLocId, mPlayer.getProgram().channelId));
		} else if (mPlayer.getVodItem() != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			String send = SharingHelper.getShareStringForVod(mPlayer.getVodItem().id);

			shareIntent.putExtra(Intent.EXTRA_TEXT, send);
			shareIntent.putExtra("vodTitle", mPlayer.getVodItem().title);
			mShareActionProvider.setShareIntent(shareIntent);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Observers and receivers are registered before startPlayback, so updates caused by starting
	 * playback are seen. The flag passed as false means only changes to these exact URIs are
	 * delivered, not changes to URIs below them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI,
				false, mProgramsObserver);

		getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI,
				false, mOffersObserver);

		getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_CHANNELS_URI,
				false, mChannelsObserver);

		getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS,
				false, mVodDetailObserver);

		LocalBroadcastManager.getInstance(this).registerReceiver(mProgramBroadcastReceiver,
				new IntentFilter("tv.norvator.app.networking.loading"));

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("tv.norvator.app.GCM_MSG_RECEIVE"));
		MessageReceiver.setNotification(false); // Show popup instead

		// A system connectivity broadcast, so it uses the activity's receiver registration and not
		// the local broadcast manager.
		registerReceiver(mNetworkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		startPlayback();


		// Request 1 here is paired with request 2 in onPause.
		Intent intent = new Intent(this, DataChangeService.class);
		intent.putExtra("request", 1);
		this.startService(intent);
	}

	/**
	 * Undoes every registration made in onResume, stops the controls' UI updates and turns system
	 * notifications for push messages back on.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mPlayer.onPause();

		getContentResolver().unregisterContentObserver(mProgramsObserver);
		getContentResolver().unregisterContentObserver(mOffersObserver);
		getContentResolver().unregisterContentObserver(mChannelsObserver);
		getContentResolver().unregisterContentObserver(mVodDetailObserver);
		mControls.stopUiUpdates();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgramBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		unregisterReceiver(mNetworkReceiver);
		MessageReceiver.setNotification(true);

		Intent intent = new Intent(this, DataChangeService.class);
		intent.putExtra("request", 2);
		this.startService(intent);
	}

	/**
	 * Favourite toggling prefers the VOD item, then the program, then the catch-up item. Unknown
	 * item ids return false so the menu can handle them elsewhere.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_fav:
				if(mPlayer.getVodItem() != null) {
					Player.VodItem vod = mPlayer.getVodItem();
					FavouriteManager.negateFavVod(this,vod, item,vod.id,vod.title, true);
				} else if(mPlayer.getProgram() != null) {
					Player.Program p = mPlayer.getProgram();
					FavouriteManager.negateFavChannels(this, p, item, p.channelName);
				} else if(mPlayer.getCatchupItem() != null) {
					Player.CatchupItem cItem = mPlayer.getCatchupItem();
					FavouriteManager.negateFavCatchup(this, cItem, item, cItem.id);
				}
				break;

			case R.id.menu_play_pause:
				// The state is read before toggling. For example, if it was playing and
				// togglePause succeeds, the icon becomes "play". If it was paused, the icon
				// becomes "pause" and the controls restart their UI updates. If the toggle fails,
				// nothing changes.
				boolean playing = mPlayer.isPlaying();
				if (mPlayer.togglePause()) {
					if (playing)
						item.setIcon(R.drawable.ic_action_play);
					else {
						item.setIcon(R.drawable.ic_action_pause);
						mControls.restartUiUpdates();
					}
				}
				break;

			case R.id.menu_subtitles:
				// Flips the checked state and passes the new state on to the player.
				item.setChecked(!item.isChecked() ? true : false);
				mPlayer.toggleDownloadSubs(item.isChecked());
				break;

			case R.id.menu_volume:
				showVolume();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The action-bar height is passed along with the new orientation.
		mPlayer.onOrientationChange(newConfig.orientation, getSupportActionBar().getHeight());
	}

	/**
	 * The query takes the station id, the current time three times and "id" as selection
	 * arguments. The first row is the current program and the second, if there is one, is the
	 * next. The current row's end time becomes nextStart. A query error is printed and the partly
	 * filled program is still set, unless a download was forced. The menu is refreshed at the end.
	 */
	private void setPlayerData(long stationId) {
		long now = System.currentTimeMillis();
		Cursor c = getContentResolver().query(EpgDataAccess.CONTENT_PROGRAMS_NOW_NEXT_URI, null, null, new String[] { stationId + "", now + "", now + "", now + "", "id" }, null);

		Player.Program p = new Player.Program();
		boolean preventUpdate = false;

		try
		{
			if(c.moveToFirst()){
				mPreventUpdateEpg = false;
				p.nowLocId = c.getString(c.getColumnIndex("locId"));
				p.nowStart = c.getLong(c.getColumnIndex("startTime"));
				p.nowTitle = c.getString(c.getColumnIndex("title"));
				p.nextStart = c.getLong(c.getColumnIndex("endTime"));
				p.nowThumb = c.getString(c.getColumnIndex("cover"));
				p.channelName = c.getString(c.getColumnIndex("channelName"));
				p.channelNumber = c.getInt(c.getColumnIndex("channelNumber"));
				p.channelIconUrl     = c.getString(c.getColumnIndex("iconURL"));
				p.streamId = c.getString(c.getColumnIndex("channelIdForStreamUrl"));
				p.isFav = c.getInt(c.getColumnIndex("channelFavourite")) > 0;
				p.genre = c.getString(c.getColumnIndex("genre"));
				p.channelId = stationId;
				p.realChannelId = c.getLong(c.getColumnIndex("_id"));

				if(c.moveToNext()){
					p.nextEnd = c.getLong(c.getColumnIndex("endTime"));
					p.nextTitle = c.getString(c.getColumnIndex("title"));
				}
			} else {
				// With no rows and no download pending: a channel with flags 16 or 128 gets a
				// program holding only its name and isWebcamOrRadio. Any other channel, or a
				// missing channel row, forces a program download instead, and the player's program
				// is left as it was.
				if(!mPreventUpdateEpg) {
					Cursor cursorChannel = getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null, "stationId = ? ", new String[] { stationId + "" }, null);
					if(cursorChannel.moveToFirst()) {
						mPreventUpdateEpg = false;
						int flag = cursorChannel.getInt(cursorChannel.getColumnIndex("flags"));
						if(flag == 16 || flag == 128) {
							p.channelName = cursorChannel.getString(cursorChannel.getColumnIndex("channelName"));
							p.isWebcamOrRadio = true;
						} else {
							EpgProviderHelper.forceDownloadPrograms(this, new String[]{mStationId + ""});
							preventUpdate = true;
							mPreventUpdateEpg = true;
						}
					} else {
						EpgProviderHelper.forceDownloadPrograms(this, new String[]{mStationId + ""});
						preventUpdate = true;
						mPreventUpdateEpg = true;
					}
					cursorChannel.close();
				} else {
					Cursor cursorChannel = getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null, "stationId = ? ", new String[] { stationId + "" }, null);
					if(cursorChannel.moveToFirst()) {
						p.channelName = cursorChannel.getString(cursorChannel.getColumnIndex("channelName"));
						p.channelNumber = cursorChannel.getInt(cursorChannel.getColumnIndex("channelNumber"));
						p.isFav = cursorChannel.getInt(cursorChannel.getColumnIndex("channelFavourite")) > 0;
					}
					cursorChannel.close();
				}

			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			c.close();
		}

		if(!preventUpdate) {
			Log.i(getClass().getSimpleName(), "Program: " + p.toString());
			mPlayer.setProgram(p);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Looks up a single program by loc id and sets channelId to -1. An empty result forces one
	 * program download for mStationId, and mPreventUpdateEpg stops a second one until a row is
	 * found. Unlike setPlayerData, this method does not refresh the menu.
	 */
	private void setPlayerDataForReplay(String programLocId) {
		Cursor c = getContentResolver().query(EpgDataAccess.CONTENT_PROGRAM_CHANNEL_NAME_URI, null, null, new String[] {programLocId +""}, null);

		Player.Program p = new Player.Program();
		boolean preventUpdate = false;

		try
		{
			if(c.moveToFirst()){
				mPreventUpdateEpg = false;
				p.channelNumber = c.getInt(c.getColumnIndex("channelNumber"));
				p.nowLocId = c.getString(c.getColumnIndex("locId"));
				p.nowStart = c.getLong(c.getColumnIndex("startTime"));
				p.nowEnd = c.getLong(c.getColumnIndex("endTime"));
				p.nowTitle = c.getString(c.getColumnIndex("title"));
				p.channelName = c.getString(c.getColumnIndex("channelName"));
				p.channelIconUrl     = c.getString(c.getColumnIndex("iconURL"));
				p.genre = c.getString(c.getColumnIndex("genre"));
				p.isFav = c.getInt(c.getColumnIndex("channelFavourite")) > 0;
				p.channelId = -1;
				p.realChannelId = c.getLong(c.getColumnIndex("_id"));

			} else {
				if(!mPreventUpdateEpg) {
					EpgProviderHelper.forceDownloadPrograms(this, new String[]{mStationId + ""});
					preventUpdate = true;
					mPreventUpdateEpg = true;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			c.close();
		}


		if(!preventUpdate) {
			Log.i(getClass().getSimpleName(), "Program: " + p.toString());
			mPlayer.setProgram(p);
		}


	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads every channel row, with no projection, selection or sort order.
		return new CursorLoader(this, EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(getClass().getSimpleName(), String.format("Loaded %1$d channels", data.getCount()));
		// Makes the cursor observe channel changes before it is handed to the player.
		data.setNotificationUri(getContentResolver(), EpgDataAccess.CONTENT_CHANNELS_URI);
		mPlayer.setChannels(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the player's reference, because the loader closes the old cursor after a reset.
		mPlayer.setChannels(null);
	}

	/**
	 * Only EPG and VOD messages start playback; other message types are ignored.
	 */
	private void playItem(GCMMessage msg) {
		if(msg instanceof GCMMessage.EpgGcm)
			playChannel(((GCMMessage.EpgGcm)msg).getChannelName());
		else if(msg instanceof GCMMessage.VodGcm)
			playVod(((GCMMessage.VodGcm)msg).getId());
	}

	/**
	 * Matches the channel by name with LIKE, using the name as the pattern, and plays the first
	 * match's station through an in-app play intent. If nothing matches, nothing happens.
	 */
	private void playChannel(String chName) {
		Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");

		Cursor c = getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, new String[]{"stationId"}, "channelName LIKE ?", new String[]{chName}, null);
		if (c.moveToFirst()) {
			long stationId = c.getLong(c.getColumnIndex("stationId"));
			i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", stationId);
			IntentHelper.sendIntentInApplicationPackage(i, this);
		}
		c.close();
	}

	/**
	 * Returns true once the details row is found and the URL task is queued, even if fetching the
	 * URL later fails. A network or login error makes the task return null, which is only logged.
	 * With no details row the id is kept in mPendingVodId for a retry.
	 */
	private boolean playVod(final String id) {
		Cursor c = getContentResolver().query(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, "vodId = ?", new String[]{id}, null);
		boolean started = false;
		if (c.moveToFirst()) {
			final VodMovie m = new VodMovie();
			VodMovie.fill(this, id, c, m);
			c.close();

			invalidateOptionsMenu();

			mTaskManagerVoid.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, String>(getClass()) {

				@Override
				protected void onSafeProgressUpdate(Void... values) {

				}

				@Override
				protected void onSafePreExecute() {

				}

				@Override
				protected String doSafeInBackground(Void... params) {
					try {
						return new MovieUrlTransaction(FullScreenPlayer.this, id).execute();
					} catch (NetworkUnavailableException e) {
						e.printStackTrace();
					} catch (NotLoggedInException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onSafePostExecute(String result) {
					if (result != null) {
						m.setMovieUrl(result);
						VodUtils.playVodMovie(FullScreenPlayer.this, m, false);
					} else {
						Log.e("Player", "No URL found for movie ID " + id);
					}
				}
			}, new Void[0]);

			started = true;
		} else {
			c.close();
			mPendingVodId = id; // Retry after data loading broadcast received
		}
		return started;
	}

	/**
	 * The right and bottom margins are how much larger the full display is than the visible area.
	 * For example, a full size of 1920x1080 and a visible size of 1794x1080 give right 126 and
	 * bottom 0. Math.max keeps them at zero or more. getRealSize needs API 17 and getSize needs
	 * API 13, hence the fallbacks.
	 */
	@SuppressLint("NewApi")
	private void computeInfoMargin() {
		Display display = getWindowManager().getDefaultDisplay();
		Point fullSize = new Point();
		Point visibleSize = new Point();

		if(Build.VERSION.SDK_INT >= 17) {
			display.getRealSize(fullSize);
			display.getSize(visibleSize);
		}
		else {
			DisplayMetrics outMetrics = new DisplayMetrics ();
			display.getMetrics(outMetrics);
			fullSize.x = outMetrics.widthPixels;
			fullSize.y = outMetrics.heightPixels;
			if(Build.VERSION.SDK_INT >= 13)
				display.getSize(visibleSize);
			else {
				visibleSize.x = display.getWidth();
				visibleSize.y = display.getHeight();
			}
		}

		Log.d("Player", "Screen size: " + fullSize);
		Log.d("Player", "Window frame: " + visibleSize);

		int rightMargin = Math.max(0, fullSize.x - visibleSize.x);
		int bottomMargin = Math.max(0, fullSize.y - visibleSize.y);

		Log.d("Player", "Computed margins - right: " + rightMargin + ", bottom: " + bottomMargin);
		mPlayer.setInfoMargins(rightMargin, bottomMargin);
	}
	
	/**
	 * Sets the music volume to its current value with FLAG_SHOW_UI, which only brings up the
	 * system volume panel.
	 */
	private void showVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),  
		AudioManager.FLAG_SHOW_UI);
	}

	@Override
	public void onMenuVisibilityChanged(boolean isVisible) {
		// Cancels the player's pending hide of the navigation while the share menu is open.
		if (isVisible) {
			mPlayer.removeCallbacks(mPlayer.getHideNavRunnable());
		}
	}

    /**
     * Created with the activity, but only used after onResume registers it, and by then onCreate
     * has created mNetworkDialogHelper.
     */
    private NetworkReceiver mNetworkReceiver = new NetworkReceiver(new NetworkReceiver.NetworkStateCallback() {
        @Override
        public void onNetworkStateChanged(boolean isConnected) {
            mNetworkDialogHelper.showDialog(isConnected);
        }
    });

}
