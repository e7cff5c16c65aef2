/*
 * Drives video-on-demand actions from the UI. Rent and trailer taps go through
 * onBtnRentOrTrailerClicked, which checks the watch permission (trailers skip it), shows a
 * progress dialog and asks MovieUrlTransaction for a stream url. The asynchronous callback then
 * does one of three things: shows a refusal dialog, plays a trailer at once, or asks the user to
 * confirm before playing the movie. Playback itself is a broadcast to PlayerReceiver that carries
 * the movie's metadata as extras. Errors from the url request are read as JSON to choose a
 * not-rented or no-casting dialog, falling back to a toast; the rest are separate helpers for
 * poster urls, price text and an upgrade prompt.
 */
package app.norvator.tv.online.vod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.norvator.tv.online.FlavorConstants;
import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Currency;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.Product;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.transactions.AllProductsTransaction;
import app.norvator.tv.online.ds.transactions.MovieUrlTransaction;
import app.norvator.tv.online.listeners.ProductAQueryListener;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constant strings, so each call works from its arguments and the
 * callbacks it registers.
 */
public final class VodUtils
{

    /**
     * Server error text compared with the JSON "error" field in onError to show the cannot-cast
     * dialog; it is public, so code outside this class can compare against the same text.
     */
    public static final String MIRRORING_NOT_ALLOWED = "mirroring not allowed";
    /**
     * Matched exactly against the JSON "error" field, and as a substring when the error body is
     * not JSON.
     */
    private static final String RENT_ERROR = "not rented: no auth r";

