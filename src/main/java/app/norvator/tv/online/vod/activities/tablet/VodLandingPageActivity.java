/*
 * Tablet video-on-demand landing screen that reuses the base activity's behavior unchanged.
 */
package app.norvator.tv.online.vod.activities.tablet;

import android.os.Bundle;

public class VodLandingPageActivity extends AbstractVodMoviesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
