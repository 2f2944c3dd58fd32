package quavebex.sk.rtshstb.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * "from":"2016-05-08T00:00:00+02:00",
 * "to":"2016-05-08T23:59:59+02:00",
 * "next":false,
 * "from_epg":"2441731",
 * "from_play":"2441731",
 * "to_epg":"2441731",
 * "to_play":"2441731",
 * "channels": [
 *   {
 *   "channel_info": {
 *       "channel_id":"63bb48ab-19f9-496a-8989-cbdc64e5fb59",
 *       "title":"JOJ",
 *       "logo_image":"...",
 *       "tv":true,
 *       "radio":false,
 *       "archive":true,
 *       "protected":false,
 *       "epg": [{"programme_id":"2428307",
 *                "title":"Kuchyňa Gorden Ramsaya",
 *                "start":"2016-05-07T20:30:00+02:00",
 *                "stop":"2016-05-07T21:20:00+02:00",
 *                "archived":true,
 *                "archive_start":"2016-05-06T23:59:00+02:00",
 *                "archive_stop":"2016-05-07T22:20:00+02:00",
 *                "progress":"100",
 *                "series_id":"D131876"},
 *               {"programme_id":"2428308", "title":"Vývoj civilizácie", "start":"2016-05-07T21:20:00+02:00", "stop":"2016-05-07T22:20:00+02:00", "archived":true, "archive_start":"2016-05-06T23:59:00+02:00", "archive_stop":"2016-05-07T22:20:00+02:00", "progress":"100", "series_id":"#2428308"}
 *               ]
 *   }
 * ]
 * }
 */

public class Epg {
    private String date;
    private JSONArray epgJsonArray;

    /**
     * Keeps the raw channel array for one date; ChannelEpg objects are only built when getEpgList
     * is called.
     */
    public Epg(String date, JSONArray epgJsonArray) {
        this.date = date;
        this.epgJsonArray = epgJsonArray;
    }

    /**
     * Builds a new list on every call, so changes made to the returned list are not kept. An empty
     * array gives an empty list, and a non-object element throws JSONException.
     */
    public ArrayList<ChannelEpg> getEpgList() throws JSONException {
        ArrayList<ChannelEpg> epgs = new ArrayList<>();
        for (int i = 0; i < epgJsonArray.length(); i++) {
            epgs.add(new ChannelEpg(epgJsonArray.getJSONObject(i)));
        }
        return epgs;
    }

    public JSONArray getEpgJsonArray() {
        return epgJsonArray;
    }

    public String getDate() {
        return date;
    }

    public void setEpgJsonArray(JSONArray epgJsonArray) {
        this.epgJsonArray = epgJsonArray;
    }
}
