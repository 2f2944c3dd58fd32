/*
 * Holds one archive entry parsed from a JSON object: a series, a season, or a programme (an
 * episode), depending on which type key the object carries. Only the fields of that kind are read,
 * and the others keep Java defaults, 0, false or null. A second constructor builds a bare entry
 * that holds just a title.
 */
package quavebex.sk.rtshstb.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveItem {

    private boolean isSeries;
    private boolean isSeason;
    private String title; // all, if present
    private double score; // all
    private int programmeCount; // series and season
    private int seasonCount; // series
    private long id; // series
    private int seasonNumber; // season
    private String channelIdContent; // program
    private String channel; // program
    private String start; // program
    private String stop; // program
    private String description; // program
    private String icon; // all

    /**
     * icon and score are required for every kind and throw JSONException when missing, while title
     * is optional and stays null without the key. If both type keys are present, the series branch
     * wins and the season data is ignored.
     */
    public ArchiveItem(JSONObject jsonObject) throws JSONException {

        this.isSeries = jsonObject.has("type_series");
        this.isSeason = jsonObject.has("type_season");

        // common fields
        if (jsonObject.has("title")) {
            this.title = jsonObject.getString("title");
        }
        this.icon = jsonObject.getString("icon");
        this.score = jsonObject.getDouble("score");

        // series
        if (isSeries) {
            JSONObject jsonObjectSeries = jsonObject.getJSONObject("type_series");
            this.id = jsonObjectSeries.getLong("id");
            this.seasonCount = jsonObjectSeries.getInt("season_count");
            this.programmeCount = jsonObjectSeries.getInt("programme_count");
        }
        // season
        else if (isSeason) {
            JSONObject jsonObjectSeason = jsonObject.getJSONObject("type_season");
            this.programmeCount = jsonObjectSeason.getInt("programme_count");
            this.seasonNumber = jsonObjectSeason.getInt("season_number");
        }
        // program
        else {
            // A programme needs all five keys; if any one is missing, JSONException is thrown and
            // no item is made.
            this.start = jsonObject.getString("start");
            this.stop = jsonObject.getString("stop");
            this.channelIdContent = jsonObject.getString("channel_id_content");
            this.channel = jsonObject.getString("channel");
            this.description = jsonObject.getString("description");
        }
    }

    /**
     * Both type flags stay false and icon, start and score keep their defaults, so this item reads
     * as a programme with no data; ArchiveArrayAdapter draws it as a back row only when the title
     * is "Back".
     */
    public ArchiveItem(String title){
        this.title = title;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public boolean isSeason() {
        return isSeason;
    }

    public String getTitle() {
        return title;
    }

    public double getScore() {
        return score;
    }

    public int getProgrammeCount() {
        return programmeCount;
    }

    public int getSeasonCount() {
        return seasonCount;
    }

    public long getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelIdContent() {
        return channelIdContent;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setId(long id) {
        this.id = id;
    }
}
