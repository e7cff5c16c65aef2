/*
 * Downloads an image over HTTP, optionally scales it down toward a preferred size, saves it as a
 * PNG in app-private storage and announces it with a local broadcast. execute hands the stored URL
 * and size to a new ImageFromWebHelper. The helper skips any URL already listed in
 * DataDownloaderService.mUrlToDownload, and broadcasts at once if a file for the URL already
 * exists. Otherwise it marks the URL, fetches the body through handleInputStreamForUrl with a
 * decoding callback, saves any bitmap it got and unmarks the URL. Both the existence check and the
 * write name the file by passing the URL through Utils.removeSpecialCharactersFromUrl.
 */
package tv.norvator.app.services.handlers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

public class ImageFromWebHandler extends DataDownloaderHandler {

    /**
     * Added to each size ratio before truncating to int, so a ratio rounds up only when its
     * fractional part is 0.6 or more: 1.6 + 0.4 gives 2, while 1.5 + 0.4 = 1.9 gives 1.
     */
    private static final float bitmapScalePreferenceModifier = 0.4f;
    private String mUrl;
    private int mWidth;
    private int mHeight;

    /**
     * A width or height of 0 selects the full-size decode path in the helper; both must be
     * non-zero for scaling.
     */
    public ImageFromWebHandler(Context ctx, String url, int width, int height) {
        super(ctx);
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void execute() {
        loadImageFromWeb(mUrl, mWidth, mHeight);
    }

    /**
     * A fresh helper is built for each call, so its decode options and bitmap never carry over
     * from an earlier load.
     */
    private void loadImageFromWeb(String url, int preferredWidth, int preferredHeight) {
        new ImageFromWebHelper().loadImageFromWeb(mCtx, url, preferredWidth, preferredHeight);
    }

    /**
     * A null bitmap does nothing. The URL leaves the in-progress set after a successful write
     * (loadImageFromWeb also clears it when the attempt ends), and the broadcast goes out even
     * when the write throws.
     */
    private void saveImageToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                String localUrl = Utils.removeSpecialCharactersFromUrl(url);
                FileOutputStream fos = mCtx.openFileOutput(localUrl, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                DataDownloaderService.mUrlToDownload.remove(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendImageBroadcast(url);
        }
    }

    /**
     * The extra holds the original URL rather than the cache file name. It is sent both when an
     * image is freshly saved and when a cached file already exists.
     */
    private void sendImageBroadcast(String url) {
        Intent notifyIntent = new Intent();
        notifyIntent.putExtra("imageUrl", url);
        notifyIntent.setAction("tv.norvator.app.networking");
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(notifyIntent);
    }

    /**
     * Callback that handleInputStreamForUrl runs on the open, buffered response body; its return
     * value becomes that method's result.
     */
    private interface InputStreamHandler {

        public Object handleInputStream(InputStream inputStream) throws IOException;
    }

    // Auxiliary Classes
    protected class ImageFromWebHelper {

        protected FileInputStream mFis;
        protected Bitmap mBitmap = null;
        /**
         * Shared by both passes of a scaled load: the bounds pass fills outWidth and outHeight,
         * and the second pass reads them to set inSampleSize.
         */
        protected BitmapFactory.Options mOptions = new BitmapFactory.Options();

        private void loadImageFromWeb(final Context context, final String url, final int prefWidth, final int prefHeight) {
            // A URL that is already marked returns here without a broadcast, so only the attempt
            // that marked it reports the result.
            if (DataDownloaderService.mUrlToDownload.contains(url)) {
                // already downloading
                return;
            } else {
                // check if existing local version of this image
                try {
                    // Throws FileNotFoundException when no cached file exists. When the file
                    // opens, it is closed straight away and only the broadcast is sent, with no
                    // download.
                    mFis = context.openFileInput(Utils.removeSpecialCharactersFromUrl(url));
                    try {
                        mFis.close();
                        sendImageBroadcast(url);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    Log.w(this.getClass().getSimpleName(), "Image not found locally for " + url);
                }

                // Marked before the request and cleared once this attempt ends.
                DataDownloaderService.mUrlToDownload.add(url);

                // With both preferred sizes non-zero, the image is requested twice. The first pass
                // reads only its dimensions, and the second decodes it with a sample size.
                handleInputStreamForUrl(url, new InputStreamHandler() {

                    @Override
                    public Object handleInputStream(InputStream in) {
                        // Only get image descriptor first (to check size)
                        if (in != null) {
                            if (prefWidth != 0 && prefHeight != 0) {
                                // With inJustDecodeBounds set, decodeStream allocates no pixels
                                // and only fills outWidth and outHeight; the stream is then used
                                // up, hence the close and the new request below.
                                mOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(in, null, mOptions);
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    Log.w(ImageFromWebHandler.class.getSimpleName(), e);
                                    return null;
                                }
                                // The nested request's result, always null, is returned; the
                                // decoded image reaches the caller through mBitmap instead.
                                return handleInputStreamForUrl(url, new InputStreamHandler() {

                                    @Override
                                    public Object handleInputStream(InputStream in) {
                                        if (in != null) {
                                            mOptions.inJustDecodeBounds = true;
                                            // Example: a 1600x900 source with a preferred 400x400
                                            // gives 4.0 + 0.4 -> 4 and 2.25 + 0.4 -> 2. The larger
                                            // value, 4, is used, so the decoder keeps every fourth
                                            // pixel and gives about 400x225. Taking the larger
                                            // factor lets the more oversized side decide.
                                            mOptions.inSampleSize = Math.max((int) ((mOptions.outWidth / (float) prefWidth) + bitmapScalePreferenceModifier),
                                                    (int) ((mOptions.outHeight / (float) prefHeight) + bitmapScalePreferenceModifier));
                                            // Must be false again, or this decode would return no
                                            // bitmap and fill only the bounds.
                                            mOptions.inJustDecodeBounds = false;
                                            mBitmap = BitmapFactory.decodeStream(in, null, mOptions);
                                        }
                                        return null;
                                    }
                                });
                            } else {
                                // With either preferred size 0, the image is decoded at full size
                                // in one pass, and a successful decode is saved here at once.
                                mBitmap = BitmapFactory.decodeStream(in);
                                if (mBitmap != null) {
                                    saveImageToCache(url, mBitmap);
                                    return null;
                                } else {
                                    mOptions.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(in, null, mOptions);
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        Log.w(ImageFromWebHandler.class.getSimpleName(), e);
                                        return null;
                                    }
                                    return handleInputStreamForUrl(url, new InputStreamHandler() {

                                        @Override
                                        public Object handleInputStream(InputStream in) {
                                            if (in != null) {
                                                mOptions.inJustDecodeBounds = true;
                                                mOptions.inSampleSize = Math.max((int) ((mOptions.outWidth / (float) prefWidth) + bitmapScalePreferenceModifier),
                                                        (int) ((mOptions.outHeight / (float) prefHeight) + bitmapScalePreferenceModifier));
                                                mOptions.inJustDecodeBounds = false;
                                                mBitmap = BitmapFactory.decodeStream(in, null, mOptions);
                                            }
                                            return null;
                                        }
                                    });
                                }
                            }
                        }
                        return null;
                    }
                });
                // mBitmap stays null when a request failed, the stream was null or decoding
                // produced nothing, and then nothing is saved or broadcast.
                if (mBitmap != null) {
                    saveImageToCache(url, mBitmap);
                }
                // Removed whether or not a bitmap was produced, so a later call can try this URL
                // again.
                DataDownloaderService.mUrlToDownload.remove(url);
            }
        }

        /**
         * Opens the URL with automatic redirects off, follows one 302 by hand and passes the
         * buffered body to handler. It returns the handler's result, or null when creating the
         * URL, connecting or reading throws an IOException.
         */
        private Object handleInputStreamForUrl(String url, InputStreamHandler handler) {
            Object result = null;
            URL imgURL = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                imgURL = new URL(url);
                connection = (HttpURLConnection) imgURL.openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setDoInput(true);
                connection.connect();
                int code = connection.getResponseCode();
                // Only 302 is followed. Any other status goes on to getInputStream, which for
                // HttpURLConnection throws FileNotFoundException on 404 or 410, and IOException on
                // other error codes.
                if (code == 302) {
                    String loc = connection.getHeaderField("Location");
                    // handle the case where the protocol (http) is missing and the host isn't fully specified
                    loc = loc.toString().replaceAll(" ", "%20");
                    // A Location that is not a full URL is treated as relative and prefixed with
                    // WebServiceRequest.baseUrl.
                    if (!URLUtil.isValidUrl(loc)) {
                        loc = WebServiceRequest.baseUrl + loc;
                    }
                    URL redirect = new URL(loc);
                    connection.disconnect();
                    // The new connection is not connected explicitly; getInputStream below opens
                    // it.
                    connection = (HttpURLConnection) redirect.openConnection();
                }
                inputStream = new BufferedInputStream(connection.getInputStream());
                result = handler.handleInputStream(inputStream);
            } catch (FileNotFoundException e) {
                // nothing to load at this url
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.w(ImageFromWebHandler.class.getSimpleName(), e);
                        return null;
                    }
                }
            }
            return result;
        }
    }
}
