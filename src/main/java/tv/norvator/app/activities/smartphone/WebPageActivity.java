/*
 * Adds no members, so it behaves exactly as AbstractWebPageActivity.
 */
package tv.norvator.app.activities.smartphone;

import tv.norvator.app.activities.AbstractWebPageActivity;

public class WebPageActivity extends AbstractWebPageActivity {

}
