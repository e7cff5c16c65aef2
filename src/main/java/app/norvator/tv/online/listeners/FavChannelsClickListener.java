/*
 * Receives short and long clicks on a favourite channel, identified by its name.
 */
package app.norvator.tv.online.listeners;

public interface FavChannelsClickListener {

	void onChannelClick(String channelName);

	void onLongChannelClick(String channelName);
	
}
