/*
 * Plays one archived stream in a full-screen player and drives it from the remote. onCreate reads
 * the stream address from a JSON string in the intent and starts playback at once. Key presses
 * toggle play and pause, seek by a growing step, cycle the audio track or open the exit question,
 * and most of them refresh the on-screen controls. A single Handler times the three self-closing
 * elements: the controls, the audio-track label and the rewind sequence. Its callbacks and the
 * player are cleared when the activity is destroyed or the user confirms exit.
 */
package quavebex.sk.rtshstb;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;

import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.runnable.ClearRewindingCountRunnable;
import quavebex.sk.rtshstb.runnable.CloseLanguageTextRunnable;
import quavebex.sk.rtshstb.runnable.HidingControlsRunnable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one archived programme from the GetContentArchive answer it is started with.
 */
public class ArchivePlayerActivity extends Activity {

    /**
     * Presses further apart than this start a new rewind sequence.
     */
    private static final int REWIND_PAUSE_MS = 2000;
    /**
     * The chosen audio track stays on screen this long.
     */
    private static final int LANGUAGE_TEXT_MS = 3000;

    /**
     * Multiplier for the next seek step; it is public so the posted rewind runnable can reach it.
     */
    public int rewindingCount = 0;
    public TextView selectedAudioTrackTextView;

    private ExoPlayer exoPlayer;
    private Handler handler;
    private View controlsRelativeLayout;
    private View exitRelativeLayout;
    private ImageView playPauseImageView;
    private TextView positionTextView;
    private TextView durationTextView;
    private ProgressBar progressBar;
    private ProgressBar startProgressBar;
    private ClearRewindingCountRunnable clearRewindingCount;
    private CloseLanguageTextRunnable closeLanguageText;
    private HidingControlsRunnable hidingControls;

