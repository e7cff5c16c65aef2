/*
 * Gson model pairing a channel id with that channel's EPG entries; it extends BaseInfo so it can
 * sit in lists typed as BaseInfo.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One channel's programme list in the ALL_EPG response.
 */
public class AllEpgInfo extends BaseInfo {

    @SerializedName("ChannelId")
    private String channelId;

    /**
     * Null when the response has no EpgDataList key for this channel.
     */
    @SerializedName("EpgDataList")
    private List<EpgInfo> epgInfoList;

    public String getChannelId() {
        return channelId;
    }

    public List<EpgInfo> getEpgInfoList() {
        return epgInfoList;
    }
}
