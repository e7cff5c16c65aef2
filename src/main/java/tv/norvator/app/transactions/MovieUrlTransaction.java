package tv.norvator.app.transactions;

import android.content.Context;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.norvator.app.data.DmUrlManager;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

/**
 * Resolves a playable URL for a movie; d is 1 on tablets and 2 on phones, and dn is sent only when
 * a deal exists.
 */
public class MovieUrlTransaction extends AbstractTransaction {

    private Context mCtx;
    private String mMovieId;
    private boolean isTablet;
    private String mDealName;

    public MovieUrlTransaction(Context ctx, String movieId) {
        mCtx = ctx;
        mMovieId = movieId;
        isTablet = SystemHelper.isTablet(ctx);
        // Tablet flag and deal are fixed at construction; the device id is read at execute time.
        mDealName = VodUtils.getDealForMovie(ctx, movieId);
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        getRequest().setURL(WebServiceRequest.baseUrl, "movieurl.aspx");
        getRequest().addParameter("id", mMovieId);
        getRequest().addParameter("a", "vft");
        getRequest().addParameter("u", SystemHelper.getDeviceId(mCtx));
        if (mDealName != null) {
            getRequest().addParameter("dn", mDealName);
        }

        String devType;
        if (isTablet) {
            devType = "1";
        } else {
            devType = "2";
        }
        getRequest().addParameter("d", devType);

        String json = getRequest().execute();
        String url;
        try {
            url = new JSONObject(json).getString("url");
            // A value of "x" plus five lowercase letters or digits, e.g. "xab12c", is resolved
            // through DmUrlManager; other values are returned as given.
            boolean dm = Pattern.matches("^x[a-z0-9]{5}$", url);
            boolean smil = Pattern.matches("^[a-z0-9]{24}$", url);
            if (dm) url = new DmUrlManager(mCtx).retrieveUrlSync(url, null);
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }
}
