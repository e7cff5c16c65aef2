/*
 * Tablet catch-up screen that reuses the video-on-demand activity's behavior unchanged.
 */
package app.norvator.tv.online.vod.activities.tablet;

import android.os.Bundle;

public class CatchupLandingPageActivity extends AbstractVodMoviesActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
