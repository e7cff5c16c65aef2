/*
 * Sends player broadcasts so that only this application's PlayerReceiver gets them.
 */
package tv.norvator.app.misc;

import android.content.Context;
import android.content.Intent;

import tv.norvator.app.receivers.PlayerReceiver;

public class IntentHelper {

    /**
     * Broadcasts the intent to this application's package only, so the player receiver of this
     * app gets it and no other app does. app.norvator.tv.online shares the package and declares a
     * receiver for the same play action, so the intent names this part's receiver.
     */
    public static void sendIntentInApplicationPackage(Intent intent, Context ctx) {
        intent.setPackage(ctx.getPackageName());
        // setClass makes the broadcast explicit, so it goes to PlayerReceiver even when other
        // receivers match the action. The caller's intent is changed in place.
        intent.setClass(ctx, PlayerReceiver.class);
        ctx.sendBroadcast(intent);
    }
}