    /**
     * Player callbacks: the loading spinner stays until the stream is ready or has failed.
     */
    private ExoPlayer.Listener playerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only the ready state reacts; other states leave the spinner as it is.
            if (playbackState == ExoPlayer.STATE_READY) {
                startProgressBar.setVisibility(View.GONE);
                showControls();
            }
        }

        @Override
        public void onPlayerError(Exception error) {
            // Also called directly from onCreate when the JSON can't be read, so the same spinner
            // and toast cover both failures.
            startProgressBar.setVisibility(View.GONE);
            Toast.makeText(ArchivePlayerActivity.this, R.string.text_message_cant_play, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shared by both exit buttons; the view id tells them apart.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.yes_button_relativeLayout) {
                // The player is released before finish so playback stops at once rather than at
                // onDestroy, which then finds it null.
                releasePlayer();
                finish();
            } else {
                exitRelativeLayout.setVisibility(View.INVISIBLE);
                // Restarts the controls and their hide timer after the question closes.
                showControls();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_player);

        handler = new Handler();
        // The runnables get this activity so they can change its public fields and views.
        clearRewindingCount = new ClearRewindingCountRunnable(this);
        closeLanguageText = new CloseLanguageTextRunnable(this);
        hidingControls = new HidingControlsRunnable(this);

        controlsRelativeLayout = findViewById(R.id.player_controls_relativeLayout);
        exitRelativeLayout = findViewById(R.id.exit_relativeLayout);
        playPauseImageView = (ImageView) findViewById(R.id.play_pause_imageView);
        positionTextView = (TextView) findViewById(R.id.current_play_textView);
        durationTextView = (TextView) findViewById(R.id.to_play_textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        startProgressBar = (ProgressBar) findViewById(R.id.archive_start_progressBar);
        selectedAudioTrackTextView = (TextView) findViewById(R.id.audio_track_selected);
        findViewById(R.id.yes_button_relativeLayout).setOnClickListener(exitClickListener);
        findViewById(R.id.no_button_relativeLayout).setOnClickListener(exitClickListener);

        ((TextView) findViewById(R.id.relation_title_textView)).setText(getIntent().getStringExtra(Constants.INTENT_ARCHIVE_TITLE));
        ((TextView) findViewById(R.id.relation_desc_textView)).setText(getIntent().getStringExtra(Constants.INTENT_ARCHIVE_DESCRIPTION));

        try {
            JSONObject archive = new JSONObject(getIntent().getStringExtra(Constants.INTENT_ARCHIVE_JSON));
            // The listener is added before prepare so no state change is missed.
            exoPlayer = ExoPlayer.Factory.newInstance(2);
            exoPlayer.addListener(playerListener);
            exoPlayer.prepare(Uri.parse(archive.getString(Constants.JSON_STREAM)));
            exoPlayer.setPlayWhenReady(true);
        } catch (JSONException e) {
            e.printStackTrace();
            playerListener.onPlayerError(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable so none touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the exit question shows, its buttons take the keys.
        if (exitRelativeLayout.getVisibility() == View.VISIBLE || exoPlayer == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Toggles between playing and paused by flipping play-when-ready.
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Each press within REWIND_PAUSE_MS of the last one lengthens the jump: with step
                // unit S, three quick presses jump S, then 2S, then 3S, 6S in all.
                rewindingCount++;
                long step = rewindingCount * Constants.ARCHIVE_REWIND_MS;
                exoPlayer.seekTo(exoPlayer.getCurrentPosition() + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -step : step));
                // Removing then reposting restarts the pause timer, so it fires only
                // REWIND_PAUSE_MS after the last press.
                handler.removeCallbacks(clearRewindingCount);
                handler.postDelayed(clearRewindingCount, REWIND_PAUSE_MS);
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                changeAudioTrack(keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1);
                break;

            case KeyEvent.KEYCODE_BACK:
                // Stops the pending hide while the exit question is up; the No button restarts it
                // through showControls.
                handler.removeCallbacks(hidingControls);
                exitRelativeLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.no_button_relativeLayout).requestFocus();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
        // Every handled key except BACK shows the controls and restarts their timer.
        showControls();
        return true;
    }

    private void changeAudioTrack(int step) {
        // Renderer index 1 is the one this method treats as audio; with no tracks there is nothing
        // to cycle.
        int count = exoPlayer.getTrackCount(1);
        if (count == 0) {
            return;
        }
        // Adding count before the modulo keeps the index non-negative when stepping down: with 3
        // tracks and track 0 selected, a step of -1 gives (0 - 1 + 3) % 3 = 2.
        int track = (exoPlayer.getSelectedTrack(1) + step + count) % count;
        exoPlayer.setSelectedTrack(1, track);
        String language = exoPlayer.getTrackFormat(1, track).language;
        // The label numbers tracks from 1 and adds the language only when the format has one.
        selectedAudioTrackTextView.setText(getString(R.string.text_menu_change_audio) + " " + (track + 1) + "."
                + (language == null ? "" : " " + language));
        selectedAudioTrackTextView.setVisibility(View.VISIBLE);
        // Restarting the timer keeps the label up for LANGUAGE_TEXT_MS after the latest change.
        handler.removeCallbacks(closeLanguageText);
        handler.postDelayed(closeLanguageText, LANGUAGE_TEXT_MS);
    }

    /**
     * Shows the controls with the current position and duration, and hides them again after
     * ARCHIVE_CONTROLS_TIMEOUT.
     */
    private void showControls() {
        // With no player the controls show zero and an empty duration.
        long position = exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
        long duration = exoPlayer == null ? ExoPlayer.UNKNOWN_TIME : exoPlayer.getDuration();
        positionTextView.setText(formatTime(position));
        durationTextView.setText(duration == ExoPlayer.UNKNOWN_TIME ? "" : formatTime(duration));
        // The bar counts whole seconds; Math.max keeps its maximum from going below zero.
        progressBar.setMax((int) Math.max(duration / 1000, 0));
        progressBar.setProgress((int) (position / 1000));
        playPauseImageView.setImageResource(exoPlayer != null && exoPlayer.getPlayWhenReady()
                ? R.drawable.ic_pause_white : R.drawable.ic_play_arrow_white);
        controlsRelativeLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hidingControls);
        handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
    }

    public void hideControls() {
        controlsRelativeLayout.setVisibility(View.INVISIBLE);
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Hours are not wrapped, so 3725000 ms gives 3725 s and "1:02:05".
     */
    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
