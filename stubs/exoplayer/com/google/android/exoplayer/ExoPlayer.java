// Stands in for the ExoPlayer library (com.google.android.exoplayer; no version of it is served).
// A plain player with only the members the app calls. It decodes nothing: preparing an http(s)
// URI reads the HLS playlist from the server on a background thread, each
// #EXT-X-MEDIA:TYPE=AUDIO line being one audio track (renderer 1) and, with #EXT-X-ENDLIST, the
// duration being the sum of the #EXTINF seconds; an rtp: URI is ready at once with no tracks.
// The position follows android.os.SystemClock.uptimeMillis() while playing and ready. Listener
// callbacks run on the main looper, and each state change is logged with android.util.Log
// (tag "ExoPlayer").
package com.google.android.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExoPlayer {

    public static final int STATE_IDLE = 1, STATE_PREPARING = 2, STATE_BUFFERING = 3,
            STATE_READY = 4, STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    private static final String TAG = "ExoPlayer";
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayerError(Exception error);
    }

    public static final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();   // the renderers are not modelled; renderer 1 holds the audio tracks
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaFormat> audioTracks = new ArrayList<>();
    private final Runnable endRunnable = this::onEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int selectedAudioTrack;
    private long duration = UNKNOWN_TIME;
    private long basePosition;       // the position at baseUptime
    private long baseUptime;
    private int generation;          // bumped by prepare and release: a stale fetch is dropped
    private Uri uri;

    private ExoPlayer() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(Uri uri) {
        final int myGeneration = ++generation;
        this.uri = uri;
        audioTracks.clear();
        selectedAudioTrack = 0;
        duration = UNKNOWN_TIME;
        basePosition = 0;
        baseUptime = SystemClock.uptimeMillis();
        Log.i(TAG, "preparing " + uri);
        String scheme = uri == null ? null : uri.getScheme();
        if ("rtp".equalsIgnoreCase(scheme)) {
            setState(STATE_READY);
            Log.i(TAG, "ready, 0 audio tracks, duration unknown");
            return;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            fail(new IOException("unsupported URI " + uri));
            return;
        }
        setState(STATE_PREPARING);
        final String url = uri.toString();
        Thread fetch = new Thread(() -> {
            final List<String> lines = new ArrayList<>();
            IOException failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        lines.add(line.trim());
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                failure = e;
            }
            final IOException error = failure;
            mainHandler.post(() -> {
                if (myGeneration != generation) {
                    return;     // released or prepared again meanwhile
                }
                if (error != null) {
                    fail(error);
                } else {
                    playlistLoaded(lines);
                }
            });
        }, "ExoPlayer-fetch");
        fetch.setDaemon(true);
        fetch.start();
    }

    private void playlistLoaded(List<String> lines) {
        double seconds = 0;
        boolean endList = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = null, name = null, language = null;
                Matcher m = ATTRIBUTE.matcher(line.substring("#EXT-X-MEDIA:".length()));
                while (m.find()) {
                    String value = m.group(2).replace("\"", "");
                    type = m.group(1).equals("TYPE") ? value : type;
                    name = m.group(1).equals("NAME") ? value : name;
                    language = m.group(1).equals("LANGUAGE") ? value : language;
                }
                if ("AUDIO".equals(type)) {
                    audioTracks.add(new MediaFormat(name, language));
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                } catch (NumberFormatException ignored) { // a malformed length adds nothing
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                endList = true;
            }
        }
        duration = endList ? Math.round(seconds * 1000) : UNKNOWN_TIME;
        basePosition = 0;
        baseUptime = SystemClock.uptimeMillis();
        setState(STATE_READY);
        Log.i(TAG, "ready, " + audioTracks.size() + " audio tracks, duration "
                + (duration == UNKNOWN_TIME ? "unknown" : duration + " ms"));
        scheduleEnd();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePosition = getCurrentPosition();
        baseUptime = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        Log.i(TAG, playWhenReady ? "playing" : "paused");
        notifyState();
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        if (duration != UNKNOWN_TIME) {
            position = Math.min(position, duration);
        }
        basePosition = position;
        baseUptime = SystemClock.uptimeMillis();
        Log.i(TAG, "seek to " + position + " ms");
        if (state == STATE_ENDED && position < duration) {
            setState(STATE_READY);
        }
        scheduleEnd();
    }

    public long getCurrentPosition() {
        long position = basePosition;
        if (playWhenReady && state == STATE_READY) {
            position += SystemClock.uptimeMillis() - baseUptime;
        }
        return duration == UNKNOWN_TIME ? position : Math.min(position, duration);
    }

    public long getDuration() {
        return duration;
    }

    public int getTrackCount(int renderer) {
        return renderer == 1 ? audioTracks.size() : 0;
    }

    public int getSelectedTrack(int renderer) {
        return renderer == 1 ? selectedAudioTrack : 0;
    }

    public MediaFormat getTrackFormat(int renderer, int track) {
        return renderer == 1 && track >= 0 && track < audioTracks.size() ? audioTracks.get(track) : null;
    }

    public void setSelectedTrack(int renderer, int track) {
        if (renderer == 1) {
            selectedAudioTrack = track;
            Log.i(TAG, "audio track " + track + " selected");
        }
    }

    public void release() {
        generation++;
        mainHandler.removeCallbacks(endRunnable);
        listeners.clear();
        playWhenReady = false;
        state = STATE_IDLE;
        Log.i(TAG, "released");
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endRunnable);
        if (playWhenReady && state == STATE_READY && duration != UNKNOWN_TIME) {
            mainHandler.postDelayed(endRunnable, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void onEnded() {
        basePosition = getCurrentPosition();
        baseUptime = SystemClock.uptimeMillis();
        setState(STATE_ENDED);
        Log.i(TAG, "ended at " + basePosition + " ms");
    }

    private void fail(final Exception error) {
        Log.e(TAG, "error " + uri + ": " + error);
        setState(STATE_IDLE);
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean play = playWhenReady;
        final int playbackState = state;
        final int myGeneration = generation;
        mainHandler.post(() -> {
            if (myGeneration != generation) {
                return;
            }
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(play, playbackState);
            }
        });
    }

}
