/*
 * Drives the archive screens of a started TvSet with remote key presses and checks the screen
 * text, grid adapters and activity fields. The tests cover browsing popular items, genres, search
 * and a series down to its seasons and episodes, paging as focus nears the end, the close prompt,
 * row recycling in the adapter, and the archive player. The private helpers open the archive from
 * the main menu, read grid items and decode the star icons or the player clock. Each test
 * therefore reads as a key sequence followed by assertions on TvSet.screen() or on adapter items.
 */
package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import middleware.TvSet;
import quavebex.sk.rtshstb.logic.ArchiveArrayAdapter;
import quavebex.sk.rtshstb.logic.ArchiveItem;
import quavebex.sk.rtshstb.logic.Constants;

/**
 * Issue 6: the archive browser (genres, popular, search, series, seasons, paging, closing) and
 * the archive player, driven by the remote against the middleware stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends WithMiddleware {


    /** A started TV set with the archive open from the main menu. */
    private static TvSet openArchive(String androidId) throws Exception {
        TvSet set = new TvSet(androidId);
        // The preference is committed before start(), so the set comes up as one already past its
        // first start and the key presses below reach the menu.
        set.preferences().edit().putBoolean("firstStart", false).commit();
        set.start();
        // MENU, two rows down, then select: the archive is the entry reached this way.
        set.press("MENU", "DOWN", "DOWN", "CENTER");
        return set;
    }

    private static ListAdapter grid(TvSet set) {
        // Looks the adapter up again on every call, so counts and items reflect whatever level the
        // grid shows at that moment.
        return ((GridView) set.tv().findViewById(R.id.relation_gridView)).getAdapter();
    }

    private static ArchiveItem item(TvSet set, int position) {
        // The cast holds for every entry, including the Back entry at position 0 inside a series
        // or a season, since Back is read as an ArchiveItem too.
        return (ArchiveItem) grid(set).getItem(position);
    }

    /** The five stars of the detail pane: F full, H half, E empty. */
    private static String stars(TvSet set) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.star1_imageView, R.id.star2_imageView, R.id.star3_imageView,
                R.id.star4_imageView, R.id.star5_imageView}) {
            // Robolectric's shadow records the resource the drawable was built from, and comparing
            // that id is how a star's state is read; a score of 8.4 gives FFFFH.
            int res = shadowOf(((ImageView) set.tv().findViewById(id)).getDrawable()).getCreatedFromResId();
            s.append(res == R.drawable.ic_archive_star_full ? 'F' : res == R.drawable.ic_archive_star_half ? 'H' : 'E');
        }
        return s.toString();
    }

    private static void search(TvSet set, String text) throws Exception {
        set.press("UP", "RIGHT", "CENTER", "UP");      // search tab: from Cancel up to the text field
        // Typing goes into the focused field, so the key sequence before it must leave focus on
        // the text field.
        set.command("type", text);
        set.press("DOWN", "CENTER");                   // the Search button
    }

    @Test
    public void browsesPopularGenreSearchAndSeriesDownToEpisodesAndBack() throws Exception {
        TvSet set = openArchive("archive-browse");
        // Seven genre rows and a first popular page of 24 items; the paging test later doubles
        // that to 48.
        assertEquals(7, ((ListView) set.tv().findViewById(R.id.genres_listView)).getAdapter().getCount());
        assertEquals(24, grid(set).getCount());
        // Starts at 1 so that each item is compared with the one before it: scores must never rise
        // down the list.
        for (int i = 1; i < 24; i++) {
            assertTrue("popular by score", item(set, i - 1).getScore() >= item(set, i).getScore());
        }
        ArchiveItem first = item(set, 0);
        String screen = set.screen();
        assertTrue(screen, screen.contains("focus=relation_gridView[0]"));
        assertTrue(screen, screen.contains("item_title_textView: " + first.getTitle()));
        // The date is rebuilt from the start text of the form yyyy-MM-ddTHH:mm. substring(8,10) is
        // dd, (5,7) is MM and (0,4) is yyyy, which gives dd.MM.yyyy.
        assertTrue(screen, screen.contains("programme_date_textView: " + first.getStart().substring(8, 10) + "."
                + first.getStart().substring(5, 7) + "." + first.getStart().substring(0, 4)));
        // Characters 11 to 16 are HH:mm, so the line reads start HH:mm - stop HH:mm.
        assertTrue(screen, screen.contains("programme_time_textView: " + first.getStart().substring(11, 16) + " - "
                + first.getStop().substring(11, 16)));

        // Every item in the filtered grid must belong to the channel Sport One.
        set.press("LEFT", "CENTER");                   // the genre list, on Sport
        assertTrue(grid(set).getCount() > 0);
        for (int i = 0; i < grid(set).getCount(); i++) {
            assertEquals("Sport One", item(set, i).getChannel());
        }

        search(set, "castle");
        assertEquals(1, grid(set).getCount());
        assertTrue(set.screen(), set.screen().contains("item_title_textView: Castle Stories"));
        assertEquals("FFFFH", stars(set));             // score 8.4

        // The grid shows three entries, Back and two seasons; season 2 at position 1 shows that
        // seasons run newest first.
        set.press("CENTER");                           // the series: Back and its seasons, newest first
        assertEquals(3, grid(set).getCount());
        assertEquals("Back", item(set, 0).getTitle());
        assertEquals(2, item(set, 1).getSeasonNumber());
        assertTrue(set.screen(), set.screen().contains("season_title_textView: Castle Stories"));

        set.press("RIGHT", "RIGHT", "CENTER");         // season 1: Back and its first 24 episodes
        // 25 is Back plus a page of 24 episodes. Episode 30 at position 1 shows that episodes also
        // run newest first.
        assertEquals(25, grid(set).getCount());
        assertEquals("Castle Stories S1 E30", item(set, 1).getTitle());

        set.press("CENTER");                           // Back to the series, on season 1
        assertEquals(3, grid(set).getCount());
        // Going back to the series restores focus on the season that was left: position 2 holds
        // season 1.
        assertTrue(set.screen(), set.screen().contains("focus=relation_gridView[2]"));
        set.press("LEFT", "LEFT", "CENTER");           // Back to the search result
        assertEquals(1, grid(set).getCount());
        assertTrue(item(set, 0).isSeries());

        // An empty search gives the same size and first title as the first popular page.
        search(set, "");                               // an empty search finds everything
        assertEquals(24, grid(set).getCount());
        assertEquals(first.getTitle(), item(set, 0).getTitle());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageOfASeasonAndOfPopular() throws Exception {
        TvSet set = openArchive("archive-paging");
        set.press("LEFT", "DOWN", "DOWN", "CENTER");   // genre Series: Castle Stories first
        set.press("CENTER", "RIGHT", "RIGHT", "CENTER");
        assertEquals(25, grid(set).getCount());
        set.press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN");
        // Five DOWN presses near the end load the rest of season 1. The grid then holds 1 Back
        // entry plus 30 episodes, 31 in all, with E01 last at position 30.
        assertEquals(31, grid(set).getCount());        // Back and all 30 episodes of season 1
        assertEquals("Castle Stories S1 E01", item(set, 30).getTitle());

        // Popular reloads from its first page even though the browser was inside a season.
        set.press("UP", "UP", "UP", "UP", "UP", "UP", "CENTER");    // Popular, from inside the season
        assertEquals(24, grid(set).getCount());
        set.press("DOWN", "DOWN", "DOWN", "DOWN");
        // Four rows down appends a second page of 24 items. The order check then spans both pages,
        // so scores must still fall across the join.
        assertEquals(48, grid(set).getCount());
        for (int i = 1; i < 48; i++) {
            assertTrue("second page by score", item(set, i - 1).getScore() >= item(set, i).getScore());
        }
    }

    @Test
    public void secondClickWhileASeriesLoadsIsIgnoredAndASearchFromInsideItWorksOnTheMainLevel() throws Exception {
        TvSet set = openArchive("archive-from-series");
        set.press("LEFT", "DOWN", "DOWN", "CENTER");   // genre Series: Castle Stories first
        GridView gridView = set.tv().findViewById(R.id.relation_gridView);
        // Two clicks on the same tile before the series answers: after the wait the grid must show
        // 3 entries (Back and two seasons), as if only one click had counted.
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);    // again, before the series answers
        // The wait lets the pending series request answer before the count is read.
        set.command("wait", "1");
        assertEquals(3, grid(set).getCount());

        search(set, "castle");                         // from inside the series
        assertEquals(1, grid(set).getCount());
        // The season title is gone, which shows that the search left the series level.
        assertFalse(set.screen(), set.screen().contains("season_title_textView: Castle Stories"));
        set.press("CENTER");                           // the result is a series and opens as one
        assertEquals(3, grid(set).getCount());
        assertEquals("Back", item(set, 0).getTitle());
    }

    @Test
    public void episodeInARowThatShowedASeriesShowsItsDate() throws Exception {
        TvSet set = openArchive("archive-rows");
        // Built straight from JSON. The series has a type_series object and no start or stop,
        // while the episode has start, stop and channel, so the two bind the row differently.
        ArchiveItem series = new ArchiveItem(new JSONObject().put("title", "Castle Stories").put("icon", "").put("score", 8.4)
                .put("type_series", new JSONObject().put("id", 501).put("season_count", 2).put("programme_count", 38)));
        ArchiveItem episode = new ArchiveItem(new JSONObject().put("title", "Castle Stories S1 E01").put("icon", "").put("score", 8.4)
                .put("start", "2026-12-17T20:15:00+0000").put("stop", "2026-12-17T21:00:00+0000")
                .put("channel_id_content", "drama").put("channel", "Drama One").put("description", ""));
        ArchiveArrayAdapter adapter = new ArchiveArrayAdapter(set.tv(), new ArrayList<>(Arrays.asList(series, episode)));
        GridView parent = set.tv().findViewById(R.id.relation_gridView);

        // Binds the series first, then reuses that same row for the episode. This checks that the
        // adapter makes the subtitle visible again instead of leaving it as the series set it.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.subtitle_textView).getVisibility());
    }

    @Test
    public void backAsksToCloseNoReturnsToPopularYesCloses() throws Exception {
        TvSet set = openArchive("archive-close");
        set.press("BACK");
        String screen = set.screen();
        // BACK at the browser's top level asks before closing, with No focused first.
        assertTrue(screen, screen.contains("focus=no_close_button"));
        assertTrue(screen, screen.contains("close_textView: Close the archive?"));

        set.press("CENTER");
        screen = set.screen();
        assertTrue(screen, screen.contains("focus=popular_relativeLayout"));
        assertFalse(screen, screen.contains("close_textView"));

        // BACK again, LEFT onto Yes, then CENTER: the content frame empties and isArchive clears.
        set.press("BACK", "LEFT", "CENTER");
        assertNull(set.tv().getFragmentManager().findFragmentById(R.id.content_frame));
        assertFalse(set.tv().isArchive);
        String channel = set.tv().contentUri.toString();
        // With the archive closed, UP changes the live channel, which shows that key handling is
        // back with live TV.
        set.press("UP");                               // live TV takes the keys again
        assertFalse(channel.equals(set.tv().contentUri.toString()));
    }

    /** Plays the first programme of the News genre (two audio tracks); returns it. */
    private static ArchiveItem playNewsProgramme(TvSet set) throws Exception {
        // The first grid item is read before CENTER starts it in ArchivePlayerActivity.
        set.press("LEFT", "UP", "CENTER");             // genre News
        ArchiveItem programme = item(set, 0);
        set.press("CENTER");
        assertTrue(set.foreground() instanceof ArchivePlayerActivity);
        return programme;
    }

    private static int position(TvSet set) {
        String[] hms = ((TextView) set.foreground().findViewById(R.id.current_play_textView))
                .getText().toString().split(":");
        // The clock text is H:M:S; for example, 0:01:05 gives 0*3600 + 1*60 + 5 = 65 seconds.
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    private static int playPauseIcon(TvSet set) {
        return shadowOf(((ImageView) set.foreground().findViewById(R.id.play_pause_imageView)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void programmePlaysPausesSeeksAndExitsBackToLiveTv() throws Exception {
        TvSet set = openArchive("archive-play");
        NotifyServerFragment notify = (NotifyServerFragment) set.tv().getFragmentManager()
                .findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT);
        // The notify socket is captured before playback, so the test can later check that the same
        // connection outlived the player.
        Socket socket = notify.socket;
        ArchiveItem programme = playNewsProgramme(set);

        String screen = set.screen();
        assertTrue(screen, screen.contains("relation_title_textView: " + programme.getTitle()));
        assertTrue(screen, screen.contains("to_play_textView: "));
        assertEquals(R.drawable.ic_pause_white, playPauseIcon(set));

        set.press("CENTER");                           // pause: the position stands still
        assertEquals(R.drawable.ic_play_arrow_white, playPauseIcon(set));
        int paused = position(set);
        set.command("wait", "3");
        ArchivePlayerActivity player = (ArchivePlayerActivity) set.foreground();
        set.press("RIGHT", "RIGHT");                   // in a row: 10 s, then 20 s, from where it stood
        assertEquals(2, player.rewindingCount);
        // Two presses in a row add 10 + 20 = 30 seconds to the paused position, and rewindingCount
        // counts the presses in that run.
        assertEquals(paused + 30, position(set));
        set.command("wait", "3");                      // a pause in pressing starts again at 10 s
        // After the idle wait the run resets to 0, so LEFT steps back by the base 10 s: paused +
        // 30 - 10 = paused + 20.
        assertEquals(0, player.rewindingCount);
        set.press("LEFT");
        assertEquals(paused + 20, position(set));
        set.press("CENTER");
        assertEquals(R.drawable.ic_pause_white, playPauseIcon(set));

        set.press("BACK");
        screen = set.screen();
        assertTrue(screen, screen.contains("exit_textView: Stop playing and go back?"));
        // No is focused first, so LEFT reaches Yes.
        assertTrue(screen, screen.contains("focus=no_button_relativeLayout"));
        set.press("LEFT", "CENTER");                   // yes

        assertTrue(set.foreground() instanceof TvActivity);
        // Back on live TV, the ExoPlayer must exist and be set to play again.
        assertTrue(set.tv().exoPlayer != null && set.tv().exoPlayer.getPlayWhenReady());
        assertSame(socket, notify.socket);             // the notify connection was kept
        assertTrue(socket != null && !socket.isClosed());
    }

    @Test
    public void audioTrackShowsBrieflyControlsHideAndNoKeepsPlaying() throws Exception {
        TvSet set = openArchive("archive-player-rules");
        playNewsProgramme(set);
        ArchivePlayerActivity player = (ArchivePlayerActivity) set.foreground();
        set.press("UP");
        // UP steps through the News programme's two audio tracks; the label shows the track's
        // number and language.
        assertTrue(set.screen(), set.screen().contains("audio_track_selected: Audio track 2. en"));
        set.press("UP");                               // wraps round
        assertTrue(set.screen(), set.screen().contains("audio_track_selected: Audio track 1. sk"));
        set.press("DOWN");
        assertTrue(set.screen(), set.screen().contains("audio_track_selected: Audio track 2. en"));
        set.command("wait", "3");
        // The track label disappears again after three seconds.
        assertFalse(set.screen(), set.screen().contains("audio_track_selected"));

        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controls_relativeLayout).getVisibility());
        // Waiting the whole controls timeout, turned from milliseconds into seconds, hides the
        // controls as INVISIBLE, not GONE.
        set.command("wait", String.valueOf(Constants.ARCHIVE_CONTROLS_TIMEOUT / 1000));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.player_controls_relativeLayout).getVisibility());

        // The exit prompt opens on No. Choosing it keeps the same player in front with its
        // controls shown and playback still running.
        set.press("BACK", "CENTER");                   // no
        assertSame(player, set.foreground());
        assertFalse(set.screen(), set.screen().contains("exit_textView"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controls_relativeLayout).getVisibility());
        assertEquals(R.drawable.ic_pause_white, playPauseIcon(set));
        set.press("CENTER");                           // the player takes the keys again
        assertEquals(R.drawable.ic_play_arrow_white, playPauseIcon(set));
    }
}
