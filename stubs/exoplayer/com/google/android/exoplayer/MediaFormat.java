// Stands in for the ExoPlayer library's MediaFormat (no version of ExoPlayer is served): the
// format of one track, with only the members the app reads.
package com.google.android.exoplayer;

public class MediaFormat {

    /** The track's id: the NAME attribute of its #EXT-X-MEDIA line (null when absent). */
    public final String trackId;
    /** The track's language: the LANGUAGE attribute of its #EXT-X-MEDIA line (null when absent). */
    public final String language;

    public MediaFormat(String trackId, String language) {
        this.trackId = trackId;
        this.language = language;
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + language + ")";
    }
}
