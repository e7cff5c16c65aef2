/*
 * Stand-in for the PlayReady SDK v1 (com.microsoft.playready), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: preparing a player reports an error.
 */
package com.microsoft.playready;

public class SimpleLicenseAcquisitionPlugin {
    private String mCustomData;
    private String mLicenseServerUriOverride;

    public void setChallengeCustomData(String customData) { mCustomData = customData; }
    public String getLicenseServerUriOverride() { return mLicenseServerUriOverride; }

    /** Sends nothing and so gets no licence. */
    public byte[] doLicenseRequest(byte[] challenge, String embeddedLicenseServerUri) throws Exception {
        throw new MediaException("no licence server");
    }
}
