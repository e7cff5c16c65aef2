/*
 * Handles the SMS retrieval broadcast by reading the status from its extras and forwarding the
 * outcome to the public listener: the consent intent on success, onFailure on timeout. Other
 * status codes and other actions are ignored.
 */
package tr.ixvoza.app.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class SmsRetrieverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {

            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

            switch (status.getStatusCode()) {
                case 0:
                    // Success: hand the consent intent to the listener
                    Intent consentIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                    listener.onConsentIntent(consentIntent);
                    break;
                case 15:
                    // Waiting for the SMS timed out
                    listener.onFailure();
                    break;
            }
        }
    }

    /**
     * Must be set before a broadcast arrives, because onReceive calls it without a null check.
     */
    public SmsListener listener;

    /**
     * Receives the consent intent the caller can launch, or a failure when the wait timed out.
     */
    public interface SmsListener {
        void onConsentIntent(Intent intent);
        void onFailure();
    }
}
