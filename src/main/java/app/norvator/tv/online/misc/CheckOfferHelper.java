/*
 * Static checks that decide whether a channel's offers allow playback. validateOffersLive shows a
 * buy-offer dialog and returns false when the channel's offers do not match, while a null channel
 * passes. OfferStatusCallback carries an allow/deny result, which ProximityStatusListener delivers
 * after a proximity check.
 */
package app.norvator.tv.online.misc;

import android.content.Context;

import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.VODMovie;

public class CheckOfferHelper {


	public static interface OfferStatusCallback {
		public void onOfferStatus(boolean allow);
	}
	
	public static boolean validateOffersLive(final Context ctx, Channel ch, Runnable exitCallback) {
		// A null channel skips the check and returns true; the station id reaches the dialog as a
		// decimal string, together with exitCallback.
		if (ch != null && !ProgramUtils.areOffersMatching(ch)) {
			Utils.showBuyOfferDialog(ctx, ch.getName(), String.valueOf(ch.getStationId()), exitCallback);
			return false;
		}
		return true;
	}

	public static boolean validateOffersVod(final Context ctx, VODMovie vod, Runnable exitCallback) {
		return true;
	}

	public static void checkInHomeLocation(final Context ctx, Channel channel, long channelFlag, OfferStatusCallback offerStatusCallback) {
		// Uses the channel's flags when a channel is given and channelFlag otherwise, narrowing
		// either one to int.
		if (Channel.hasInHome(channel == null ? (int) channelFlag : (int) channel.getFlags())) {
		}
	}

}
