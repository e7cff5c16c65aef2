/*
 * Request manager whose builders are GlideRequestBuilder instances and whose stored default
 * options are always GlideRequestOptions. The as method is the single place builders are created,
 * so the narrowing casts in asBitmap, asDrawable and load hold whenever the base builds through
 * as.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideRequests extends RequestManager
{
    public GlideRequests(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
                         com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Wrap other options so the stored options are always GlideRequestOptions.
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>)super.asDrawable();
    }

    /**
     * Every typed builder starts here, passing this manager along with its glide and context
     * fields to the package-private builder constructor.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * Starts a Drawable request for a string model and returns it with the narrowed builder type.
     */
    public GlideRequestBuilder<Drawable> load(String string)
    {
        return (GlideRequestBuilder<Drawable>)super.load(string);
    }
}
