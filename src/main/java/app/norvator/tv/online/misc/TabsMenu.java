/*
 * Defines eight fixed enum constants, one per tab-menu entry, in declaration order.
 */
package app.norvator.tv.online.misc;

public enum TabsMenu {
        Home,
        WatchTv,
        TvGuide,
        CatchupTv,
        Recording,
        Vod,
        Remote,
        MyAccount,
}
