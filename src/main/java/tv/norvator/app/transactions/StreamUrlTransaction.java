/*
 * Gets a channel stream URL from stream.aspx, sending device type, channel id, preferred
 * languages, device id and an optional time. When the reply's flags mark it, the URL is passed
 * through DmUrlManager on the calling thread before being returned; a missing url or unparseable
 * reply gives null.
 */
package tv.norvator.app.transactions;

import android.content.Context;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.DmUrlManager;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class StreamUrlTransaction extends AbstractTransaction {

    private final boolean isTablet;
    private final String mId;
    private final String mDeviceId;
    private final long mTime;
    private Context mCtx;
    /**
     * Shared by all instances: read from preferences by the first constructor call, falling back
     * to the current locale, and not re-read afterwards, so later preference changes are not
     * picked up in this process.
     */
    private static String sPreferredLangs;

    public StreamUrlTransaction(Context ctx, String channelId, long time) {
        mCtx = ctx;
        isTablet = SystemHelper.isTablet(ctx);
        mId = channelId;
        mDeviceId = SystemHelper.getDeviceId(ctx);
        mTime = time;
        if (sPreferredLangs == null) {
            sPreferredLangs = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE)
                    .getString("epgPrefferedLangs", SystemHelper.getCurrentLocaleAsString());
        }
    }

    @Override
    public final String execute() throws NetworkUnavailableException, NotLoggedInException {
        WebServiceRequest r = getRequest();
        r.setURL(WebServiceRequest.baseUrl, "stream.aspx");
        String devType;
        if (isTablet) {
            devType = "1";
        } else {
            devType = "2";
        }
        r.addParameter("d", devType);
        r.addParameter("id", mId);
        r.addParameter("lng", sPreferredLangs);
        r.addParameter("a", "vft");
        r.addParameter("u", mDeviceId);
        // A time of zero or below leaves t out.
        if (mTime > 0) {
            r.addParameter("t", Long.toString(mTime));
        }
        String response = r.execute();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("url")) {
                String url = obj.getString("url");
                boolean solo = Pattern.matches("http://.*:1935/live/.*playlist\\.m3u8.*", url);
                boolean dm = checkIfDm(obj);
                if (dm)
                    url = new DmUrlManager(mCtx).retrieveUrlSync(url, DmUrlManager.DmField.stream_h264_hq_url);
                return url;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tests bit 14 of flags, e.g. flags 16384 or 16385 give true, while 8192 or a missing flags
     * key give false.
     */
    private boolean checkIfDm(JSONObject o) {
        int i = o.optInt("flags", 0);
        return (i & (1 << 14)) > 0;
    }

}
