/*
 * Checks or stores the residential gateway's MAC address on the server and maps the server's
 * quoted reply to a ProximityStatus. getStatus and setInHomeAddress both go through
 * executeRequest, which reads the MAC, sends a capi.aspx GET and hands the reply to createStatus.
 * A "not allowed" reply also shows a dialog as a side effect of parsing. The remaining static
 * methods show location error dialogs whose OK button runs a caller's Runnable.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.network.ResidentialGateway;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.io.IOException;

public class ProximityDetection {
    private static final String METHOD_SET = "setrgmac";
    private static final String METHOD_CHECK = "checkrgmac";

    /**
     * The reply constants include the JSON double quotes because the raw reply string is compared
     * as is.
     */
    public static final String RESP_OK = "\"ok\"";
    public static final String RESP_UNSET = "\"unset\"";
    private static final String RESP_MISMATCH = "\"mismatch\"";
    public static final String RESP_NOT_ALLOWED = "\"not allowed\"";

    public static enum ProximityStatus {
        SUCCESS, UNSET, MISMATCH, NOT_ALLOWED, UNKNOWN_ERROR
    }

    /**
     * With a null ctx no request is made and the callback is never called.
     */
    public static void getStatus(final Context ctx, final OnCompleteListener<ProximityStatus> callback) {
        if (ctx != null) executeRequest(ctx ,METHOD_CHECK, callback);
    }

    /**
     * Unlike getStatus, ctx is not checked for null here.
     */
    public static void setInHomeAddress(final Context ctx, final OnCompleteListener<ProximityStatus> callback) {
        executeRequest(ctx, METHOD_SET, callback);
    }

    /**
     * method becomes the "z" value, either METHOD_CHECK or METHOD_SET. An IOException while
     * reading the MAC reports UNKNOWN_ERROR at once without sending anything.
     */
    protected static void executeRequest(final Context ctx , String method, final OnCompleteListener<ProximityStatus> callback){
        String mac = null;
        try {
            mac = ResidentialGateway.getMacAddress(ctx);
        } catch(IOException e) {
            Log.w(ProximityDetection.class.getSimpleName(), ""+e);
            callback.onCompleted(ProximityStatus.UNKNOWN_ERROR);
            return;
        }
        String url = new UrlRequestBuilder(ctx).
                method("capi.aspx").
                addParameter("z", method).
                addParameter("rgm", String.valueOf(mac)).
                build();
        ServerRequestHelper.requestGetForString(ctx, url, false, new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String response) { callback.onCompleted(createStatus(ctx, response)); }
        }, new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                callback.onCompleted(ProximityStatus.UNKNOWN_ERROR);
            }
        });
    }

    /**
     * Lower-cases the reply before comparing, so "\"OK\"" maps to SUCCESS. Any reply matching no
     * constant, including one without quotes, gives UNKNOWN_ERROR.
     */
    protected static ProximityStatus createStatus(Context ctx, String response) {
        ProximityStatus status;
        String resLower = response.toLowerCase();
        if(resLower.equals(RESP_OK)) {
            status = ProximityStatus.SUCCESS;
        } else if(resLower.equals(RESP_UNSET)) {
            status = ProximityStatus.UNSET;
        } else if(resLower.equals(RESP_MISMATCH)) {
            status = ProximityStatus.MISMATCH;
        } else if(resLower.equals(RESP_NOT_ALLOWED)) {
            // The dialog is shown before the status is returned to the callback.
            showNotAllowedDialog(ctx);
            status = ProximityStatus.NOT_ALLOWED;
        } else {
            status = ProximityStatus.UNKNOWN_ERROR;
        }
        return status;
    }

    /**
     * Fills the location_not_allowed text with the call-centre value from ServerParams and shows
     * it in a dialog marked non-cancelable.
     */
    protected static void showNotAllowedDialog(Context ctx) {
        String supportCall = ServerParams.checkCallCenterParameter(ctx);

        ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
        dialog.setMessage(String.format(ctx.getString(R.string.location_not_allowed), supportCall));

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the unset-location text through showProximityDialog.
     */
    public static void showUnsetLocationErrorDialog(Context ctx, Runnable onClickOkCallback) {
        showProximityDialog(ctx, ctx.getString(R.string.location_unset_error_text), onClickOkCallback);
    }

    /**
     * Shows the general location error text through showProximityDialog.
     */
    public static void showLocationErrorDialog(Context ctx, Runnable onClickOkCallback) {
        showProximityDialog(ctx, ctx.getString(R.string.location_error_text), onClickOkCallback);
    }

    /**
     * Inflates dialog_proximity_title and puts info into its location_error_text view. OK runs
     * onClickOkCallback first, then dismisses the dialog.
     */
    protected static void showProximityDialog(Context ctx, String info, final Runnable onClickOkCallback){
        final View proximityView = LayoutInflater.from(ctx).inflate(R.layout.dialog_proximity_title, null);

        TextView mess = (TextView) proximityView.findViewById(R.id.location_error_text);
        mess.setText(info);

        final ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
        dialog.setView(proximityView);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickOkCallback.run();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
