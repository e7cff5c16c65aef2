/*
 * Shows one VOD movie's details and lets the user rent, watch, preview, rate, share and bookmark
 * it. A movie id from setVodID or saved state drives getMovieDetailsFromDB, which reads the
 * movie-details content provider in the background, fills the shared mMovie, and then refreshes
 * the views, thumbnail, share intent and favourite flag. Content observers and a local loading
 * broadcast are registered in onResume and removed in onPause; while they are registered, they
 * reload or re-download the data. Rent and watch go through the web service on background tasks.
 * Most of these tasks run through two SafeAsyncTaskManager instances that onDetach disposes.
 */
package tv.norvator.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.androidquery.AQuery;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.WebPageActivity;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.listeners.AQueryOnCompleteListener;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.PermissionManager;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.VodMovie;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.statistics.ShareDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.MovieUrlTransaction;
import tv.norvator.app.transactions.TrailerUrlTransaction;
import tv.norvator.app.views.ThemedAlertDialog;
import tv.norvator.app.vod.VodDataHelper;

/**
 * Subclasses must set mRootView to their inflated layout before this class's onCreateView runs,
 * because that method looks up every child view in it and returns it without inflating anything.
 */
public abstract class AbstractVodDetailsFragment extends SherlockFragment {

    /**
     * The one movie object that the load task fills in place and that every view, menu and action
     * handler reads, so its fields always reflect the most recent successful load.
     */
    protected VodMovie mMovie;

    protected TextView mTitle;
    private TextView mYear;
    private TextView mDuration;
    private TextView mGenre;
    private TextView mSubtitles;
    private ImageView mAge;
    private TextView mDescription;
    private TextView mPrice;
    private ImageView mThumbnail;
    private Button mBtnRent;
    private View mLoadingBar;

    private RatingBar mRating;

    /**
     * The id that the load query, rating lookup, favourite query and offer refresh use; it can
     * differ from mMovie.getId() until a load completes.
     */
    private String mVodID = null;

    /**
     * Created when the fragment is constructed; it is declared before the observer fields, so it
     * already exists when their initializers pass it to ContentObserver, and their onChange
     * callbacks run on its thread.
     */
    private final Handler mHandler = new Handler();

    private LoadingBroadcastReceiver mLoadingReceiver;

    private ShareActionProvider mShareActionProvider;
    /**
     * Built after each successful load, but handed to the share provider only when
     * onCreateOptionsMenu next runs.
     */
    private Intent mIntentToShare;
    private AQuery mAQ;

    /**
     * Never assigned in this class; subclasses provide it, and onCreateView depends on it.
     */
    protected View mRootView;

    /**
     * mToken and mBaseUrl are written by setUrl from the account web-service reply and read when
     * the subscription page URL is built.
     */
    private String mToken;

    private String mBaseUrl;

    private View mRatingOverlay;

