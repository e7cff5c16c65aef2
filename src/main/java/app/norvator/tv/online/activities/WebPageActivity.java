/*
 * Displays one web page inside a WebPageFragment, taking its address from the WEB_PAGE_URL extra.
 * The bar shows a back title and icon, and the home button closes the activity. Orientation is
 * locked by device type as in the other screens.
 */
package app.norvator.tv.online.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.WebPageFragment;

public class WebPageActivity extends AppCompatActivity {

	/**
	 * Intent extra key for the page address; onCreate reads it from the extras without a null
	 * check.
	 */
	public static final String WEB_PAGE_URL = "webPageUrl";

	private WebPageFragment mWebPageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fragment_layout_drawer);

		if (UIHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		initActionBar();

		mWebPageFragment = new WebPageFragment();

		String url = getIntent().getExtras().getString(WEB_PAGE_URL);
		// The URL is handed to the fragment through a setter rather than as fragment arguments.
		mWebPageFragment.setUrlToLoad(url);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mWebPageFragment).commit();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.back));
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes and reports the event as handled; any other item is left to the
		// superclass.
		boolean onOptionsItemSelected = false;

		switch (item.getItemId()) {
			// respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				onOptionsItemSelected = true;
				break;

			default:
				onOptionsItemSelected = super.onOptionsItemSelected(item);
				break;

		}
		return onOptionsItemSelected;
	}

}
