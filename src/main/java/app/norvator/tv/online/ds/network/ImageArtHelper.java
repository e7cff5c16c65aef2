/*
 * Static lookups, with no state of their own, that pick placeholder drawables, image alpha and
 * image URLs for items from simple flags.
 */
package app.norvator.tv.online.ds.network;

import app.norvator.tv.online.R;

public class ImageArtHelper {
    protected static final float ALPHA_ITEM_ON = 1.0f;
    protected static final float ALPHA_ITEM_OFF = 0.3f;

    /**
     * Off items are drawn at 30 percent opacity and on items fully opaque.
     */
    public static float alphaIsItemOn(boolean isContentOn) {
        return isContentOn ? ALPHA_ITEM_ON : ALPHA_ITEM_OFF;
    }

    public static int resIdSearch(int type) {
        // The four listed type values share the search drawable; every other value returns 0,
        // which is not a valid resource id.
        switch (type) {
            case 0x0004:
            case 0x1000:
            case 0x2000:
            case 0x8000:
                return R.drawable.vod_search_img110x110;
            default:
                return 0;
        }
    }

    /**
     * Adult items get an empty URL in place of the given one.
     */
    public static String urlIsAdult(boolean isAdult, String url) {
        return isAdult ? "" : url;
    }

    public static int resIdMultimedia(boolean isLandscape) {
        return isLandscape ? R.drawable.default_multimedia_img100x65 : R.drawable.default_multimedia_img60x80;
    }

    public static int resIdMultimediaVOD(boolean isTablet) {
        return isTablet ? R.drawable.default_multimedia_img1280x720 : R.drawable.default_multimedia_img590x337;
    }

    public static int resIdChannel() {
        return R.drawable.def_channel_img;
    }

    public static int resIdOwner() {
        return R.drawable.def_channel_img;
    }

    public static int resIdAdultOrWatchTv(boolean isAdult) {
        return isAdult ? R.drawable.adult_thumb : R.drawable.default_watchtv_img200x120;
    }
}
