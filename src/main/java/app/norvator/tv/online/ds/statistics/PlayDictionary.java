/*
 * Maps a play type and a movie id to a record whose action is play or playTrailer, with the id
 * under "movieId".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayDictionary implements StatisticDictionary {
    private String type;
    private String id;

    public PlayDictionary(String type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            // Only the exact string "movie" selects the play action; any other type, including
            // null or PLAY_TYPE_TRAILER, falls through to playTrailer.
            if (StatsConst.PLAY_TYPE_MOVIE.equals(type)) {
                o.put("a", StatsConst.ACTION_PLAY);
            } else {
                o.put("a", StatsConst.ACTION_PLAY_TRAILER);
            }
            o.put("movieId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
