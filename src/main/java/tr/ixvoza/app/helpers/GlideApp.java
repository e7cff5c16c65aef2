/*
 * Returns Glide's request manager for the context, cast to GlideRequests. The cast only succeeds
 * when Glide is set up to create GlideRequests instances.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point that hands out {@link GlideRequests}.
 */
public final class GlideApp  {
    /**
     * @see Glide#with(Context)
     */
    public static GlideRequests with(Context context)
    {
        return (GlideRequests)Glide.with(context);
    }
}
