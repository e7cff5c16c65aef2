/*
 * Routes the app's start activity to the screen its launch intent asks for, choosing tablet or
 * phone screens through UIHelper.isTablet. The constructor reads either an app-link data string (a
 * tab name plus an optional channel station or content id) or notification extras (channel name
 * and program start time) into fields. openView later stores the activity and dispatches on the
 * tab. Live, guide, recordings and default tabs start their screen at once, while on-demand tabs
 * with a content id first look up the content's owner asynchronously, and the shared listener then
 * opens the movie or catch-up screen.
 */
package app.norvator.tv.online.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.norvator.tv.online.activities.smartphone.ChannelsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.activities.tablet.HomeActivity;
import app.norvator.tv.online.activities.tablet.RecordingsActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.smartphone.VodOwnersActivity;
import app.norvator.tv.online.vod.activities.tablet.CatchupLandingPageActivity;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import java.util.List;

public class OpenStartViewUtil {
    private Activity mActivity;
    private String mTabName;
    private Long mLangStationId;
    private String mMovieId;
    private String mOwnerId;
    private String mChannelName;
    private long mStartTime = 0;

    /**
     * Serves two asynchronous steps in turn: the owner lookup started by the download methods
     * lands in the Object overload, which stores the owner id and requests the full owner list
     * with this same listener, and that list lands in the List overload. Both steps rely on
     * mActivity having been set by openView.
     */
    AQueryOnCompleteListener<Owner> listener = new AQueryOnCompleteListener<Owner>() {
        @Override
        public void onCompleted(Object results) {
            // The owner lookup's result is cast to String here, not read as an Owner, and is kept
            // for matching in the list step and for the extras of the next screen.
            mOwnerId = (String) results;
            if (mActivity != null) {
                VodAqDataAccess.getOwners(mActivity, listener);
            }
        }

        @Override
        public void onCompleted(List<Owner> results) {
            // Picks the owner whose id equals the stored one, and its lowest flag bit chooses the
            // screen: flag 3 (3 & 1 = 1) opens the movie screen and flag 2 (2 & 1 = 0) opens
            // catch-up, with the full flag passed on either way.
            for (Owner owner : results) {
                if (owner.getId().equals(mOwnerId)) {
                    if ((owner.getFlag() & 0x01) != 0)
                        goToMovie(owner.getFlag());
                    else
                        goToCatchup(owner.getFlag());
                    return;
                }
            }
            // With no matching owner, falls back to the movie screen with flag 0, even when the
            // link asked for tv-on-demand.
            goToMovie(0L);
        }
    };

    /**
     * Only parses and starts nothing. An app link wins over notification extras; with neither, all
     * fields stay unset and openView opens the default channel screen.
     */
    public OpenStartViewUtil(Intent intent) {
        String data = intent.getDataString();
        Bundle extra = intent.getExtras();
        // if app was opened like app-link
        if (data != null && data.contains("#!open-on-mobile/")) {
            // Takes the text after the first marker and splits it on "/", so
            // "#!open-on-mobile/live/channel/42" gives ["live", "channel", "42"]. If the marker
            // ends the string, the only element is "" and openView takes its default branch;
            // trailing empty segments are dropped, so "tv-guide/" yields one element.
            String[] params = data.split("#!open-on-mobile/", -1)[1].split("/");
            mTabName = params[0];
            // A key and its value need three segments; with fewer only the tab is set, and keys
            // other than "channel" or "id" are ignored.
            if (params.length > 2) {
                if (params[1].equals("channel")) {
                    // Long.parseLong throws NumberFormatException on a non-numeric value; no
                    // station is preselected then.
                    try {
                        mLangStationId = Long.parseLong(params[2]);
                    } catch (NumberFormatException e) {
                        mLangStationId = null;
                    }
                } else if (params[1].equals("id")) {
                    mMovieId = params[2];
                }
            }
        } else if (extra != null && extra.containsKey("notification") && extra.getBoolean("notification")) {
            mChannelName = extra.getString("channelName");
            // A missing start time reads as 0, which goToChannel treats as no start time.
            mStartTime = extra.getLong("programStartTime");
        }
    }

    public void openView(Activity activity) {
        mActivity = activity;

        // if app was opened like app-link
        if (mTabName != null) {
            switch (mTabName) {
                case "tv-guide": {
                    goToTvGuide();
                    break;
                }
                case "recordings": {
                    goToNpvr();
                    break;
                }
                // Returns before finishing the activity because the owner lookup may complete
                // later; goToMovie and goToCatchup finish it once they start the next screen.
                case "video-on-demand": {
                    downloadVodOwnerDataAndGo();
                    return;
                }
                case "tv-on-demand": {
                    downloadCatchupOwnerDataAndGo();
                    return;
                }
                case "live": {
                    goToChannel(mLangStationId);
                    break;
                }
                // Unknown tab names, including the empty one, open the default channel screen.
                default: {
                    goToChannel();
                }
            }
        } else {
            goToChannel();
        }
        // Finishes the start activity after each synchronous branch has started its screen.
        activity.finish();
    }

