/*
 * Shows the details of one VOD movie on phones. onCreate stores the movie id, owner id, owner flag
 * and optional shared cover from the intent in fields inherited from AbstractVodDetailsActivity,
 * then builds the views. onResume requests the movie details with the activity itself as the last
 * argument. When the screen finishes, onPause recolours the up arrow.
 */
package app.norvator.tv.online.vod.activities.smartphone;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.vod.activities.AbstractVodDetailsActivity;

public class VodDetailsActivity2 extends AbstractVodDetailsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vod_details2_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A fresh VODMovie is in place before onResume issues the details request, which only
        // happens after onCreate has finished.
        mMovie = new VODMovie();

        mImageLoadHelper = new ImageLoadHelper();
        mVodID = getIntent().getExtras().getString(AbstractVodDetailsActivity.VOD_ID);
        mOwnerID = getIntent().getExtras().getString(AbstractVodDetailsActivity.OWNER_ID);
        // A missing owner flag reads as 0.
        mOwnerFlag = getIntent().getExtras().getLong(AbstractVodDetailsActivity.OWNER_FLAG, 0);
        // The cover is only assigned when the extra is present; otherwise mSharedCover keeps
        // whatever value the base class gave it.
        if (getIntent().getExtras().containsKey(COVER))
            mSharedCover = getIntent().getStringExtra(COVER);
        // Runs after setContentView and after the ids are stored, so view lookups find the
        // inflated layout.
        initDetailsViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen asks for the details again.
        VodAqDataAccess.getMovieDetails(this, mOwnerID, mVodID, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes through onBackPressed, the same path as the hardware back
                // key, rather than calling finish directly.
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is really leaving: the back arrow drawable is tinted with
        // drawer_arrow_color using SRC_ATOP and set as the up indicator.
        if (isFinishing()) {
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.drawer_arrow_color), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }
}
