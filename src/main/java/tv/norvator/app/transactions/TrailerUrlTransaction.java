/*
 * Gets a movie trailer URL from trailerurl.aspx with the same parameters as the movie URL request:
 * id, device id, device type and an optional deal name. The url field is returned as given, with
 * no further resolution.
 */
package tv.norvator.app.transactions;

import android.content.Context;

import org.json.JSONObject;

import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;

public class TrailerUrlTransaction extends AbstractTransaction {

    private Context mCtx;
    private String mMovieId;
    private boolean isTablet;
    private String mDealName;

    public TrailerUrlTransaction(Context ctx, String movieId) {
        mCtx = ctx;
        mMovieId = movieId;
        isTablet = SystemHelper.isTablet(ctx);
        // Deal lookup happens once here; a null deal leaves dn out.
        mDealName = VodUtils.getDealForMovie(ctx, movieId);
    }

    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        getRequest().setURL(WebServiceRequest.baseUrl, "trailerurl.aspx");
        getRequest().addParameter("id", mMovieId);
        getRequest().addParameter("a", "vft");
        getRequest().addParameter("u", SystemHelper.getDeviceId(mCtx));
        if (mDealName != null) {
            getRequest().addParameter("dn", mDealName);
        }

        String devType;
        // d is 1 for tablets and 2 for phones.
        if (isTablet) {
            devType = "1";
        } else {
            devType = "2";
        }
        getRequest().addParameter("d", devType);

        String json = getRequest().execute();

        String url;
        try {
            // A missing url key, an unparseable reply or any other exception gives null.
            url = new JSONObject(json).getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }
}
