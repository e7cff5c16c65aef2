/*
 * Stand-in for the PlayReady SDK v2 (com.microsoft.playready2), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: prepare() fails with a DrmException.
 */
package com.microsoft.playready2;

public class MediaException extends Exception {
    public MediaException(String msg) { super(msg); }
}
