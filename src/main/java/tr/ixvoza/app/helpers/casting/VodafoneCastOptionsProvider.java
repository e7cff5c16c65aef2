/*
 * Supplies the Cast framework's options: a fixed receiver application id, and stopping the
 * receiver application when a session ends. No additional session providers are given.
 */
package tr.ixvoza.app.helpers.casting;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * Neither method reads the Context. getCastOptions builds a new options object on every call.
 */
public class VodafoneCastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions.Builder builder = new CastOptions.Builder();
        builder.setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID");
        // Ending the session on this side also stops the receiver application.
        builder.setStopReceiverApplicationWhenEndingSession(true);

        return builder.build();
    }
}
