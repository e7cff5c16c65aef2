/*
 * Gson model of one trailer; Lombok's @Getter supplies the getters, so the title is read through
 * getTrailerTitle rather than getTitle.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * One trailer of a VOD item, from the Trailers array of the details response.
 */
@Getter
public class TrailerInfo {
    @SerializedName("Title")
    private String trailerTitle;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("Url")
    private String url;
}
