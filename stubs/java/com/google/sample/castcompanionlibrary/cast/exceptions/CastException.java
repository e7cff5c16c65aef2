/*
 * Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary), which no registry serves:
 * only the members app.norvator.tv.online calls. It finds no Cast device, so it is never connected.
 */
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {
    public CastException() { super(); }

    public CastException(String msg) { super(msg); }
}