    /**
     * Without a notification channel, opens the home screen (tablet) or watch screen (phone) with
     * FLAG_ACTIVITY_CLEAR_TOP; with one, opens the guide (tablet) or program details (phone) for
     * that channel, adding startTime only when it is nonzero.
     */
    private void goToChannel() {
        Intent intent;
        if (UIHelper.isTablet(mActivity)) {
            if (mChannelName == null) {
                intent = new Intent(mActivity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(mActivity, TvGuideActivity.class);
                intent.putExtra("channelName", mChannelName);
                if (mStartTime != 0) {
                    intent.putExtra("startTime", mStartTime);
                }
            }
        } else {
            if (mChannelName == null) {
                intent = new Intent(mActivity, WatchTvActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(mActivity, ProgramDetailsActivity.class);
                intent.putExtra("channelName", mChannelName);
                if (mStartTime != 0) {
                    intent.putExtra("startTime", mStartTime);
                }
            }
        }
        mActivity.startActivity(intent);
    }

    /**
     * The tablet and phone watch screens are separate classes sharing a name. A null station id,
     * from a missing or non-numeric link value, opens the screen with no station extra.
     */
    private void goToChannel(Long langStationId) {
        Intent intent;
        if (UIHelper.isTablet(mActivity)) {
            intent = new Intent(mActivity, app.norvator.tv.online.activities.tablet.WatchTvActivity.class);
            if (langStationId != null)
                intent.putExtra("langStationId", langStationId);
        } else {
            intent = new Intent(mActivity, WatchTvActivity.class);
            if (langStationId != null)
                intent.putExtra("langStationId", langStationId);
        }
        mActivity.startActivity(intent);
    }

    /**
     * Does nothing while mActivity is null. With a content id the tablet landing page or phone
     * details screen gets the id, owner id and flag; without one, the landing page or owner list
     * opens for content type 1. Finishes the activity itself, since openView returned before doing
     * so.
     */
    private void goToMovie(long OwnerFlag) {
        if (mActivity != null) {
            if (UIHelper.isTablet(mActivity)) {
                Intent intent = new Intent(mActivity, VodLandingPageActivity.class);
                intent.putExtra("contentType", 1L);
                if (mMovieId != null) {
                    intent.putExtra("vodId", mMovieId);
                    intent.putExtra("ownerId", mOwnerId);
                    intent.putExtra("ownerFlag", OwnerFlag);
                }
                mActivity.startActivity(intent);
            } else {
                Intent vodIntent;
                if (mMovieId != null) {
                    vodIntent = new Intent(mActivity, VodDetailsActivity2.class);
                    vodIntent.putExtra(VodDetailsActivity2.OWNER_FLAG, OwnerFlag);
                    vodIntent.putExtra(VodDetailsActivity2.VOD_ID, mMovieId);
                    vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, mOwnerId);
                } else {
                    vodIntent = new Intent(mActivity, VodOwnersActivity.class);
                    vodIntent.putExtra("contentType", 1L);
                }
                mActivity.startActivity(vodIntent);
            }
            mActivity.finish();
        }
    }

    /**
     * Mirrors goToMovie for content type 2, using the catch-up landing page on tablets.
     */
    private void goToCatchup(long OwnerFlag) {
        if (mActivity != null) {
            if (UIHelper.isTablet(mActivity)) {
                Intent intent = new Intent(mActivity, CatchupLandingPageActivity.class);
                intent.putExtra("contentType", 2L);
                if (mMovieId != null) {
                    intent.putExtra("vodId", mMovieId);
                    intent.putExtra("ownerId", mOwnerId);
                    intent.putExtra("ownerFlag", OwnerFlag);
                }
                mActivity.startActivity(intent);
            } else {
                Intent vodIntent;
                if (mMovieId != null) {
                    vodIntent = new Intent(mActivity, VodDetailsActivity2.class);
                    vodIntent.putExtra(VodDetailsActivity2.OWNER_FLAG, OwnerFlag);
                    vodIntent.putExtra(VodDetailsActivity2.VOD_ID, mMovieId);
                    vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, mOwnerId);
                    vodIntent.putExtra(VodDetailsActivity2.OWNER_FLAG, OwnerFlag);
                } else {
                    vodIntent = new Intent(mActivity, VodOwnersActivity.class);
                    vodIntent.putExtra("contentType", 2L);
                }
                mActivity.startActivity(vodIntent);
            }
            mActivity.finish();
        }
    }

    private void goToTvGuide() {
        if (UIHelper.isTablet(mActivity)) {
            Intent intent = new Intent(mActivity, TvGuideActivity.class);
            mActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, ChannelsActivity.class);
            mActivity.startActivity(intent);
        }
    }

    private void goToNpvr() {
        if (UIHelper.isTablet(mActivity)) {
            Intent intent = new Intent(mActivity, RecordingsActivity.class);
            mActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, app.norvator.tv.online.activities.smartphone.RecordingsActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * With no content id there is no owner to look up, so the general movie screen opens at once
     * with flag 0.
     */
    private void downloadVodOwnerDataAndGo() {
        if (mMovieId != null) {
            VodAqDataAccess.getMovieOwnerName(mActivity, mMovieId, listener);
        } else {
            goToMovie(0);
        }
    }

    /**
     * As for VOD: without a content id the general catch-up screen opens at once with flag 0.
     */
    private void downloadCatchupOwnerDataAndGo() {
        if (mMovieId != null) {
            VodAqDataAccess.getMovieOwnerName(mActivity, mMovieId, listener);
        } else {
            goToCatchup(0);
        }
    }
}
