/*
 * Reads the title and message extras into fields, then finishes at once from onCreate without
 * setting any content view, so nothing is shown.
 */
package tv.norvator.app.activities;

import android.app.Activity;
import android.os.Bundle;

public class AlertActivity extends Activity {

	/**
	 * The keys are prefixed with the class name.
	 */
	public final static String TITLE = AlertActivity.class.getName() + ".TITLE";
	public final static String MESSAGE = AlertActivity.class.getName() + ".MESSAGE";
	
	private String mTitle;
	private String mMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTitle = getIntent().getStringExtra(TITLE);
		mMessage = getIntent().getStringExtra(MESSAGE);

		finish();
	}
}
