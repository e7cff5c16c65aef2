/*
 * Names the eight VOD menu sections a screen can select.
 */
package tv.norvator.app.vod;

public enum VodMenuType {
    MobistarSelection,
    Top10,
    Newest,
    Genre,
    MyMovies,
    DownloadQueue,
    History,
    Favorites
}