    /**
     * There are two managers because SafeAsyncTaskManager is typed by the task result: Void tasks
     * do loading and the account redirect, and String tasks fetch trailer URLs.
     */
    protected SafeAsyncTaskManager<Void> mTaskManagerVoid;
    protected SafeAsyncTaskManager<String> mTaskManagerString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null checks create each manager only once for this instance, even if onCreate runs
        // again.
        if (mTaskManagerVoid == null) {
            mTaskManagerVoid = new SafeAsyncTaskManager<Void>(getClass());
        }
        if (mTaskManagerString == null) {
            mTaskManagerString = new SafeAsyncTaskManager<String>(getClass());
        }
    }

    @Override
    public void onDetach() {
        // make sure all queued and running async tasks are stopped
        mTaskManagerVoid.dispose(true);
        mTaskManagerString.dispose(true);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Starts with an empty movie so that handlers that run before the first load read an
        // unfilled object instead of null.
        mMovie = new VodMovie();

        mAQ = new AQuery(getSherlockActivity());


        // Every lookup below requires that mRootView already holds the layout; a missing id would
        // return null and fail later in updateView.
        mThumbnail = (ImageView) mRootView.findViewById(R.id.imageThumbnail);
        mTitle = (TextView) mRootView.findViewById(R.id.textVodTitle);


        mYear = (TextView) mRootView.findViewById(R.id.textYear);


        mDuration = (TextView) mRootView.findViewById(R.id.textDuration);


        mGenre = (TextView) mRootView.findViewById(R.id.textGenre);


        mSubtitles = (TextView) mRootView.findViewById(R.id.textSubtitles);
        mAge = (ImageView) mRootView.findViewById(R.id.vodParentalAdvisory);
        mDescription = (TextView) mRootView.findViewById(R.id.textDescription);


        mPrice = (TextView) mRootView.findViewById(R.id.textPrice);
        mBtnRent = (Button) mRootView.findViewById(R.id.btnRent);
        mLoadingBar = mRootView.findViewById(R.id.progressBar);

        mRating = (RatingBar) mRootView.findViewById(R.id.movie_rating);
        mRatingOverlay = mRootView.findViewById(R.id.rating_overlay);

        // The rating overlay opens the rating dialog; openRatings shows nothing unless the RateVod
        // permission is granted.
        mRatingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRatings(v);
            }
        });

        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        mBtnRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnRentClicked();
            }
        });
        // Only created here; registration happens in onResume so that loading events reach the
        // views only while the fragment is resumed.
        mLoadingReceiver = new LoadingBroadcastReceiver();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore state if it is saved
        if (savedInstanceState != null) {
            // A saved id takes priority over any id set earlier through setVodID, because the
            // saved one describes the movie that was shown before recreation.
            String vodId = savedInstanceState.getString("vodId");
            if (vodId != null) {
                mVodID = vodId;
                getMovieDetailsFromDB(mVodID);
            }
        } else { // otherwise try to load the already set vod
            // Covers setVodID being called before the fragment had an activity, when it could only
            // store the id.
            if (mVodID != null) {
                getMovieDetailsFromDB(mVodID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Details and favourites observers also react to descendant URIs (true), while the offers
        // observer watches only its exact URI (false).
        getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, true, mVodDataObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, true, mVodFavObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI, false, mOffersObserver);

        IntentFilter orientationFilter = new IntentFilter();
        orientationFilter.addAction("tv.norvator.app.networking");

        IntentFilter loadingFilter = new IntentFilter();
        loadingFilter.addAction("tv.norvator.app.networking.loading");

        // Only the loading filter is registered; the receiver turns the progress bar and the rent
        // button on or off.
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mLoadingReceiver, loadingFilter);

        // Refreshes the favourites list on each resume; when the favourites data changes,
        // mVodFavObserver runs updateFav.
        VodDataHelper.startDownloadFavList(getSherlockActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters everything that onResume registered, so that no observer or receiver touches
        // views while the fragment is paused.
        getSherlockActivity().getContentResolver().unregisterContentObserver(mVodDataObserver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFavObserver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(mOffersObserver);
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mLoadingReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id of the loaded movie, not mVodID; onActivityCreated reloads from this value.
        outState.putString("vodId", mMovie.getId());
    }

    /**
     * Create the options menu with the share action
     */
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
                                    com.actionbarsherlock.view.MenuInflater inflater) {
        inflater.inflate(R.menu.menu_vod_details, menu);

        com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.menu_share);
        // The share provider is kept so that a share intent built before the menu existed can be
        // attached below.
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        ShareActionProvider.OnShareTargetSelectedListener onShareTargetSelectedListener = new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
                // The listener starts the activity itself after letting SharingHelper adjust the
                // intent, then logs a share event with the target package and the movie title;
                // returning true reports that the selection was handled.
                SharingHelper.modifyIntent(getSherlockActivity(), intent);
                getSherlockActivity().startActivity(intent);
                StatisticsManager.getInstance(getActivity()).publishEvent(new ShareDictionary(intent.getComponent().getPackageName(), mMovie.getTitle(), ""));
                return true;
            }
        };

        // A null history file name means that no share history is stored.
        mShareActionProvider.setShareHistoryFileName(null);
        mShareActionProvider.setOnShareTargetSelectedListener(onShareTargetSelectedListener);

        // The intent exists only after a movie has loaded; otherwise the provider has no intent
        // until the menu is created again.
        if (mIntentToShare != null) {
            mShareActionProvider.setShareIntent(mIntentToShare);
        }
    }

    /**
     * Creates the Intent to share current vod
     *
     * @return the share intent
     */
    private Intent createShareVODIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text comes from SharingHelper for the movie id, and the title travels as a
        // separate "vodTitle" extra that SharingHelper.modifyIntent can use.
        String send = SharingHelper.getShareStringForVod(mMovie.getId());
        shareIntent.putExtra("vodTitle", mMovie.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, send);
        return shareIntent;
    }

    @Override
    public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The favourite icon is only switched to "on" here; otherwise the icon from the inflated
        // menu stays.
        if (mMovie != null && mMovie.isFav()) {
            menu.findItem(R.id.menu_fav).setIcon(R.drawable.ic_action_bookmark_on);
        }

        // Without a trailer, the item stays visible but is dimmed (alpha 100 of 255) and disabled.
        if (mMovie != null && mMovie.gotTrailer()) {
            menu.findItem(R.id.menu_watch_trailer).getIcon().setAlpha(255);
            menu.findItem(R.id.menu_watch_trailer).setEnabled(true);
        } else {
            menu.findItem(R.id.menu_watch_trailer).getIcon().setAlpha(100);
            menu.findItem(R.id.menu_watch_trailer).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_fav:
                // Requests the opposite of the current favourite state; the icon does not change
                // here but follows updateFav once the favourites observer fires.
                FavouriteManager.updateFavVod(getSherlockActivity(), !mMovie.isFav(), mMovie.getId(), mMovie.getTitle(), true);
                break;
            case R.id.menu_watch:
                onBtnRentClicked();
                break;
            case R.id.menu_watch_trailer:
                onBtnTrailerClicker();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setVodID(String id) {
        mVodID = id;

        // Before attachment there is no content resolver to query, so the id is only stored and
        // onActivityCreated loads it.
        if (getSherlockActivity() != null) {
            getMovieDetailsFromDB(id);
        }

        // Clears the previous movie's image so that it does not stay visible while the new details
        // load.
        if (mThumbnail != null) {
            mThumbnail.setImageDrawable(null);
        }
    }

    private void getMovieDetailsFromDB(final String id) {

        mTaskManagerVoid.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {
            @Override
            protected void onSafePreExecute() {
                // Runs on the UI thread before the query starts, so the rating request runs in
                // parallel with the database read.
                getRating();
            }

            @Override
            protected Void doSafeInBackground(Void... aVoid) {

                // The query filters on the mVodID field; with zero or several matching rows,
                // mMovie is left unchanged and the views are simply redrawn.
                Cursor c = getSherlockActivity().getContentResolver().query(
                        VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, "vodId = ?",
                        new String[]{"" + mVodID}, null);
                if (c.getCount() == 1) {
                    c.moveToFirst();
                    DatabaseUtils.dumpCursor(c);
                    VodMovie.fill(getSherlockActivity(), mVodID, c, mMovie);
                }
                c.close();

                return null;
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {

            }

            @Override
            protected void onSafePostExecute(Void aVoid) {
                if (mMovie != null) {
                    updateView();
                    // An empty or null icon URL keeps the current image; otherwise AQuery loads it
                    // with memory and file caching, a target width of 120 and a placeholder image
                    // as fallback.
                    if (mMovie.getIconUrl() != null
                            && mMovie.getIconUrl().length() > 0) {
                        mAQ.id(mThumbnail)
                                .image(mMovie.getIconUrl(), true, true,
                                        120, R.drawable.default_multimedia_img60x80, null,
                                        -1);
                    }

                    // Rebuilt after every load so that sharing refers to the movie now shown.
                    mIntentToShare = createShareVODIntent();

                    // updateFav queries the favourites provider on the UI thread and then
                    // invalidates the options menu.
                    updateFav();
                }
            }
        });
    }

    /**
     * Update the views of this fragment with the data of the current movie
     */
    protected void updateView() {
        Resources res = getResources();
        // String concatenation turns the numeric year into text for display.
        mYear.setText("" + mMovie.getYear());

        mDuration.setText(String.format(res
                        .getString(R.string.vod_details_minutes), mMovie.getDuration()
        ));

        mGenre.setText(mMovie.getGenre());
        // Defaults to the "no subtitles" text; VodUtils picks the best language only when the
        // movie has a subtitles value.
        String subtitles = res.getString(R.string.vod_details_subtitles_no);
        if (mMovie.getSubtitles() != null) {
            subtitles = VodUtils.getBestSubtitles(getActivity(), mMovie);
        }
        mSubtitles.setText(String.format(res
                .getString(R.string.vod_details_subtitles), subtitles));

        mAge.setImageResource(getPAImage(mMovie.getMinYear()));
        mDescription.setText(mMovie.getDescription());

        // The price is kept in hundredths, so 1250 becomes "12.50" (using the default locale's
        // decimal separator); a price of 0 hides the price view entirely.
        String price = String.format("%.2f", (float) mMovie.getPrice() / 100);
        if (mMovie.getPrice() == 0) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(String.format(res
                    .getString(R.string.vod_details_price), price));

        }
    }

    /**
     * Maps a minimum age to the highest matching rating badge: for example, 14 gives pa_12, 18 or
     * more gives pa_18, and anything under 10 gives pa_al.
     */
    private int getPAImage(int movie) {
        int id = 0;
        if (movie >= 18) {
            id = R.drawable.pa_18;
        } else if (movie >= 16) {
            id = R.drawable.pa_16;
        } else if (movie >= 12) {
            id = R.drawable.pa_12;
        } else if (movie >= 10) {
            id = R.drawable.pa_10;
        } else {
            id = R.drawable.pa_al;
        }
        return id;

    }

    public void onBtnRentClicked() {

        // A movie the user cannot watch yet leads to the subscription flow; one they can watch
        // leads to URL fetch and playback.
        if (!mMovie.canWatch()) {
            rentMovie();
        } else {
            watchMovie();
        }
    }

    /**
     * Go to the account for buying the selected movie. Depending on the device (tablet o smart phone)
     * it will launch a different Intent
     */
    private void rentMovie() {
        VodUtils.showInAppSubscribtionDialog(getSherlockActivity(), mMovie, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent;
                // The subscription page opens in the tablet or smartphone WebPageActivity
                // depending on the device; both receive the URL through the "webPageUrl" extra.
                if (SystemHelper.isTablet(getSherlockActivity())) {
                    intent = new Intent(getActivity(), WebPageActivity.class);
                } else {
                    intent = new Intent(getActivity(), tv.norvator.app.activities.smartphone.WebPageActivity.class);
                }
                redirectToMyAccountPage(getSherlockActivity(), intent);
                dialogInterface.dismiss();
            }
        });
    }

    private void redirectToMyAccountPage(final Context ctx, final Intent intent) {
        mTaskManagerVoid.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {
            // Set only by the two caught exceptions; a reply that cannot be parsed leaves it
            // false.
            private boolean mFailed;

            @Override
            protected void onSafePreExecute() {
            }

            @Override
            protected Void doSafeInBackground(Void... param) {
                // Asks capi.aspx for an integration token for this device; setUrl parses the reply
                // into mToken and mBaseUrl.
                WebServiceRequest serviceRequest = new WebServiceRequest("capi.aspx", ctx);
                serviceRequest.addParameter("z", "lcmintegrationtoken");
                serviceRequest.addParameter("u", SystemHelper.getDeviceId(ctx));
                serviceRequest.addParameter("a", "vft");

                try {
                    String response = serviceRequest.execute();
                    setUrl(response);
                } catch (NotLoggedInException e) {
                    mFailed = true;
                    e.printStackTrace();
                } catch (NetworkUnavailableException e) {
                    mFailed = true;
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {

            }

            @Override
            protected void onSafePostExecute(Void aVoid) {
                if (mFailed)
                    return;
                // Built from mBaseUrl and mToken, whatever values they hold at this point; a failed
                // request opens no page.
                String url = mBaseUrl + "Subscription/Index?token=" + mToken;
                intent.putExtra("webPageUrl", url);
                ctx.startActivity(intent);
            }
        });

    }


    /**
     * Expects a JSON object with "token" and "lcmBaseUrl"; if either is missing, parsing stops and
     * the fields not yet written keep their old values. With base B and token T, the page becomes
     * BSubscription/Index?token=T, so the base must end with its own separator.
     */
    protected void setUrl(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
            mToken = json.getString("token");
            mBaseUrl = json.getString("lcmBaseUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the movie URL and asks the user to confirm playback
     */
    private void watchMovie() {
        // A plain AsyncTask, outside the task managers, so onDetach does not stop it;
        // onPostExecute checks for an activity before showing the dialog.
        new AsyncTask<String, Void, String>() {

            private ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                // The progress dialog blocks the screen until the URL request returns or fails.
                progress = ProgressDialog.show(getSherlockActivity(), null, getString(R.string.loading));
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    MovieUrlTransaction muc = new MovieUrlTransaction(getSherlockActivity(), params[0]);
                    return muc.execute();

                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String url) {
                progress.dismiss();
                // A null URL, from either caught exception, closes the progress dialog and shows
                // nothing else.
                if (url != null && getSherlockActivity() != null) {
                    mMovie.setMovieUrl(url);
                    showVodWatchDialog(mMovie, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VodUtils.playVodMovie(getSherlockActivity(), mMovie, false);
                            dialog.dismiss();
                        }
                    });
                }
            }
        }.execute(mMovie.getId());
    }

    public void onBtnTrailerClicker() {

        // The movie id is passed as the task parameter; the trailer URL replaces mMovie's movie
        // URL, and the true flag in playVodMovie marks it as a trailer.
        mTaskManagerString.execute(new SafeAsyncTaskManager.SafeAsyncTask<String, Void, String>(getClass()) {

            private ProgressDialog progress;

            @Override
            protected void onSafePreExecute() {
                progress = ProgressDialog.show(getSherlockActivity(), null, getString(R.string.loading));
            }

            @Override
            protected String doSafeInBackground(String... params) {
                try {
                    TrailerUrlTransaction muc = new TrailerUrlTransaction(getSherlockActivity(), params[0]);
                    return muc.execute();

                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {

            }

            @Override
            protected void onSafePostExecute(String url) {
                progress.dismiss();
                if (url != null && getSherlockActivity() != null) {
                    mMovie.setMovieUrl(url);
                    // Trailers play right away, without the confirmation dialog that full movies
                    // get.
                    VodUtils.playVodMovie(getSherlockActivity(), mMovie, true);
                }
            }
        }, mMovie.getId());
    }

    /**
     * Shows the play vod dialog
     *
     * @param movie owner of the dialog
     */
    protected void showVodWatchDialog(
            final VodMovie movie,
            DialogInterface.OnClickListener onclickListener
    ) {

        // The positive button runs the caller's listener; Cancel, or a touch outside the dialog,
        // closes it and does nothing else.
        AlertDialog vodDialog = new AlertDialog.Builder(
                getSherlockActivity())
                .setPositiveButton(R.string.watch,
                        onclickListener
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        })
                .setMessage(
                        getString(R.string.vod_movie_confirmation,
                                movie.getTitle()))
                .create();
        vodDialog.setCanceledOnTouchOutside(true);
        vodDialog.show();
    }

    /**
     * Update the favourite state of the current vod and refresh the menu
     */
    private void updateFav() {
        // A favourite is detected by exactly one row for mVodID; zero or several rows count as not
        // a favourite.
        Cursor cur = getSherlockActivity().getContentResolver().query(
                VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI,
                null,
                "vodId = ?",
                new String[]{"" + mVodID}, null
        );

        if (cur.getCount() == 1) {
            mMovie.setIsFav(true);
        } else {
            mMovie.setIsFav(false);
        }

        cur.close();
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new favourite flag.
        getSherlockActivity().invalidateOptionsMenu();
    }

    /**
     * Broadcast receive to manage received loading messages
     */
    private class LoadingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "loadingMode" extra counts as "not loading" and enables the
            // rent button again.
            boolean isLoading = intent.getBooleanExtra("loadingMode", false);
            if (isLoading) {
                mLoadingBar.setVisibility(View.VISIBLE);
                mBtnRent.setEnabled(false);
            } else {
                mLoadingBar.setVisibility(View.GONE);
                mBtnRent.setEnabled(true);

            }
        }

    }


    /**
     * Any change under the details URI reloads the current movie from the database.
     */
    private final ContentObserver mVodDataObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getMovieDetailsFromDB(mVodID);
        }
    };
    private final ContentObserver mVodFavObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateFav();
        }
    };
    /**
     * An offer change does not read the database; it starts a fresh details download for mVodID
     * instead.
     */
    private ContentObserver mOffersObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            VodDataHelper.startDownloadDetails(getActivity(), mVodID);
        }
    };

    public void openRatings(View v) {
        // Without the RateVod permission, the click has no effect.
        if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.RateVod)) {
            View content = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_rating, null);
            final RatingBar ratings = (RatingBar) content.findViewById(R.id.movie_rating);
            // The dialog starts at the rating already shown, and only OK copies the new value back
            // through setRatings.
            ratings.setRating(mRating.getRating());//Set current rating
            ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
            dialog.setView(content);
            dialog.setTitle(R.string.rating);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    setRatings(ratings.getRating());
                    dialogInterface.dismiss();
                }
            });

            dialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            dialog.show();


        }
    }

    /**
     * Set movie rating and send it to the server
     *
     * @param rating current rating
     */
    protected void setRatings(float rating) {
        mRating.setRating(rating);
        // The bar uses a 0–5 scale and the server 0–10, so 3.5 stars are sent as 7; the int cast
        // drops any fraction left after doubling.
        VodUtils.rateMovie(getActivity(), mMovie.getId(), (int) (2 * rating));
    }

    /**
     * Get Movie actual rating
     */
    private void getRating() {
        VodUtils.getRating(getActivity(), mVodID, new AQueryOnCompleteListener<Integer>() {
            @Override
            public void onCompleted(List<Integer> data) {
                // Reverses the doubling from setRatings: a server value of 7 is shown as 3.5
                // stars; only the first list element is read.
                mRating.setRating((float) data.get(0) / 2);
            }
        });
    }

}
