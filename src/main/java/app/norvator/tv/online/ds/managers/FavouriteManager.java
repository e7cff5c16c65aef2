/*
 * Static helpers that change favourite state for channels and on-demand videos. Each update first
 * asks the permission manager, which may open a logon screen and refuse. If allowed, the change
 * goes to the matching data-access class, and a statistics event is published only when an item
 * becomes a favourite. negateFavChannels flips the item's own flag, sends the update, and then
 * redraws a menu icon from the new flag.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.statistics.FavDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;

public class FavouriteManager {
	
	public static interface Favored {
		public boolean isFavored();
		public void negateFavored();
	}
	
	public static final String FAVOURITES_CHANGED = "favouritesChanged";
	
    /**
     * A null item leaves the icon as it is; favItem must be non-null whenever item is set.
     */
    public static void updateFavored(Favored item, MenuItem favItem) {
        if(item != null) {
            if(item.isFavored()) {
                favItem.setIcon(R.drawable.ic_action_favorite_on);
            } else {
                favItem.setIcon(R.drawable.ic_action_favorite_off_player);
            }
        }
    }

    /**
     * Updates the favorite vod
     * 
     * @param favored
     * @param contentName
     *            . The content name
     */
    public static void updateFavVod(Context ctx, boolean favored,
            String contentId, final String contentName,
            VodAQueryOnCompleteListener<String,String> callback) {
    	// A refusal returns early, so the change is neither sent nor counted.
    	if(!PermissionManager.isAllowed(ctx, PermissionManager.Action.SetVodBookmark)) {
    		return;
    	}
        VodAqDataAccess.updateFavorites(ctx, contentId, favored, callback);
        if(favored)
         StatisticsManager.getInstance(ctx).publishEvent(new FavDictionary("vod", contentName));
    }

    /**
     * Updates the favorite channels
     * 
     * @param channelName
     *            . The channel name
     */
    public static boolean updateFavChannels(Context ctx, boolean favored,
            String channelName) {
        if (!PermissionManager.isAllowed(ctx, PermissionManager.Action.SetFavChannel)) {
        	return false;
        }
        // No callback is passed, so the caller is not told when the backend update finishes.
        EpgAqDataAccess.updateFavorites(ctx, channelName, favored, null);
        if(favored)
            StatisticsManager.getInstance(ctx).publishEvent(new FavDictionary("channel", channelName));
        return true;
    }
    

    /**
     * Performs favorite action for tv channels
     */
    public static boolean negateFavChannels(Context ctx, Favored channel, MenuItem favItem, String channelName) {
        if(channel == null) {
            return false;
        }
        // The item's flag is flipped first, and the icon then follows that flag whatever
        // updateFavChannels returns.
        channel.negateFavored();

        //Update favorites.
        final boolean isChecked = FavouriteManager.updateFavChannels(ctx, channel.isFavored(), channelName);
        updateFavored(channel, favItem);
        // Returns whether the change was allowed and sent, not the new favourite state.
        return isChecked;
    }
    

}
