/*
 * Stand-in for the PlayReady SDK v2 (com.microsoft.playready2), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: prepare() fails with a DrmException.
 */
package com.microsoft.playready2;

public class SimpleLicenseAcquisitionPlugin {
    private String mCustomData;

    public void setChallengeCustomData(String customData) { mCustomData = customData; }
}
