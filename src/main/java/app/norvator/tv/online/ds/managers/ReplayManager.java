/*
 * Drives replay playback from the TV guide. A replay button press is checked against the user's
 * permission and subscription value, and then the server is asked for a replay stream URL. The
 * returned MediaUrl goes either to a Chromecast manager or, as a broadcast, to the in-app player
 * receiver. When the user has no subscription, or the server's replay error contains the not-found
 * marker, the flow switches to an upgrade offer listing products the user does not own. Requests
 * go through UrlRequestBuilder and ServerRequestHelper and report back through
 * ReplayCompleteListener callbacks, not return values.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.data.UniversalDataCalls;
import app.norvator.tv.online.ds.listeners.ReplayCompleteListener;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Product;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.transactions.AllProductsTransaction;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.ds.views.RecordingsDialog;
import app.norvator.tv.online.listeners.ProductAQueryListener;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to manage replay calls and features
 */
public class ReplayManager
{
    /**
     * Meant to check for replay and startover offers.
     *
     * @param callback Callback when response was successfully handled or an error occurred.
     */
    public static void checkForReplayOffer(Context ctx, long stationId, final ReplayCompleteListener<Integer> callback)
    {
        // A null context makes the call a no-op: no request is sent and the callback is never
        // invoked.
        if (ctx != null)
        {
            UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            // The device id goes under u and the station id, turned into a string by
            // concatenation, under sid; z and t are fixed values.
            urlBuilder.method("capi.aspx")
                    .addParameter("z", "offermeta")
                    .addParameter("t", "s")
                    .addParameter("u", RequestsHelper.getDeviceId(ctx))
                    .addParameter("sid", "" + stationId);

            urlBuilder.defaultParameter(false);
            String url = urlBuilder.build();

            ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError()
            {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error)
                {
                    // Transport or server failures reach the caller through onError as a
                    // ResponseError object, not as a string.
                    callback.onError(error);
                }
            };

            ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray response)
                {
                    try
                    {
                        // The flag is read from index 1 of the JSON array, so a response like [x,
                        // 1] reports 1; an array with fewer than two entries, or a non-numeric
                        // second entry, throws JSONException.
                        int flag = response.getInt(1);
                        callback.onCompleted(flag);
                    }
                    catch (JSONException e)
                    {
                        // On a parse failure the exception is only logged, and neither onCompleted
                        // nor onError is called.
                        e.printStackTrace();
                    }
                }
            };

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);

        }
    }

    /**
     * Meant to obtain the url to a certain replay.
     *
     * @param locId    Program local id
     * @param callback Callback when response was successfully handled or an error occurred.
     */
    public static void getReplayUrl(Context ctx, String locId, boolean mirror, final ReplayCompleteListener<MediaUrl> callback)
    {
        if (ctx != null)
        {
            // Only HLS is requested; the type is embedded as a small JSON object in the h
            // parameter, giving {"type":"hls"}.
            String streamType = "hls";
            UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            // The mirror flag only affects the device type sent under d, through
            // RequestsHelper.getDevType.
            urlBuilder.method("capi.aspx")
                    .addParameter("z", "replay")
                    .addParameter("u", RequestsHelper.getDeviceId(ctx))
                    .addParameter("h", "{\"type\":\"" + streamType + "\"}")
                    .addParameter("d", RequestsHelper.getDevType(ctx, mirror))
                    .addParameter("lid", locId);

            urlBuilder.defaultParameter(false);
            String url = urlBuilder.build();

            ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError()
            {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error)
                {
                    callback.onError(error);
                }
            };

            ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        // A JSON body with an error key is passed to onError as a String, which
                        // handleReplayError later matches against the not-found marker.
                        if (json.has("error"))
                        {
                            callback.onError(json.getString("error"));
                        }
                        else
                        {
                            String replayUrl = json.getString("url");
                            // Any double quotes inside the url value are stripped, so a value
                            // wrapped in quotes reaches MediaUrl as the bare address.
                            replayUrl = replayUrl.replace("\"", "");

                            // flags defaults to 0 when absent before conversion, and licenseurl,
                            // drm and cburl fall back to null, so a stream without DRM fields
                            // still yields a MediaUrl.
                            callback.onCompleted(new MediaUrl(replayUrl, MediaUrl.convertVideoFlags(json.optInt("flags")), json.optString("licenseurl", null), json.optString("drm", null),json.optString("cburl", null)));
                        }

                    }
                    catch (JSONException e)
                    {
                        // A missing url field or malformed JSON is only logged; the callback
                        // receives nothing.
                        e.printStackTrace();
                    }
                }
            };

            ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, responseError);
        }
    }

    public static final int DEFAULT_REPLAY_END_BUFFER = 5000;

    /**
     * Triggered when the replay button is clicked from the tv guide.
     */
    public static void onReplayButtonClicked(final Context ctx, final Program program, long subsrciption)
    {
        if (ctx != null)
        {
            // Replay is gated on the WatchLiveTv permission; without it the click does nothing,
            // not even the upgrade dialog.
            if (PermissionManager.isAllowed(ctx, PermissionManager.Action.WatchLiveTv))
            {

                // The subscription value is treated as a yes/no: any positive number counts as
                // subscribed.
                Boolean isUserHaveReplaySubscribed = userHaveRepalySubscribed(subsrciption);
                if (isUserHaveReplaySubscribed)
                {
                    // Both Chromecast references are null here, so the private getReplayUrl
                    // requests the URL with mirror false and plays the result through playReplay.
                    final ChromecastManager changeMediaUrlOnHls = null;
                    final ChromecastManager finalTryChromecast = changeMediaUrlOnHls;

                    getReplayUrl(ctx, program, changeMediaUrlOnHls, finalTryChromecast);
                }
                else
                {
                    // Unsubscribed users go straight to the upgrade offer for the program's
                    // station, with no request for the replay URL.
                    showDialogUpgradeOffer(ctx, program.getStationId(), program.getChannelName());
                }
            }
        }
    }

    private static void getReplayUrl(final Context ctx, final Program program, ChromecastManager changeMediaUrlOnHls, final ChromecastManager finalTryChromecast)
    {
        // The mirror argument is true only when a Chromecast manager is passed in; it selects the
        // device type sent to the server.
        getReplayUrl(ctx, program.getLocId(), changeMediaUrlOnHls != null, new ReplayCompleteListener<MediaUrl>()
        {
            // The list form of onCompleted is not used by this flow and is left empty.
            @Override
            public void onCompleted(List<MediaUrl> results)
            {
            }

            @Override
            public void onCompleted(MediaUrl result)
            {
                // A non-null Chromecast manager takes over playback; otherwise the URL is
                // broadcast to the local player.
                if (finalTryChromecast != null)
                {
                    finalTryChromecast.playReplay(ctx, program, result);
                }
                else
                {
                    playReplay(ctx, program, result);
                }
            }

            @Override
            public void onError(Object result)
            {
                // Only String errors come from the server's JSON error field; ResponseError
                // objects from transport failures are ignored here.
                if (result instanceof String)
                {
                    handleReplayError((String) result, ctx, program.getStationId(), program.getChannelName());
                }
            }
        });
    }

    private static void handleReplayError(String result, Context ctx, long channelId, String channelName)
    {

        // Matching is by substring, so any error text containing notfound opens the upgrade offer;
        // other error texts produce no feedback.
        if (result.contains(ERROR_NOT_FOUND))
        {
            notFoundError(ctx, channelId, channelName);
        }
    }

    private static void notFoundError(Context ctx, long channelId, String channelName)
    {
        showDialogUpgradeOffer(ctx, channelId, channelName);
    }

    public static boolean userHaveRepalySubscribed(long replay)
    {
        // Zero and negative values both mean no replay subscription: for example 0 returns false
        // and 3 returns true.
        if (replay <= 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static void playReplay(final Context ctx, final Program program, MediaUrl url)
    {
        playReplay(ctx, program.getStationId(), program.getLocId(), url);
    }

    public static void playReplay(Context ctx, long stationId, String locId, MediaUrl url)
    {
        if (ctx != null)
        {
            ChromecastManager chromecastManager = ChromecastManager.getInstance(ctx);
            // While a cast session is connected, the replay is not started and the user is told
            // the content can't be cast.
            if (chromecastManager.isConnected())
            {
                ChromecastManager.showContentCantBeCasted(ctx);
            }
            else
            {
                Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                // Sent to this part's receiver only, which keeps the play action, and the stream in
                // it, inside the app.
                i.setClass(ctx, app.norvator.tv.online.receivers.PlayerReceiver.class);
                // The receiver gets the whole MediaUrl plus the channel id and program local id;
                // IS_MIRROR is always false on this path.
                i.putExtra("tr.ixvoza.app.playback.REPLAY_STREAM", url);
                i.putExtra("tr.ixvoza.app.playback.IS_MIRROR", false);

                i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", stationId);
                i.putExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID", locId);
                ctx.sendBroadcast(i);
            }
        }
    }

    public static final String NOTFOUND = "notfound";
    /**
     * Error text that handleReplayError searches for in server error messages; it equals the
     * public NOTFOUND constant.
     */
    private static String ERROR_NOT_FOUND = NOTFOUND;

    public static void showDialogUpgradeOffer(Context ctx, long stationId, String channelName)
    {

        if (ctx != null)
        {
            // Asks for replay products on this station that the user does not own; the listener
            // gets either a list or a single product, and each leads to a different dialog.
            AllProductsTransaction.getNotUserProducts(
                    ctx,
                    stationId,
                    AllProductsTransaction.FLAG_REPLAY,
                    new ProductAQueryListener<Product>()
                    {
                        @Override
                        public void onCompleted(List<Product> results)
                        {
                            String name;

                            // Names are joined with a leading space and comma separators, so
                            // products A and B give " A, B", which is formatted into the
                            // call-center message.
                            name = " " + results.get(0).getName();

                            for (int i = 1; i < results.size(); i++)
                            {
                                name = name + ", " + results.get(i).getName();
                            }

                            // The multi-product text is built from the call-center string and
                            // call-center parameter, without the website variant used for a single
                            // product.
                            RecordingsDialog rd = new RecordingsDialog(
                                    ctx,
                                    String.format(
                                            ctx.getString(R.string.alertdialog_please_upgrade_product_replay_multiple_with_callcenter_number), name, ServerParams.checkCallCenterParameter(ctx)));

                            rd.show();
                        }

                        @Override
                        public void onCompleted(Product results)
                        {
                            // The single-product dialog gets an empty Runnable, so closing it has
                            // no further effect.
                            buildMissingProductDialog(results, ctx, channelName, new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                }
                            });
                        }
                    });
        }
    }

    private static void buildMissingProductDialog(Product results, final Context ctx, String channelName, final Runnable onExitDialog)
    {
        // The channel icon URL is derived from the channel name, and the same drawable is shown
        // while loading and on load failure.
        String fullChannelIcon = Utils.getUrlToImageForChannel(ctx, channelName);

        String offerTitle;
        View dialogTitle = LayoutInflater.from(ctx).inflate(R.layout.dialog_offer_title, null);
        CookieNetworkImageView dialogTitleChannelIcon = (CookieNetworkImageView) dialogTitle.findViewById(R.id.channel_icon);
        TextView dialogTitleChannelName = (TextView) dialogTitle.findViewById(R.id.channel_name);
        TextView availabilityInfo = (TextView) dialogTitle.findViewById(R.id.availabilityInfo);

        int resIdentifier = ImageArtHelper.resIdChannel();
        int defaultResId = resIdentifier;
        int errorResId = resIdentifier;

        ImageLoadHelper imageLoadHelper = new ImageLoadHelper();
        imageLoadHelper.image(dialogTitleChannelIcon).url(fullChannelIcon)
                .defaultResId(defaultResId)
                .errorResId(errorResId).load(ctx);

        dialogTitleChannelName.setText(channelName);
        // The message is one of four strings: with or without a product name, and with the
        // call-center number when ServerParams has one, otherwise the default share URL. For
        // example, a product named Plus with no call center gives the website text filled with
        // Plus and the share URL.
        if (results.getName() != null)
        {
            offerTitle = results.getName();
            if (ServerParams.checkCallCenterParameter(ctx) == null)
            {

                offerTitle = String.format(ctx.getString(R.string.alertdialog_please_upgrade_product_replay_multiple_with_website_address), offerTitle, ctx.getResources().getString(R.string.share_default_url));
            }
            else
            {

                offerTitle = String.format(ctx.getString(R.string.alertdialog_please_upgrade_product_replay_multiple_with_callcenter_number), offerTitle, ServerParams.checkCallCenterParameter(ctx));
            }
        }
        else
        {
            if (ServerParams.checkCallCenterParameter(ctx) == null)
            {

                offerTitle = String.format(ctx.getString(R.string.alertdialog_please_upgrade_product_replay_with_website_address), ctx.getResources().getString(R.string.share_default_url));
            }
            else
            {

                offerTitle = String.format(ctx.getString(R.string.alertdialog_please_upgrade_product_replay_with_callcenter_number), ServerParams.checkCallCenterParameter(ctx));
            }
        }

        availabilityInfo.setText(offerTitle);

        ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
        dialog.setView(dialogTitle);
        // Touches outside the dialog don't close it; the buttons close it explicitly.
        dialog.setCanceledOnTouchOutside(false);

        String brand_name = ctx.getString(R.string.brand_name);

        // The positive button calls UniversalDataCalls.goToLcm and then dismisses the dialog.
        dialog.setPositiveButton(ctx.getString(R.string.go_to_website, brand_name),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UniversalDataCalls.goToLcm(ctx);
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        // onExitDialog is wired to both cancel and dismiss, so it runs whichever way the dialog
        // closes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                onExitDialog.run();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                onExitDialog.run();
            }
        });
        dialog.show();
    }

    private static String REPLAY_PREF = "kReplayParam";

    /**
     * Reads the replay parameter from the kSharedPref file with mode 0 (private), returning 0 when
     * it was never stored; a null context is not guarded here.
     */
    public static int checkReplayParameter(Context ctx)
    {
        SharedPreferences pref = ctx.getSharedPreferences("kSharedPref", 0);
        return pref.getInt(REPLAY_PREF, 0);
    }

    private static final String CALL_CENTER_PREF = "kCallCenter";

}
