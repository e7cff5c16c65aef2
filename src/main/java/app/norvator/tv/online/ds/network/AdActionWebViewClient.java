/*
 * Turns navigations inside an ad WebView into app actions. The text after the oadest= marker is
 * URL-decoded as UTF-8 and dispatched on its prefix to one listener callback: a channel by name or
 * number, a VOD item from an app JSON payload, or any other URL as a webpage.
 */
package app.norvator.tv.online.ds.network;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActionWebViewClient extends WebViewClient {

    public AdActionWebViewClient(AdActionWebViewClient.AdActionListener listener) {
        mListener = listener;
    }

    private final AdActionListener mListener;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Stays false if decoding or JSON parsing throws, which lets the WebView load the URL
        // itself; true tells the WebView the app handled it.
        boolean b = false;
        Log.v(getClass().getSimpleName(), "Ad action URL: " + url);

        try {
            String oadest = "oadest=";
            final String srcUrl = URLDecoder.decode(url.substring(url.indexOf(oadest) + oadest.length()), "UTF-8");

            String urlAfterAll = srcUrl;
            if (urlAfterAll.startsWith("http://")) {
                urlAfterAll = urlAfterAll.replaceFirst("http://", "");
            }

            if (urlAfterAll.startsWith("_channel:")) {
                // replace removes every occurrence of the marker, not just the leading one.
                String channel = urlAfterAll.replace("_channel:", "");
                mListener.browseToChannel(channel);
            } else if (urlAfterAll.startsWith("_channelNr:")) {
                try {
                    int channelNr = Integer.parseInt(urlAfterAll.replace("_channelNr:", ""));
                    mListener.browseToChannel(channelNr);
                } catch (Exception ex) {
                    // A non-numeric channel number is logged here, and the method still returns
                    // true.
                    ex.printStackTrace();
                }
            } else if (urlAfterAll.startsWith("_app:")) {
                JSONObject o = new JSONObject(urlAfterAll.replace("_app:", ""));
                String name = o.getString("name");
                // Any other app name is ignored, but the URL still counts as handled.
                if ("vod".equals(name)) {
                    String params = o.getString("params");
                    // The first three characters of params are dropped, and the rest is passed as
                    // the VOD id.
                    params = params.substring(3);
                    mListener.openVod(params);
                }
            } else {
                // other type of URL
                mListener.openWebpage(srcUrl);
            }
            b = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return b;
    }

    public interface AdActionListener {

        void browseToChannel(int channelNr);

        void browseToChannel(String channelName);

        void openVod(String vodId);

        void openWebpage(String url);
    }
}
