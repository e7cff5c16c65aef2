package app.norvator.tv.online.ds.stbcommunication;

/**
 * Various states of connection to the STB.
 */
public enum ConnectionState {

    /** Not connected to the STB */
    DISCONNECTED,

    /** Connection to the STB is being established */
    CONNECTING,

    /** Connection to STB is established */
    CONNECTED

}
