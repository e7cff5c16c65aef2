package app.norvator.tv.online.ds.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 *
 * customized VolleyNetworkImageView implementation in order to
 * allow VolleyNetworkImageView to apply animation every time when image has changed either to error,
 * or to default, or to a another url
 *
 */

public class CookieNetworkImageView extends ImageView {
    /** The URL of the network image to load */
    private String mUrl;

    /**
     * Resource ID of an image to be used as a default image while the network image is being
     * loaded
     */
    private int mDefaultImageId;
    /**
     * Default image ID before the latest setDefaultImageResId call; isDefaultAndError compares it
     * with mErrorImageIdLast.
     */
    private int mDefaultImageIdLast;

    /**
     * Resource ID of an image to be used if the network image fails to load
     */
    private int mErrorImageId;
    /**
     * Error image ID before the latest setErrorImageResId call; the counterpart of
     * mDefaultImageIdLast.
     */
    private int mErrorImageIdLast;

    /** Local copy of the ImageLoader. */
    private ImageLoader mImageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer mImageContainer;

    /** animation started whenever the shown image changes */
    private Animation mAnimation;

    private BitmapLoadedListener mBitmapLoadedListener;

    /**
     * URL from before the latest setImageUrl call; isSameUrl compares mUrl with it, ignoring case.
     */
    private String mLastUrl;

    /**
     * Kind of image last animated in. It starts as NONE, so the first real image always animates.
     */
    private ActiveImage mActiveImage = ActiveImage.NONE;

    protected enum ActiveImage {URL, DEFAULT, ERROR, NONE}

    public interface BitmapLoadedListener{
        public void onCompleted(Bitmap bitmap);
    }

    public CookieNetworkImageView(Context context) {
        this(context, null);
    }

    public CookieNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CookieNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     * @param animation Animation to be used when the shown image changes
     * @param bitmapLoadedListener notified when a bitmap has been loaded, may be null
     */
    public void setImageUrl(String url, ImageLoader imageLoader,
                            Animation animation, BitmapLoadedListener bitmapLoadedListener) {
        // Must be saved before mUrl is overwritten, or isSameUrl would compare the new URL with
        // itself.
        mLastUrl = mUrl;
        mUrl = url;
        mImageLoader = imageLoader;
        mAnimation = animation;
        mBitmapLoadedListener = bitmapLoadedListener;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false);
    }

    /**
     * Sets the default image resource ID to be used for this view until the
     * attempts to load it complete.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageIdLast = mDefaultImageId;
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event
     * that the image requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageIdLast = mErrorImageId;
        mErrorImageId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {

        // avoid unnessesary loading when URLs are equal
        if (isSameUrl(ActiveImage.URL)) {
            // The URL image is already showing and the URL only differs from the previous one by
            // case, so there is no new request and no animation.
            return;
        }

        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Calculate the max image width / height to use while ignoring WRAP_CONTENT dimens.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Before measurement both sides are 0, so wait unless both are WRAP_CONTENT; onLayout
        // calls this again once there is a size.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            // Dropping the container lets a later non-empty URL start a fresh request instead of
            // matching the old one.
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // The same URL, in flight or finished, is left alone.
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // The default (or an empty image) shows while the new URL loads.
                setDefaultImageOrNull();

            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        // A WRAP_CONTENT side passes 0, which ImageLoader treats as no limit; a 300 px wide view
        // with wrapped height asks for 300 by 0.
        ImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl,
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An ID of 0 means no error image is set, so the current image stays.
                        if (mErrorImageId != 0) {
                            showAnimation(ActiveImage.ERROR);
                            setImageResource(mErrorImageId);
                        }
                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        // If this was an immediate response that was delivered inside of a layout
                        // pass do not set the image immediately as it will trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image by posting back to
                        // the main thread.
                        if (isImmediate && isInLayoutPass) {
                            // Re-entering with isImmediate false applies the image after the
                            // layout pass has finished.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

                        // bitmap is loaded OK
                        if (response.getBitmap() != null) {
                            showAnimation(ActiveImage.URL);
                            setImageBitmap(response.getBitmap());
                            // The listener hears only about real bitmaps, never about default or
                            // error images.
                            if(isBitmapLoadedListenerAvailable()){
                                callOnBitmapLoaded(response.getBitmap());
                            }

                        // bitmap is null. in other words, response is empty and a default image can be loaded
                        } else if (mDefaultImageId != 0) {
                            // A null bitmap comes with the immediate response when the image is
                            // not cached yet. The default image shows until the network response
                            // follows.
                            showAnimation(ActiveImage.DEFAULT);
                            setImageResource(mDefaultImageId);
                        }
                    }
                }, maxWidth, maxHeight,
                ScaleType.CENTER);

        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }

    /**
     * Shows the default image if one is set; otherwise clears the image and marks NONE.
     */
    private void setDefaultImageOrNull() {
        if(mDefaultImageId != 0) {
            showAnimation(ActiveImage.DEFAULT);
            setImageResource(mDefaultImageId);
        } else {
            showAnimation(ActiveImage.NONE);
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Retries now that layout has given the view a size. Passing true defers cached responses
        // so they are not applied inside layout.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Records which kind of image is now shown and restarts the animation. Callers invoke it
     * before setting the image. It is skipped when nothing visibly changes.
     */
    protected void showAnimation(ActiveImage newActiveImage) {
        // avoid duplicate operation
        if (   mActiveImage == newActiveImage
                || isSameUrl(newActiveImage)
                || (mDefaultImageId == mErrorImageId
                        && isDefaultAndError(newActiveImage))) {
            return;
        }

        mActiveImage = newActiveImage;
        clearAnimation();
        if (mAnimation != null) {
            startAnimation(mAnimation);
        }
    }

    /**
     * Switching between default and error counts as no change when both IDs were also equal before
     * the latest setters. Together with the current-ID check in showAnimation, this means equal
     * images do not re-animate.
     */
    protected boolean isDefaultAndError(ActiveImage newActiveImage){
        return mDefaultImageIdLast == mErrorImageIdLast
                && (mActiveImage == ActiveImage.DEFAULT || mActiveImage == ActiveImage.ERROR)
                && (newActiveImage == ActiveImage.DEFAULT|| newActiveImage == ActiveImage.ERROR);
    }

    /**
     * True only when the URL image is active, a URL image is requested again, and mUrl equals the
     * previous URL, ignoring case.
     */
    protected boolean isSameUrl(ActiveImage newActiveImage) {
        return      mActiveImage == ActiveImage.URL && newActiveImage == ActiveImage.URL
                && mUrl != null && mUrl.equalsIgnoreCase(mLastUrl);
    }

    protected boolean isBitmapLoadedListenerAvailable(){
        return mBitmapLoadedListener != null;
    }

    /**
     * Precondition: the listener is non-null. Callers check isBitmapLoadedListenerAvailable first.
     */
    protected void callOnBitmapLoaded(Bitmap bm){
        mBitmapLoadedListener.onCompleted(bm);
    }

}
