package tr.ixvoza.app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideRequests extends RequestManager
{
    public GlideRequests(Glide glide, com.bumptech.glide.n.h_2 lifecycle,
                         com.bumptech.glide.n.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void v(com.bumptech.glide.q.f_2 options) {
        if (options instanceof GlideRequestOptions) {
            super.v(options);
        } else {
            // Wrap other options so the stored options are always GlideRequestOptions.
            super.v(new GlideRequestOptions().a(options));
        }
    }

    @Override
    public GlideRequestBuilder<Bitmap> k() {
        return (GlideRequestBuilder<Bitmap>)super.k();
    }

    @Override
    public GlideRequestBuilder<Drawable> l() {
        return (GlideRequestBuilder<Drawable>)super.l();
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> j(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<Drawable> loadString(String string)
    {
        return (GlideRequestBuilder<Drawable>)super.q(string);
    }
}