    /**
     * Plays trailer
     */
    private static void playTrailer(final Context context, VODMovie selectedMovie, MediaUrl trailerUrl, boolean isMirrored)
    {

        // The action string and the extra keys below form the contract with the player receiver,
        // so any key renamed here must be renamed where the receiver reads it.
        Intent intent = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
        // The receiver is set so the broadcast reaches only this part's player receiver.
        intent.setClass(context, app.norvator.tv.online.receivers.PlayerReceiver.class);
        intent.putExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", 2);
        intent.putExtra("tr.ixvoza.app.playback.VOD_ID", selectedMovie.getId());
        intent.putExtra("tr.ixvoza.app.playback.IS_MIRROR", isMirrored);
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_COVER", selectedMovie.getPoster());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_AVAILABLE", selectedMovie.getAvailableTill());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_TITLE", selectedMovie.getTitle());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_GENRE", selectedMovie.getCategories());
        intent.putExtra("app.norvator.tv.online.playback.vod.DESCRIPTION", selectedMovie.getDescription());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_ACTORS", selectedMovie.getActors());
        intent.putExtra("app.norvator.tv.online.playback.vod.IS_FAV", selectedMovie.isFav());
        intent.putExtra("app.norvator.tv.online.playback.vod.DURATION", selectedMovie.getDuration());
        // Carries the trailer MediaUrl resolved by getMovieUrl.
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_URL", trailerUrl);
        // Marks this playback as a trailer; playVodMovie never sets this extra.
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_IS_TRAILER", true);
        intent.putExtra("app.norvator.tv.online.playback.vod.CATCHUP", selectedMovie.isCatchup());

        context.sendBroadcast(intent);
    }

    /**
     * Initiate vod playback based on selected movie informations
     */
    private static void playVodMovie(final Context context, VODMovie selectedMovie, long ownersPref, MediaUrl trailerUrl, int stopMarker, boolean isMirrored)
    {

        Intent intent = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
        intent.setClass(context, app.norvator.tv.online.receivers.PlayerReceiver.class);
        intent.putExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", 2);
        intent.putExtra("tr.ixvoza.app.playback.VOD_ID", selectedMovie.getId());
        intent.putExtra("tr.ixvoza.app.playback.IS_MIRROR", isMirrored);
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_COVER", selectedMovie.getPoster());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_AVAILABLE", selectedMovie.getAvailableTill());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_TITLE", selectedMovie.getTitle());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_GENRE", selectedMovie.getCategories());
        intent.putExtra("app.norvator.tv.online.playback.vod.DESCRIPTION", selectedMovie.getDescription());
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_ACTORS", selectedMovie.getActors());
        // Despite the parameter name, this is the movie's own stream url resolved by getMovieUrl.
        intent.putExtra("app.norvator.tv.online.playback.vod.EXTRA_URL", trailerUrl);
        intent.putExtra("app.norvator.tv.online.playback.vod.IS_FAV", selectedMovie.isFav());
        intent.putExtra("app.norvator.tv.online.playback.vod.DURATION", selectedMovie.getDuration());
        // Subtitle languages come from getBestSubtitles, which falls back to the device locale.
        intent.putExtra("app.norvator.tv.online.playback.vod.SUBTITLES", getBestSubtitles(context, selectedMovie));
        intent.putExtra("app.norvator.tv.online.playback.vod.OWNER", selectedMovie.getOwnerId());
        intent.putExtra("app.norvator.tv.online.playback.vod.OWNER_FLAG", ownersPref);
        // getDeals must return an ArrayList, or this cast throws; putExtra then stores the list as
        // Serializable.
        intent.putExtra(VODMovie.EXTRA_DEALS, (ArrayList) selectedMovie.getDeals());
        // Resume position, which getMovieUrl narrows from the caller's long to int.
        intent.putExtra(VODMovie.EXTRA_STOPMARKER_POSITION, stopMarker);
        // Ad-supported movies also carry a flag and their playlist id; other movies send neither
        // extra.
        if (selectedMovie.isAvod()) {
            intent.putExtra(VODMovie.EXTRA_AVOD, true);
            intent.putExtra("app.norvator.tv.online.playback.vod.PLAYLIST", selectedMovie.getPlaylistId());
        }
        intent.putExtra("app.norvator.tv.online.playback.vod.CATCHUP", selectedMovie.isCatchup());

        context.sendBroadcast(intent);
    }

    /**
     * Uses the movie's subtitle string when it has at least two characters, so "en" is kept. A
     * null, empty or one-character value such as "e" falls back to the current locale string from
     * RequestsHelper.
     */
    private static String getBestSubtitles(final Context context, VODMovie selectedMovie)
    {
        return selectedMovie.getSubtitlesString() != null && selectedMovie.getSubtitlesString().length() >= 2
                ? selectedMovie.getSubtitlesString() : RequestsHelper.getCurrentLocaleAsString();
    }

    /**
     * Shows vod movie watch dialog
     */
    public static void showVodWatchDialog(final Context context, VODMovie selectedMovie, final DialogInterface.OnClickListener clickListener)
    {

        // Confirmation dialog: the caller's listener runs on Watch, Cancel only cancels, and a tap
        // outside also cancels.
        ThemedAlertDialog dialogBuilder = new ThemedAlertDialog(context);

        dialogBuilder.setMessage(context.getString(R.string.vod_movie_confirmation, selectedMovie.getTitle()));
        dialogBuilder.setPositiveButton(R.string.watch, clickListener);
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.show();
    }

    /**
     * Same flow as showVodWatchDialog, with the cast confirmation text in the message.
     */
    public static void showVodCastDialog(final Context context, VODMovie selectedMovie, final DialogInterface.OnClickListener clickListener)
    {

        ThemedAlertDialog dialogBuilder = new ThemedAlertDialog(context);

        dialogBuilder.setMessage(context.getString(R.string.vod_movie_cast_confirmation, selectedMovie.getTitle()));
        dialogBuilder.setPositiveButton(R.string.watch, clickListener);
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.show();
    }

    /**
     * Show VOD movie not available dialog
     */
    public static void showMovieNotAvaiolableDialog(final Context context, String movieName)
    {

        // The title is the movie name plus the generic title text, and the message inserts the
        // brand name; the OK button has no listener, so it only closes the dialog.
        ThemedAlertDialog dialog = new ThemedAlertDialog(context);

        dialog.setTitle(movieName + " " + context.getString(R.string.alertdialog_title));
        dialog.setMessage(context.getString(R.string.alertdialog_message, context.getString(R.string.brand_name)));
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();

    }

    /**
     * Returns vod movie photo url which size is resized for VOD listings
     */
    public static String getResizedIconUrl(String photoUrl) {
        // Invalid urls, null included, come back unchanged. A valid one loses its last four
        // characters, whatever they are, and gains the listing size suffix, so ".../poster.png"
        // becomes ".../poster_398_590.jpg".
        if (URLUtil.isValidUrl(photoUrl)) {
            photoUrl = photoUrl.substring(0, photoUrl.length() - 4) + "_398_590.jpg";
        }

        return photoUrl;
    }

    /**
     * Returns vod movie photo url which size is resized for VOD fullscreen photo
     */
    public static String getLandscapeIconUrl(final Context context, String photoUrl) {
        // Same four-character trimming as getResizedIconUrl; tablets get the 1280x720 suffix and
        // other devices the 590x337 one.
        if (URLUtil.isValidUrl(photoUrl)) {
            if (UIHelper.isTablet(context)) {
                photoUrl = photoUrl.substring(0, photoUrl.length() - 4) + "_1280_720.jpg";
            } else {
                photoUrl = photoUrl.substring(0, photoUrl.length() - 4) + "_590_337.jpg";
            }
        }

        return photoUrl;
    }

    /**
     * Formats a price held in hundredths. For example, 1250 gives "12.50", with the currency
     * symbol after the number for the Turkey currency flavor and before it otherwise.
     */
    public static String getPriceString(final Context context, int price, boolean showFree)
    {

        String priceText = null;

        // A zero price gives the localized "free" text when showFree is set; otherwise the method
        // returns null.
        if (price != 0) {
            float val = (float) price / 100f;
            // String.format uses the default locale here, so the decimal separator can be a comma,
            // as in "12,50".
            priceText = String.format("%.2f", val);
            if (FlavorConstants.FEATURE_CURRENCY == Currency.Value.TURKEY) {
                priceText += " " + Currency.getCurrencySymbol();
            } else {
                priceText = Currency.getCurrencySymbol() + " " + priceText;
            }
        } else if (showFree) {
            priceText = context.getString(R.string.free);
        }

        return priceText;
    }

    /**
     * Triggers `Rent` button behavior programatically, please make sure you have valid movie object
     */
    public static void onBtnRentClicked(final VODMovie selectedMovie, final Context context, final long owners, final long position)
    {
        // The position becomes the stop-marker extra, the point where movie playback resumes.
        onBtnRentOrTrailerClicked(selectedMovie, context, owners, position, false);

    }

    /**
     * Triggers `Trailer` button behavior programatically, please make sure you have valid movie object
     */
    public static void onBtnTrailerClicked(VODMovie movie, final Context context, final long owners)
    {
        // Trailers start at position 0 and skip the WatchVod permission check.
        onBtnRentOrTrailerClicked(movie, context, owners, 0, true);

    }

    /**
     * Triggers `Rent | Trailer` button behavior programatically, please make sure you have valid movie object
     */
    public static void onBtnRentOrTrailerClicked(final VODMovie selectedMovie, final Context context, final long owners, final long position, final boolean showTrailer)
    {

        // A denied permission or a null movie ends the call silently, with no dialog or message.
        if (showTrailer || PermissionManager.isAllowed(context, PermissionManager.Action.WatchVod)) {
            if (selectedMovie != null) {
                // The progress dialog is handed to getMovieUrl, whose callbacks dismiss it on each
                // completion and error path.
                android.app.ProgressDialog progress = android.app.ProgressDialog.show(context, null, context.getString(R.string.loading));

                // No cast session is passed on, so the url is requested for local playback and
                // IS_MIRROR goes out false.
                ChromecastManager chromecastManagerFinal = null;

                // The deal flag is set only for movie requests, not trailers, whose movie has at
                // least one deal.
                getMovieUrl(selectedMovie, context, owners, (int) position, showTrailer, chromecastManagerFinal, progress,
                        !showTrailer && selectedMovie.getDeals() != null && selectedMovie.getDeals().size() > 0);
            }
        }
    }

    /**
     * Requests the movie or trailer url and acts on the answer. hasDeal decides whether the first
     * deal's name is sent with the request, and a non-null cast manager marks the request as a
     * cast.
     */
    private static void getMovieUrl(final VODMovie selectedMovie, final Context context, final long owners, final int position, final boolean showTrailer, final ChromecastManager chromecastManagerFinal, final android.app.ProgressDialog progress, boolean hasDeal)
    {
        MovieUrlTransaction.getMovieOrTrailerUrl(context,
                selectedMovie.getId(),
                showTrailer,
                hasDeal ? selectedMovie.getDeals().get(0).getName() : null,
                chromecastManagerFinal != null,
                new MovieUrlTransaction.CompletionListener()
                {

                    @Override
                    public void onCompleted(MediaUrl url)
                    {
                        // A url carrying DRM custom data is refused with a dialog and is never
                        // played.
                        if (url.mDrmCustomData != null) {
                            showVodWithPlayreadyDrmNotAllowed(context);
                            progress.dismiss();
                        } else if (chromecastManagerFinal != null && chromecastManagerFinal.isConnected() && Owner.canNotBeCasted((int) owners)) {
                            ChromecastManager.showContentCantBeCasted(context);
                            progress.dismiss();
                        } else {
                            progress.dismiss();

                            String valueUrl = null;
                            if (url != null) {
                                valueUrl = url.mUrl;
                            }
                            // a not-rented marker in the url means the movie cannot be played yet
                            if (valueUrl != null && !showTrailer && !selectedMovie.canWatch() && valueUrl.contains("not rented")) {
                                // A not-rented url ends here with no dialog and no message.
                                return;
                            }
                            if (valueUrl != null) {
                                Log.d("url", valueUrl);
                                final MediaUrl finalUrl = url;
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Trailers and movies go to separate broadcasts; the
                                        // mirror flag follows whether a cast manager was passed
                                        // in.
                                        if (showTrailer) {
                                            playTrailer(context, selectedMovie, finalUrl, chromecastManagerFinal != null);
                                        } else {
                                            playVodMovie(context, selectedMovie, owners, finalUrl, position, chromecastManagerFinal != null ? true : false);
                                        }

                                        // A null dialog means the direct trailer call below:
                                        // playback has started, so it returns without finishing or
                                        // dismissing anything. When called from the dialog, the
                                        // context must be an Activity; if it is the full-screen
                                        // player, it is finished before the dialog is dismissed.
                                        if (dialog != null) {
                                            Activity activity = (Activity) context;
                                            if (activity instanceof FullScreenPlayer) {
                                                activity.finish();
                                            }
                                        } else {
                                            return;
                                        }

                                        dialog.dismiss();
                                    }
                                };

                                // Trailers play at once by calling the listener with a null dialog
                                // and button -1, while movies wait for the user to confirm in
                                // showVodWatchDialog.
                                if (showTrailer) {
                                    clickListener.onClick(null, -1);
                                } else {
                                    showVodWatchDialog(context, selectedMovie, clickListener);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage)
                    {
                        // The progress dialog closes before any message appears, then the error
                        // body is tried as JSON.
                        progress.dismiss();
                        boolean messageShown = false;
                        try {
                            JSONObject errorObject = new JSONObject(errorMessage);
                            if (errorObject.has("error")) {
                                String kindError = errorObject.getString("error");
                                switch (kindError) {
                                    // A not-rented error shows the rent dialog only when the movie
                                    // cannot be watched yet. If it can be watched, messageShown
                                    // stays false and the generic toast appears.
                                    case RENT_ERROR:
                                        if (!selectedMovie.canWatch()) {
                                            RentController.showMovieNotRentedDialog(context, selectedMovie.getTitle(), selectedMovie.getOffers(), selectedMovie.isCatchup());
                                            messageShown = true;
                                        }
                                        break;
                                    // The server refused mirroring, so the shared cannot-cast
                                    // message is shown.
                                    case MIRRORING_NOT_ALLOWED:
                                        ChromecastManager.showContentCantBeCasted(context);
                                        messageShown = true;
                                        break;
                                }
                            }
                        } catch (JSONException ex) {
                            // For a body that is not JSON, this branch shows the rent dialog
                            // without checking canWatch, unlike the JSON case.
                            if (errorMessage.contains(RENT_ERROR)) {
                                RentController.showMovieNotRentedDialog(context, selectedMovie.getTitle(), selectedMovie.getOffers(), selectedMovie.isCatchup());
                                messageShown = true;
                            } else {
                                ex.printStackTrace();
                            }
                        }
                        // Any error not handled above, including JSON without an "error" field or
                        // with another value, ends in the unknown-reason toast.
                        if (!messageShown) {
                            Toast.makeText(context, R.string.reason_unkown, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Fetches the products the user lacks and names those whose offer bits overlap the given mask.
     * With offers 0b0110, a product with offer 0b0100 is included and one with 0b1001 is not.
     */
    public static void checkProductsWithUserOffers(final Context context, int offers)
    {
        AllProductsTransaction.getNotUserProducts(context, new ProductAQueryListener<Product>()
        {
            @Override
            public void onCompleted(List<Product> results)
            {
                String productNames = null;
                // Names are joined with ", " in result order; when no product matches,
                // productNames stays null and null is passed to the dialog.
                for (int i = 0; i < results.size(); i++) {
                    Product p = results.get(i);
                    if ((p.getOffer() & offers) != 0) {
                        if (productNames == null) {
                            productNames = p.getName();
                        } else {
                            productNames += ", " + p.getName();
                        }
                    }
                }
                showUpgradeToProductDialog(context, productNames);
            }

            @Override
            public void onCompleted(Product results)
            {
                // The single-product callback skips the mask check and names that one product.
                showUpgradeToProductDialog(context, results.getName());
            }

        });
    }

    private static void showUpgradeToProductDialog(final Context context, final String productsString)
    {
        ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setTitle(context.getString(R.string.app_name));
        String message;
        // With no call-center value from ServerParams, the message points to the website url;
        // otherwise it names that value. The parameter is read twice, once for the check and once
        // for the text.
        if (ServerParams.checkCallCenterParameter(context) == null) {
            message = String.format(context.getString(R.string.alertdialog_please_upgrade_product_vod_with_website_address), productsString, context.getResources().getString(R.string.share_default_url));
        }
        else {
          message  =  String.format(context.getString(R.string.alertdialog_please_upgrade_product_vod_with_callcenter_number), productsString, ServerParams.checkCallCenterParameter(context));
        }
        dialog.setMessage(message);
        dialog.setMessageTextColor(context.getResources().getColor(R.color.primary_text));
        String secondSectionReplacement = context.getString(R.string.brand_name);
        // Only a Cancel button is added; it and a tap outside both close the dialog.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Message-only dialog with no buttons added here; setCanceledOnTouchOutside lets a tap outside
     * close it.
     */
    private static void showVodWithPlayreadyDrmNotAllowed(final Context context)
    {
        ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setMessage(context.getString(R.string.alertdialog_vod_cant_be_watched));
        dialog.setMessageTextColor(context.getResources().getColor(R.color.primary_text));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void showVodNotAllowedCasted(final Context context, VODMovie movie)
    {
        ThemedAlertDialog dialog = new ThemedAlertDialog(context);
        dialog.setMessage(context.getString(R.string.vod_not_allowed_to_cast));
        dialog.setMessageTextColor(context.getResources().getColor(R.color.primary_text));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
