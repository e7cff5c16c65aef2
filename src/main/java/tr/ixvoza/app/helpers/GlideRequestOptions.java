package tr.ixvoza.app.helpers;

import android.graphics.Bitmap;

/**
 * Request options whose chained calls return {@link GlideRequestOptions}.
 */
public final class GlideRequestOptions extends com.bumptech.glide.q.f_2 implements Cloneable
{
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions f(com.bumptech.glide.load.resource.bitmap.k transformation) {
        return (GlideRequestOptions)super.f(transformation);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions P() {
        super.P();
        return this;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions)super.Q();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions)super.R();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions)super.T();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions Y(int width, int height) {
        return (GlideRequestOptions)super.Y(width, height);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions Z(int resourceId) {
        return (GlideRequestOptions)super.Z(resourceId);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions a0(com.bumptech.glide.g_2 priority) {
        return (GlideRequestOptions)super.a0(priority);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public <Y> GlideRequestOptions g0(com.bumptech.glide.load.g_2<Y> option, Y value) {
        return (GlideRequestOptions)super.g0(option, value);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions h0(com.bumptech.glide.load.f_2 key) {
        return (GlideRequestOptions)super.h0(key);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions i0(float sizeMultiplier) {
        return (GlideRequestOptions)super.i0(sizeMultiplier);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions j0(boolean skipMemoryCache) {
        return (GlideRequestOptions)super.j0(skipMemoryCache);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions m0(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestOptions)super.m0(transformation);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions r0(boolean isTransformationRequired) {
        return (GlideRequestOptions)super.r0(isTransformationRequired);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions a(com.bumptech.glide.q.a_2<?> requestOptions) {
        return (GlideRequestOptions)super.a(requestOptions);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions)super.b();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions d(Class<?> decodeClass) {
        return (GlideRequestOptions)super.d(decodeClass);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions e(com.bumptech.glide.load.engine.j diskCacheStrategy) {
        return (GlideRequestOptions)super.e(diskCacheStrategy);
    }
}
