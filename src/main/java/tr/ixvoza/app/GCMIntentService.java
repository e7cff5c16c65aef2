/*
 * Registers the device for push messages and forwards what arrives. On registration it sends the
 * registration id, the device id and a fixed app code to the web service. Each incoming message is
 * broadcast twice: once in-process and once limited to this app's package. Errors are only logged
 * and nothing is done on unregistration.
 */
package tr.ixvoza.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class GCMIntentService extends GCMBaseIntentService
{
    /**
     * Passed to the base service in the constructor, which uses it as the sender to register with.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "Norvator GCM";

    public GCMIntentService()
    {
        super(SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId)
    {
        // Only this fixed text is logged; errorId is not written out.
        Log.e(TAG, "Some error");
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        // Re-sends the push payload as a local broadcast (the player's popup) and as a broadcast to
        // this app's package (its notification receiver and the inbox). Every extra of the incoming
        // intent is copied onto both.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("tv.norvator.app.GCM_MSG_RECEIVE").putExtras(intent.getExtras()));
        context.sendBroadcast(new Intent("tv.norvator.app.GCM_MSG_RECEIVE").setPackage(context.getPackageName())
                .putExtras(intent.getExtras()));
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        // The service itself is passed as the request's context.
        WebServiceRequest r = new WebServiceRequest("submittoken.aspx", this);
        r.addParameter("uid", SystemHelper.getDeviceId(this));
        r.addParameter("app", "avft");
        r.addParameter("regid", registrationId);
        // If the request fails because the user is not logged in or the network is down, the stack
        // trace is printed and nothing else happens; the registration id is not stored or resent
        // here.
        try
        {
            r.execute();
        }
        catch (NotLoggedInException e)
        {
            e.printStackTrace();
        }
        catch (NetworkUnavailableException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
    }
}
