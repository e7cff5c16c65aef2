/*
 * Turns a proximity check's completion status into an allow/deny answer on an OfferStatusCallback.
 * A location mismatch or an unset location also shows an explanatory dialog. Only SUCCESS allows;
 * each other listed status denies, and the callback is invoked before any dialog is shown.
 */
package app.norvator.tv.online.misc;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.transactions.ProximityDetection;

final class ProximityStatusListener
		implements OnCompleteListener<ProximityDetection.ProximityStatus> {
    final CheckOfferHelper.OfferStatusCallback callback;
    final Context ctx;

    ProximityStatusListener(CheckOfferHelper.OfferStatusCallback callback, Context ctx) {
        this.callback = callback;
        this.ctx = ctx;
    }

    @Override
    public void onCompleted(ProximityDetection.ProximityStatus status) {
        switch (status) {
        case SUCCESS:
            // The only case that allows the offer.
            callback.onOfferStatus(true);
            break;
        case MISMATCH:
            callback.onOfferStatus(false);
            // The dialog's runnable does nothing, since the deny result has already been
            // delivered.
            ProximityDetection.showLocationErrorDialog(ctx, new Runnable() {
                @Override
                public void run() {
                }
            });
            break;
        case UNSET:
            callback.onOfferStatus(false);
            ProximityDetection.showUnsetLocationErrorDialog(ctx,new Runnable() {
                @Override
                public void run() {
                }
            });
            break;
        case UNKNOWN_ERROR:
            // Denies without any dialog.
            callback.onOfferStatus(false);
            break;
        // Any other status leaves the callback uncalled, so the caller gets no answer.
        default:
            break;
        }
    }
}
