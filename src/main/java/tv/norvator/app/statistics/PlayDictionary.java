/*
 * Builds a play record for a movie id, choosing the action from the type.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayDictionary implements StatisticDictionary{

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
            // Only a type exactly equal to PLAY_TYPE_MOVIE gives "play"; every other value,
            // including null or "playTrailer", gives "playTrailer". Because equals is called on
            // the constant, a null type does not throw.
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
