/*
 * Static helpers that flip an item's favourite flag, send the new state to DataDownloaderService
 * as an intent, and repaint the menu icon. The negate methods keep this order: flip the local
 * flag, send the flipped value, then set the icon from it. When PermissionManager refuses the
 * send, the flag stays flipped and the icon still changes. Only the boolean result tells the
 * caller whether the server was told. Only additions publish a FavDictionary statistics event.
 */
package tv.norvator.app.misc;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.statistics.FavDictionary;
import tv.norvator.app.statistics.StatisticsManager;

/**
 * Favourite channels and VOD bookmarks: the local item state, the menu icon, and the server update
 * through DataDownloaderService.
 */
public class FavouriteManager {

	/**
	 * Item whose favourite state can be flipped locally before the backend is told.
	 */
	public static interface Favored {
		public boolean isFavored();
		public void negateFavored();
	}

	/**
	 * Bookmark icon of a VOD or catch-up item. A null item leaves the icon unchanged.
	 */
	public static void updateBookmarks(Favored item, MenuItem favItem) {
		// favItem must be non-null whenever item is, since its icon is set without a check.
		if (item != null) {
			if (item.isFavored()) {
				favItem.setIcon(R.drawable.ic_action_bookmark_on);
			} else {
				favItem.setIcon(R.drawable.ic_action_bookmark_off);
			}
		}
	}

	/**
	 * Favourite icon of a channel. A null item leaves the icon unchanged.
	 */
	public static void updateFavored(Favored item, MenuItem favItem) {
		if (item != null) {
			if (item.isFavored()) {
				favItem.setIcon(R.drawable.ic_action_favorite_on);
			} else {
				favItem.setIcon(R.drawable.ic_action_favorite_off);
			}
		}
	}

	/**
	 * Adds (favored true) or removes a VOD bookmark; refreshFavouriteMovies downloads the bookmarked
	 * movies again afterwards. Returns false when the user may not set bookmarks.
	 */
	public static boolean updateFavVod(Context ctx, boolean favored, String vodId, String title,
			boolean refreshFavouriteMovies) {
		// Checked before anything else, so a refused call starts no service and publishes no
		// event.
		if (!PermissionManager.isAllowed(ctx, PermissionManager.Action.SetVodBookmark)) {
			return false;
		}
		// The intent carries the whole request, and startService returns at once, so the network
		// work happens in the service, not here.
		Intent i = new Intent(ctx, DataDownloaderService.class);
		i.putExtra(DataDownloaderService.UPDATE_FAV_VOD, true);
		i.putExtra(DataDownloaderService.VOD_ID, vodId);
		i.putExtra(DataDownloaderService.ADD_TO_FAV, favored);
		i.putExtra(DataDownloaderService.DATA, refreshFavouriteMovies);
		ctx.startService(i);
		// Removals are not counted in statistics.
		if (favored)
			StatisticsManager.getInstance(ctx).publishEvent(new FavDictionary("vod", title));
		return true;
	}

	/**
	 * Adds (favored true) or removes a favourite channel. Returns false when the user may not set
	 * favourites.
	 */
	public static boolean updateFavChannels(Context ctx, boolean favored, String channelName) {
		// Same gate as for bookmarks, but with the channel action.
		if (!PermissionManager.isAllowed(ctx, PermissionManager.Action.SetFavChannel)) {
			return false;
		}
		Intent i = new Intent(ctx, DataDownloaderService.class);
		i.putExtra(DataDownloaderService.UPDATE_FAV_CHANNELS, true);
		i.putExtra(DataDownloaderService.CHANNEL_NAME, channelName);
		i.putExtra(DataDownloaderService.ADD_TO_FAV, favored);
		ctx.startService(i);
		if (favored)
			StatisticsManager.getInstance(ctx).publishEvent(new FavDictionary("channel", channelName));
		return true;
	}

	public static boolean negateFavVod(Context ctx, Favored vod, MenuItem favItem, String vodId, String title,
			boolean refreshFavouriteMovies) {
		if (vod == null) {
			return false;
		}
		vod.negateFavored();
		// Reads the state after the flip, so an item that was favoured sends a removal (false).
		final boolean isSent = updateFavVod(ctx, vod.isFavored(), vodId, title, refreshFavouriteMovies);
		updateBookmarks(vod, favItem);
		return isSent;
	}

	public static boolean negateFavChannels(Context ctx, Favored channel, MenuItem favItem, String channelName) {
		if (channel == null) {
			return false;
		}
		channel.negateFavored();
		// Example: a channel not yet favoured becomes favoured, sends ADD_TO_FAV true and shows
		// the filled favourite icon.
		final boolean isSent = updateFavChannels(ctx, channel.isFavored(), channelName);
		updateFavored(channel, favItem);
		return isSent;
	}

	/**
	 * Catch-up bookmarks are kept on the item only; no server call exists for them.
	 */
	public static boolean negateFavCatchup(Context ctx, Favored item, MenuItem favItem, String id) {
		if (item == null) {
			return false;
		}
		// The result is always true here, because nothing is sent that could be refused.
		item.negateFavored();
		updateBookmarks(item, favItem);
		return true;
	}
}
