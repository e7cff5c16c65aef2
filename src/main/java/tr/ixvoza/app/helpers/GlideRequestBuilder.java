package tr.ixvoza.app.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Request builder whose chained calls return {@link GlideRequestBuilder}.
 *
 * @param <TranscodeType> The type of resource the built request loads.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<
            TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestBuilder<TranscodeType> s0(com.bumptech.glide.q.e_2<TranscodeType> requestListener) {
        super.s0(requestListener);
        return this;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.q.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>)super.a(requestOptions);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>)super.clone();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestBuilder<TranscodeType> d(Class<?> decodeClass) {
        return (GlideRequestBuilder<TranscodeType>)super.d(decodeClass);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestBuilder<TranscodeType> e(com.bumptech.glide.load.engine.j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>)super.e(diskCacheStrategy);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public GlideRequestBuilder<TranscodeType> f(com.bumptech.glide.load.resource.bitmap.k transformation) {
        return (GlideRequestBuilder<TranscodeType>)super.f(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> I0(Object model) {
        super.I0(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> J0(String model) {
        super.J0(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder<TranscodeType>)super.Q();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>)super.R();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> T() {
        return (GlideRequestBuilder<TranscodeType>)super.T();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Y(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>)super.Y(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Z(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>)super.Z(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a0(com.bumptech.glide.g_2 priority) {
        return (GlideRequestBuilder<TranscodeType>)super.a0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> g0(com.bumptech.glide.load.g_2<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>)super.g0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h0(com.bumptech.glide.load.f_2 signature) {
        return (GlideRequestBuilder<TranscodeType>)super.h0(signature);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>)super.i0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>)super.j0(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m0(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>)super.m0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> r0(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>)super.r0(isTransformationRequired);
    }
}
