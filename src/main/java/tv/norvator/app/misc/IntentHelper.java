package tv.norvator.app.misc;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

    /**
     * Broadcasts the intent to this application's package only, so the player receiver of this
     * app gets it and no other app does.
     */
    public static void sendIntentInApplicationPackage(Intent intent, Context ctx) {
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }
}
