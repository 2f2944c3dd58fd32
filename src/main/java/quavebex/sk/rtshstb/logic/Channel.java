/*
 * Models a TV channel parsed from JSON, with its streams reordered by quality mark from lowest to
 * highest during construction. getDefaultStreamQuality picks the stream whose mark is nearest a
 * requested one and records its index in streamSelected, which setStreamSelected can also change
 * later. EPG entries start as an empty list and are replaced through setEpgs, and completeEpg
 * starts as a new EpgList.
 */
package quavebex.sk.rtshstb.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

    private long id;
    private String name;
    private String contentId;
    private String description;
    private ArrayList<Stream> streams;
    private ArrayList<ChannelEpg> epgs; // channelEpg info
    private EpgList completeEpg; // complete epg info
    private String logoUrl;
    private boolean isSnapshot = false;
    private String snapshotUrl;
    private int snapshotRefresh;
    /**
     * -1 means no stream is chosen yet, and it stays so until getDefaultStreamQuality finds a
     * stream or setStreamSelected is called. Indexes refer to the sorted list.
     */
    private int streamSelected = -1; // actual selected stream of channel

    private boolean isArchiveAvailable;

    private boolean testStream, adult;

    /**
     * id, id_content, name, stream, archive_available, test_stream and adult are required and
     * throw JSONException when absent; logo, snapshot and description are optional.
     */
    public Channel(JSONObject jsonObject) throws JSONException {

        this.id = jsonObject.getLong("id");
        this.contentId = jsonObject.getString("id_content");
        this.name = jsonObject.getString("name");

        // sort streams by quality from lowest to highest
        streams = new ArrayList<>();
        JSONArray streamArray = jsonObject.getJSONArray("stream");
        for (int j = 0; j < streamArray.length(); j++) {
            JSONObject streamO = streamArray.getJSONObject(j);
            streams.add(new Stream(streamO));
        }
        streams = sortStreams(streams);

        epgs = new ArrayList<>();
        // optString gives an empty string, not null, when there is no logo key.
        this.logoUrl = jsonObject.optString("logo");

        JSONObject jsonObjectSnapshot = jsonObject.optJSONObject("snapshot");

        if (jsonObjectSnapshot != null) {
            this.isSnapshot = true;
            this.snapshotUrl = jsonObjectSnapshot.getString("url");
            // Refresh is 0 when the snapshot object has no refresh value; when there is no
            // snapshot at all, snapshotUrl stays null and isSnapshot stays false.
            this.snapshotRefresh = jsonObjectSnapshot.optInt("refresh");
        }

        if (jsonObject.has("description"))
            this.description = jsonObject.getString("description");
        else
            this.description = null;

        this.isArchiveAvailable = jsonObject.getBoolean("archive_available");

        this.testStream = jsonObject.getBoolean("test_stream");
        this.adult = jsonObject.getBoolean("adult");

        this.completeEpg = new EpgList();
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public long getId() {
        return id;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public int getSnapshotRefresh() {
        return snapshotRefresh;
    }

    public ArrayList<ChannelEpg> getEpgs() {
        return epgs;
    }

    public void setEpgs(ArrayList<ChannelEpg> epgs) {
        this.epgs = epgs;
    }

    public String getDescription() {
        return description;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isDescription() {
        return description != null;
    }

    public boolean isSnapshot() {
        return isSnapshot;
    }

    public boolean isEpg() {
        return epgs != null && epgs.size() > 0;
    }

    public ArrayList<Stream> getStreams() {
        return streams;
    }

    public int getStreamSelected() {
        return streamSelected;
    }

    public void setStreamSelected(int streamSelected) {
        this.streamSelected = streamSelected;
    }

    public boolean isArchiveAvailable() {
        return isArchiveAvailable;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isTestStream() {
        return testStream;
    }

    public EpgList getCompleteEpg() {
        return completeEpg;
    }

    // returns stream url based on quality mark
    public String getDefaultStreamQuality( int qualityMark ) {
        // Only a strictly smaller difference replaces the current pick, so on a tie the earlier,
        // lower-quality stream wins. Example: marks 1, 3, 5 and qualityMark 4 give differences 3,
        // 1, 1, so mark 3 at index 1 is chosen. With no streams the result is null and
        // streamSelected is left as it was.
        String url = null;
        int smallestDifference = Integer.MAX_VALUE;
        // select stream which quality_mark is closest to device's quality_mark
        for (int i = 0; i < streams.size(); i++) {
            int difference = Math.abs(streams.get(i).getQualityMark()-qualityMark);
            if ( difference < smallestDifference) {
                smallestDifference = difference;
                url = streams.get(i).getUrl();
                streamSelected = i; // set actual selected stream
            }
        }

        return url;
    }

    // sorts streams by quality mark from lowest to highest; empties the input list
    public ArrayList<Stream> sortStreams(ArrayList<Stream> inputStreams ) {

        // Selection sort: each pass finds the lowest remaining mark, moves it to the output and
        // removes it from the input, which takes O(n squared) steps. The strict > keeps equal
        // marks in their input order. Example: marks 5, 1, 3 come out as 1, 3, 5. An empty input
        // returns an empty list.
        ArrayList<Stream> outputStreams = new ArrayList<>();
        int outputLength = inputStreams.size();

        for (int i = 0; i < outputLength; i++) {
            int lowestQualityMark = inputStreams.get(0).getQualityMark();
            int lowestQualityMarkIndex = 0;
            for (int j = 1; j < inputStreams.size(); j++) {
                if ( lowestQualityMark > inputStreams.get(j).getQualityMark() ) {
                    lowestQualityMark = inputStreams.get(j).getQualityMark();
                    lowestQualityMarkIndex = j;
                }
            }
            outputStreams.add(inputStreams.get(lowestQualityMarkIndex));
            inputStreams.remove(lowestQualityMarkIndex);
        }

        return outputStreams;
    }
}
