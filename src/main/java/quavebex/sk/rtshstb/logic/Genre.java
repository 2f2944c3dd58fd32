/*
 * Reads a genre's id and title from JSON shaped like the sample above. getString turns a numeric
 * id such as 3 into "3", and it throws JSONException if either key is missing.
 */
package quavebex.sk.rtshstb.logic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "genre": {
 *     "id": 3,
 *     "title": "Hudba"
 *   }
 */

public class Genre {
    private String id;
    private String title;

    public Genre(JSONObject genre) throws JSONException{
        id = genre.getString("id");
        title = genre.getString("title");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
