/*
 * Stand-in for the PlayReady SDK v1 (com.microsoft.playready), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: preparing a player reports an error.
 */
package com.microsoft.playready;

public interface TextInfo {
    String getLanguage();
}
