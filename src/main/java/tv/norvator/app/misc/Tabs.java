/*
 * Four constants: Home, WatchTv, TvGuide and Vod.
 */
package tv.norvator.app.misc;

public enum Tabs {
	Home, WatchTv, TvGuide, Vod, 
}
