/*
 * Gson model of a subtitle track: display name, language code and file address, read only through
 * getters. Its implicit no-argument constructor is what the parcel adapter calls before filling
 * the fields by reflection.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

/**
 * A side-loaded WebVTT subtitle of a VOD item. The parcel adapter names the private fields as
 * strings, so a rename here must be matched in TextTrack$$Parcelable.
 */
public class TextTrack {

    @SerializedName("Name")
    private String name;
    @SerializedName("LanguageCode")
    private String languageCode;
    @SerializedName("FileUrl")
    private String fileUrl;

    public String getName() {
        return name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
