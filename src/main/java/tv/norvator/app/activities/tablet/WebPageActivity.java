/*
 * Tablet web page screen whose behaviour all comes from AbstractWebPageActivity.
 */
package tv.norvator.app.activities.tablet;

import tv.norvator.app.activities.AbstractWebPageActivity;

public class WebPageActivity extends AbstractWebPageActivity {
}
