/*
 * Drives the left menu of the playing channel through key presses on a TvSet and checks the screen
 * dump, the player and the submenu flags. start clears the first-start flag and starts the
 * activity with News 24 playing. marked returns the indexes of the list rows whose quality_view is
 * visible, joined as digits, so "2" means only the third row is marked. The tests choose a stream
 * quality, choose an audio track and open the channel info panel, each also checking Sport One,
 * the channel reached with UP, whose streams differ.
 */
package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import middleware.TvSet;

/**
 * The left menu (issue 5): stream quality, audio track and channel info of the playing channel,
 * from the middleware stand-in's streams and the ExoPlayer stand-in's audio tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest extends WithMiddleware {


    /** News 24 (Full HD of SD, HD, Full HD; two audio renditions) playing, past the start window. */
    private static TvSet start(String androidId) throws Exception {
        TvSet set = new TvSet(androidId);
        set.preferences().edit().putBoolean("firstStart", false).commit();
        set.start();
        return set;
    }

    /** The rows of the left menu list whose mark (the current one) shows. */
    private static String marked(TvActivity tv) {
        ListView list = tv.findViewById(R.id.left_menu_listView);
        StringBuilder rows = new StringBuilder();
        // A ListView's children are only the rows currently laid out, so rows scrolled out of view
        // are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.quality_view).getVisibility() == View.VISIBLE) {
                // Indexes are appended with no separator, so rows 0 and 2 give "02".
                rows.append(i);
            }
        }
        return rows.toString();
    }

    @Test
    public void streamQualityListsTheStreamsAndPlaysTheChosenOne() throws Exception {
        TvSet set = start("left-quality");
        TvActivity tv = set.tv();

        // LEFT opens the left menu with focus on the quality row.
        set.press("LEFT");
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=stream_quality_relativeLayout"));
        // CENTER opens the quality list: SD, HD and Full HD, with Full HD at index 2 marked as
        // playing.
        set.press("CENTER");
        String screen = set.screen();
        assertTrue(screen, screen.startsWith("== TvActivity focus=left_menu_listView[0]"));
        assertTrue(screen, screen.contains("quality_textView: SD\nquality_textView: HD\nquality_textView: Full HD"));
        assertEquals("2", marked(tv));

        set.press("DOWN", "CENTER");   // HD
        // Choosing HD switches the content URI to the hd playlist and keeps playback going; the
        // list closes and focus returns to the quality row.
        assertTrue(tv.contentUri.toString().endsWith("/hls/news24/hd.m3u8"));
        assertTrue(tv.exoPlayer.getPlayWhenReady());
        assertFalse(tv.subMenu.isQualityMenu);
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=stream_quality_relativeLayout"));
        // The leading newline matches list rows only, not the stream_quality_textView label of the
        // row itself.
        assertFalse(set.screen(), set.screen().contains("\nquality_textView"));

        set.press("RIGHT");            // opens again with HD marked; LEFT closes it
        assertEquals("1", marked(tv));
        set.press("LEFT");
        assertFalse(set.screen(), set.screen().contains("\nquality_textView"));
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=stream_quality_relativeLayout"));

        set.press("RIGHT", "BACK");    // BACK closes the list first, then the menu
        assertFalse(tv.subMenu.isQualityMenu);
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=stream_quality_relativeLayout"));
        set.press("BACK");
        assertFalse(tv.isLeftMenu);
        assertFalse(set.screen(), set.screen().contains("stream_quality_textView"));

        set.press("UP", "LEFT");       // Sport One's menu: no list left over from News 24
        assertFalse(set.screen(), set.screen().contains("\nquality_textView"));
        set.press("CENTER");
        // Sport One has a single HD stream, so no SD row appears anywhere on screen.
        assertTrue(set.screen(), set.screen().contains("\nquality_textView: HD\n"));
        assertFalse(set.screen(), set.screen().contains("SD"));
    }

    @Test
    public void audioTracksAreNumberedAndChosenAndAChannelWithoutThemOpensNothing() throws Exception {
        TvSet set = start("left-audio");
        TvActivity tv = set.tv();

        // DOWN moves to the audio row, and RIGHT opens its list, numbered from 1.
        set.press("LEFT", "DOWN", "RIGHT");
        String screen = set.screen();
        assertTrue(screen, screen.startsWith("== TvActivity focus=left_menu_listView[0]"));
        // Two renditions give exactly two rows, and the first track is marked as playing.
        assertTrue(screen, screen.contains("quality_textView: 1.\nquality_textView: 2.\n"));
        assertFalse(screen, screen.contains("quality_textView: 3."));
        assertEquals("0", marked(tv));

        set.press("DOWN", "CENTER");
        // Choosing the second row selects track 1 on the player, and the list closes with focus on
        // the audio row.
        assertEquals(1, tv.exoPlayer.getSelectedTrack(1));
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=language_menu_relativeLayout"));
        assertFalse(set.screen(), set.screen().contains("\nquality_textView"));
        set.press("RIGHT");            // the playing track is marked
        assertEquals("1", marked(tv));

        set.press("BACK", "BACK", "UP");   // Sport One: no audio renditions, the key opens nothing
        // The saved channel id confirms that UP switched to Sport One.
        assertEquals("sport1", set.preferences().getString("channelId", null));
        set.press("LEFT", "DOWN", "CENTER");
        // CENTER on the audio row leaves the language menu flag off, and focus stays on the row.
        assertFalse(tv.subMenu.isLanguageMenu);
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=language_menu_relativeLayout"));
        assertFalse(set.screen(), set.screen().contains("\nquality_textView"));

        set.press("BACK", "DOWN", "LEFT", "DOWN", "RIGHT");   // back on News 24 a new player plays track 0
        assertEquals(0, tv.exoPlayer.getSelectedTrack(1));
        assertEquals("0", marked(tv));
    }

    @Test
    public void channelInfoShowsTheSelectedStreamsCacheOrUnknown() throws Exception {
        TvSet set = start("left-info");
        TvActivity tv = set.tv();

        set.press("LEFT", "RIGHT", "DOWN", "CENTER");   // HD, the stream with a cache server
        // Two rows down to channel info, opened with RIGHT.
        set.press("DOWN", "DOWN", "RIGHT");
        String screen = set.screen();
        assertTrue(screen, screen.contains("channel_info_name_textView: Name: News 24\n"
                + "channel_info_server_textView: Server: cache-ba-1\n"
                + "channel_info_service_textView: Service: hls\n"
                + "channel_info_quality_textView: Quality: HD\n"
                + "channel_info_location_textView: Location: Bratislava\n"
                + "channel_info_distance_textView: Distance: 2 km"));
        assertFalse(screen, screen.contains("stream_quality_textView"));   // the left menu made way
        set.press("BACK");
        assertFalse(set.screen(), set.screen().contains("channel_info_"));

        set.press("UP", "LEFT", "DOWN", "DOWN", "CENTER");   // Sport One: no cache
        screen = set.screen();
        // Without a cache server, server, service and distance read unknown, while name, quality
        // and location still show.
        assertTrue(screen, screen.contains("channel_info_name_textView: Name: Sport One\n"
                + "channel_info_server_textView: Server: unknown\n"
                + "channel_info_service_textView: Service: unknown\n"
                + "channel_info_quality_textView: Quality: HD\n"
                + "channel_info_location_textView: Location: Bratislava\n"
                + "channel_info_distance_textView: Distance: unknown"));
        set.press("BACK");
        // BACK clears the info flag and hides its layout.
        assertFalse(tv.subMenu.isChannelInfo);
        assertEquals(View.INVISIBLE, tv.subMenu.channelInfoInclude.getVisibility());
    }
}
