/*
 * Mirrors GlideRequestBuilder for RequestOptions: each override delegates to the base and returns
 * the result as GlideRequestOptions, so option chains keep this type. GlideRequests relies on it
 * to store every default option set as this class. The class is final, so the casts only ever see
 * this exact type or copies of it.
 */
package tr.ixvoza.app.helpers;

import android.graphics.Bitmap;

/**
 * Request options whose chained calls return {@link GlideRequestOptions}.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable
{
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy transformation) {
        return (GlideRequestOptions)super.downsample(transformation);
    }

    /**
     * Calls the base lock and returns this instance, keeping the chained type without a cast.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions lock() {
        super.lock();
        return this;
    }

    /**
     * These three choose how the image is scaled to fit its target, each through the base's
     * matching transformation.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions)super.centerCrop();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.centerInside();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions)super.fitCenter();
    }

    /**
     * Width and height are the target size in pixels that the load uses instead of the view's own
     * size.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions)super.override(width, height);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions)super.placeholder(resourceId);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions)super.priority(priority);
    }

    /**
     * Stores a typed option value keyed by the option, and the generic Y ties the value's type to
     * the option's type.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public <Y> GlideRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideRequestOptions)super.set(option, value);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions signature(com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions)super.signature(key);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions)super.skipMemoryCache(skipMemoryCache);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.transform(transformation);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        return (GlideRequestOptions)super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }

    /**
     * Merges another option set into this one. GlideRequests calls it on a fresh instance to turn
     * plain RequestOptions into this type.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (GlideRequestOptions)super.apply(requestOptions);
    }

    /**
     * autoClone and clone both hand back a GlideRequestOptions, since cloning keeps the runtime
     * class of this final type.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions)super.autoClone();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions decode(Class<?> decodeClass) {
        return (GlideRequestOptions)super.decode(decodeClass);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }
}
