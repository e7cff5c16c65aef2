package app.norvator.tv.online.misc;

import android.app.Activity;
import android.content.Intent;
import androidx.core.app.TaskStackBuilder;

public class NavUtils {
	/**
	 * Up navigation: rebuilds the parent stack in a new task when needed, else returns to the
	 * parent with CLEAR_TOP.
	 */
	public static void navigateUpFromSameTask(Activity ctx) {
	    Intent upIntent = androidx.core.app.NavUtils.getParentActivityIntent(ctx);
	    if (androidx.core.app.NavUtils.shouldUpRecreateTask(ctx, upIntent)) {
	        // This activity is NOT part of this app's task, so create a new task
	        // when navigating up, with a synthesized back stack.
	        TaskStackBuilder.create(ctx)
	                // Add all of this activity's parents to the back stack
	                .addParentStack(ctx)
	                // Navigate up to the closest parent
	                .startActivities();
	    } else {
	        // This activity is part of this app's task, so simply
	        // navigate up to the logical parent activity.
	    	Intent startIntent = androidx.core.app.NavUtils.getParentActivityIntent(ctx);
	    	// CLEAR_TOP reuses the parent already on the stack instead of stacking a new one;
	    	// finish then drops this activity.
	    	startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ctx.startActivity(startIntent);
	        ctx.finish();
	    }
	}
}
