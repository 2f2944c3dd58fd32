/*
 * Holds one EPG programme entry parsed from JSON. Title, start and stop strings are required,
 * while description, archived flag, genres and image are optional and stay null or false when
 * missing.
 */
package quavebex.sk.rtshstb.logic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEpg {

    private String title;
    private String startTime;
    private String endTime;
    private String description;
    private String imageUrl;
    private boolean archived;
    private String[] genres;

    public ChannelEpg(JSONObject jsonObject) throws JSONException {

        this.title = jsonObject.getString("title");
        this.startTime = jsonObject.getString("start");
        this.endTime = jsonObject.getString("stop");
        // desc is preferred when both keys exist; with neither key, description stays null.
        if (jsonObject.has("desc"))
            this.description = jsonObject.getString("desc");
        else if (jsonObject.has("description"))
            this.description = jsonObject.getString("description");

        this.archived = jsonObject.optBoolean("archived");

        if (jsonObject.has("genres")) {
            JSONArray jsonArray = jsonObject.getJSONArray("genres");
            genres = new String[jsonArray.length()];
            for (int i=0; i<genres.length; i++) {
                // String.valueOf turns any JSON value, such as a number, into its text.
                genres[i] = String.valueOf( jsonArray.get(i) );
            }
        }

        if( jsonObject.has("image") )
            this.imageUrl = jsonObject.getString("image");
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Joins the genres with ", ", so Drama and News give "Drama, News". Needs genres read from a
     * non-empty array, because genres[0] is read without a check.
     */
    public String getGenresString() {
        StringBuilder result = new StringBuilder();
        result.append(genres[0]);
        for( int i=1; i<genres.length; i++ )
            result.append(", ").append(genres[i]);

        return result.toString();
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
