/*
 * Describes one playable stream parsed from JSON. It holds the URL (with an hls scheme rewritten
 * to http), a readable quality label, a numeric quality rank and optional cache server details.
 */
package quavebex.sk.rtshstb.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class Stream {

    private String url;
    private String quality;
    private String server;
    private String distance;
    private String service;
    private int qualityMark;

    public Stream(JSONObject jsonObject) throws JSONException {
        url = jsonObject.getString("url");
        //replace hls:// with http in the url
        if(url.startsWith("hls:")) {
            url = replaceHlsWithHttp(url);
        }

        quality = jsonObject.optString("quality_human");

        // resolution is required whenever quality_id is present, because getInt throws on a
        // missing key.
        if(jsonObject.has("quality_id")) {
            int quality_id = jsonObject.getInt("quality_id");
            int resolution = jsonObject.getInt("resolution");

            // Resolution 1080 adds 1 to the base; 720 or any other value adds 0.
            int mark = 0;
            if(resolution == 720) {
                mark = 0;
            } else if(resolution == 1080) {
                mark = 1;
            }

            // quality_id 1, 2 and 3 give bases 0, 2 and 4, so marks run from 0 to 5; for example,
            // id 2 at 1080 gives 3. Other ids, or no quality_id at all, leave the mark at 0.
            switch (quality_id) {
                case 1:
                    qualityMark = mark;
                    break;
                case 2:
                    qualityMark = mark + 2;
                    break;
                case 3:
                    qualityMark = mark + 4;
                    break;
            }
        }


        // When cache is present, all three of its keys are required.
        if(jsonObject.has("cache")) {
            JSONObject cache = jsonObject.getJSONObject("cache");
            distance = cache.getString("distance");
            server = cache.getString("name");
            service = cache.getString("service");
        } else {
            distance = null;
            server = null;
            service = null;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }

    public String getServer() {
        return server;
    }

    public String getDistance() {
        return distance;
    }

    public String getService() {
        return service;
    }

    public int getQualityMark() {
        return qualityMark;
    }

    public String replaceHlsWithHttp(String url) {
        int index = url.indexOf(":");
        return "http" + url.substring(index);
    }
}
