/*
 * Static helpers for fetching VOD lists and starting background downloads. The four fetch methods
 * send a request to the rentals-and-downloads endpoint with the device id and one flag that picks
 * a list, or no flag for the whole account. The favourites fetch calls a separate endpoint. Each
 * fetch blocks on execute and returns the raw response, or null when the user is not logged in or
 * the network is unavailable. The start methods launch DataDownloaderService with a boolean extra
 * naming the job and return at once. isVodRented checks local rental rows against the current
 * time.
 */
package tv.norvator.app.vod;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

public class VodDataHelper {
    private static final String VOD_FAV_METHOD_NAME = "vodfavourites.aspx";
    private static final String GET_METHOD_NAME = "vodrentalsanddownloads.aspx";

    /**
     * Sends r=1 to select this list; both caught exceptions leave the result null, so callers must
     * handle null.
     */
    public static String getAvailalbeMovies(final Context ctx) {
        String response = null;
        final WebServiceRequest request = new WebServiceRequest(GET_METHOD_NAME, ctx);
        request.addParameter("a", "vft");
        request.addParameter("u", SystemHelper.getDeviceId(ctx));
        request.addParameter("type", "get");
        request.addParameter("r", "1");
        try {
            response = request.execute();
        } catch (final NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
        }

        return response;
    }

    /**
     * Same request as the available list but with d=1 in place of r=1.
     */
    public static String getDownloadedMovies(final Context ctx) {
        String response = null;
        final WebServiceRequest request = new WebServiceRequest(GET_METHOD_NAME, ctx);
        request.addParameter("a", "vft");
        request.addParameter("u", SystemHelper.getDeviceId(ctx));
        request.addParameter("type", "get");
        request.addParameter("d", "1");
        try {
            response = request.execute();
        } catch (final NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
        }

        return response;
    }

    /**
     * Same request with h=1 as the list flag.
     */
    public static String getHistoryMovies(final Context ctx) {
        String response = null;
        final WebServiceRequest request = new WebServiceRequest(GET_METHOD_NAME, ctx);
        request.addParameter("a", "vft");
        request.addParameter("u", SystemHelper.getDeviceId(ctx));
        request.addParameter("type", "get");
        request.addParameter("h", "1");
        try {
            response = request.execute();
        } catch (final NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
        }

        return response;
    }

    /**
     * Sends no list flag, and a null context skips the request and returns null.
     */
    public static String getVodAccountMovies(final Context ctx) {
        String response = null;
        if (ctx != null) {
            final WebServiceRequest request = new WebServiceRequest(GET_METHOD_NAME, ctx);
            request.addParameter("a", "vft");
            request.addParameter("u", SystemHelper.getDeviceId(ctx));
            request.addParameter("type", "get");
            try {
                response = request.execute();
            } catch (final NotLoggedInException e) {
                e.printStackTrace();
            } catch (NetworkUnavailableException e) {
            }
        }

        return response;
    }

    /**
     * Calls the favourites endpoint with m=-1 and o=1 and no device id; both failures are logged
     * and yield null.
     */
    public static String getVodFavMovies(final Context ctx) {
        String response = null;
        final WebServiceRequest request = new WebServiceRequest(VOD_FAV_METHOD_NAME, ctx);
        request.addParameter("m", "-1");
        request.addParameter("o", "1");

        try {
            response = request.execute();
        } catch (final NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Each start method sends one boolean extra that tells the service which job to run; no result
     * comes back through this class.
     */
    public static void startDownloadFeeds(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodFeeds", true);
        ctx.startService(i);
    }

    public static void startDownloadCategories(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodCategories", true);
        ctx.startService(i);
    }

    /**
     * The feed id travels in DATA, and isFeed goes with it as a separate extra.
     */
    public static void startDownloadMovies4Feed(final Context ctx, boolean isFeed, final String feedId) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVod4Feeds", true);
        i.putExtra("DATA", feedId);
        i.putExtra("isFeed", isFeed);
        ctx.startService(i);
    }

    public static void startDownloadFavList(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodFavouritesList", true);
        ctx.startService(i);

    }

    /**
     * The VOD id travels under its own key next to the job flag.
     */
    public static void startDownloadDetails(final Context ctx, final String vodId) {
        final Intent intent = new Intent(ctx, DataDownloaderService.class);
        intent.putExtra("getVodDetails", true);
        intent.putExtra("vodId", vodId);
        ctx.startService(intent);
    }

    public static void startDownloadFavMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodFavouritesMovies", true);
        ctx.startService(i);
    }

    public static void startDownloadAvailableMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodAvailableMovies", true);
        ctx.startService(i);
    }

    public static void startDownloadQueueMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodQueueMovies", true);
        ctx.startService(i);
    }

    public static void startDownloadHistoryMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodHistoryMovies", true);
        ctx.startService(i);
    }

    public static void startDownloadRecommendationsMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodRecomm", true);
        ctx.startService(i);
    }

    public static void startDownloadNewestMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodNewest", true);
        ctx.startService(i);
    }

    public static void startDownloadRentalMovies(final Context ctx) {
        final Intent i = new Intent(ctx, DataDownloaderService.class);
        i.putExtra("getVodRentalMovies", true);
        // DATA carries the owner value read from Utils at call time.
        i.putExtra("DATA", Utils.getVodOwner(ctx));
        ctx.startService(i);
    }

    public static void startDownloadOwners(final Context ctx) {
        final Intent intent = new Intent(ctx, DataDownloaderService.class);
        intent.putExtra("getVodOwners", true);
        ctx.startService(intent);
    }

    /**
     * Scans every rental row for one whose column 1 matches the id, ignoring case, and whose
     * column 6 expiry in milliseconds is still in the future. An expired match does not end the
     * scan, so a later valid row for the same id still returns true. Example: now 1000 with valid
     * 2000 returns true, and valid 900 moves on.
     */
    public static Boolean isVodRented(final Context ctx, String id) {
        final Cursor c = ctx.getContentResolver().query(VodContentProvider.CONTENT_VOD_RENTALS_URI, null, null, null, null);
        // An empty cursor skips the loop and returns false.
        if (c.getCount() > 0) {
            final Time time = new Time();
            /* current time */
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                if (c.getString(1).equalsIgnoreCase(id)) {
                    time.setToNow();
                    long now = time.toMillis(false);
                    // Column 6 (vodValid) must hold a decimal long; anything else makes parseLong throw
                    // before the cursor is closed.
                    long valid = Long.parseLong(c.getString(6));
                    if (now < valid) {
                        c.close();
                        return true;
                    }
                }
                c.moveToNext();
            }
        }
        c.close();

        return false;
    }
}
