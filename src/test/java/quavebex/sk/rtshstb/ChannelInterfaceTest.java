/*
 * Exercises the live-TV channel interface through remote keys on a started TvSet. It covers the
 * channel list that CENTER opens, the programme guide reached with RIGHT (with its day list,
 * detail pane and channel column) and the mosaic reached with LEFT. Tests read screen text, focus
 * markers and fragment or activity fields. The helpers open the interface, format times with the
 * app's Constants formats and compute the day keys and running row the guide is expected to use.
 * Native graphics mode lets views measure, so focus moves as it would on a device.
 */
package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import middleware.TvSet;
import quavebex.sk.rtshstb.logic.Channel;
import quavebex.sk.rtshstb.logic.ChannelEpg;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Epg;
import quavebex.sk.rtshstb.logic.EpgMosaicBaseAdapter;

/**
 * The channel interface (CENTER on live TV): the channel list, the programme guide (RIGHT) and
 * the mosaic (LEFT), against the middleware stand-in's channels and programme plans. Native
 * graphics, as in the start command, so views measure and focus moves as on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelInterfaceTest extends WithMiddleware {


    /** A registered set past its welcome window, with the channel interface opened by CENTER. */
    private static TvSet open(String androidId) throws Exception {
        TvSet set = new TvSet(androidId);
        // Committed before start(), so the set skips the first-start flow and CENTER reaches live
        // TV.
        set.preferences().edit().putBoolean(Constants.PREF_FIRST_START, false).commit();
        set.start();
        set.press("CENTER");
        return set;
    }

    private static ChannelInterfaceFragment fragment(TvSet set) {
        // Returns null once the content frame holds no fragment, which the BACK checks rely on.
        return (ChannelInterfaceFragment) set.tv().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String hhmm(String time) throws Exception {
        // Parses with inputFormat and reformats with outputFormat, the same text the rows show; a
        // parse failure throws and fails the test.
        return Constants.outputFormat.format(Constants.inputFormat.parse(time));
    }

    /** The guide's day key: local midnight, days from today. */
    private static String midnight(int days) {
        // Uses the default time zone, so the key is local midnight. Calendar.add rolls across
        // month ends, so -1 on the first of a month gives the previous month's last day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return Constants.inputFormat.format(c.getTime());
    }

    /** The row of the guide's programme list that runs now. */
    private static int runningRow(ListView programmes) throws Exception {
        Date now = new Date();
        for (int row = 0; row < programmes.getCount(); row++) {
            ChannelEpg epg = (ChannelEpg) programmes.getItemAtPosition(row);
            // A row runs now when start <= now < end. "Not after now" lets a start equal to now
            // count, while the end must be strictly later; -1 means no row qualifies.
            if (!Constants.inputFormat.parse(epg.getStartTime()).after(now)
                    && Constants.inputFormat.parse(epg.getEndTime()).after(now)) {
                return row;
            }
        }
        return -1;
    }

    private static void assertShows(TvSet set, String... lines) {
        String screen = set.screen();
        for (String line : lines) {
            assertTrue(line + " in\n" + screen, screen.contains(line));
        }
    }

    @Test
    public void channelListOpensOnThePlayingChannelShowsEachProgrammeAndPlaysTheChosenRow() throws Exception {
        TvSet set = new TvSet("chan-list");
        // With sport1 stored as the channel, start() plays it, so the list opens focused on row 1.
        set.preferences().edit().putBoolean(Constants.PREF_FIRST_START, false)
                .putString(Constants.PREF_CHANNEL_ID, "sport1").commit();
        set.start();
        set.press("CENTER");
        TvActivity tv = set.tv();
        ChannelInterfaceFragment interfaceFragment = fragment(set);
        List<Channel> channels = tv.channelList.channelList;
        // The list row shows the first EPG entry of its channel as the current programme.
        assertShows(set, "focus=channel_listView[1]", "left_panel_textView: Mosaic", "right_panel_textView: TV guide",
                "channel_name_list_textView: " + channels.get(1).getEpgs().get(0).getTitle());
        TextView clock = (TextView) interfaceFragment.view.findViewById(R.id.current_time_channel_list_textView);
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));

        // sport1's snapshot comes from the stand-in's /img/ and is loaded again after its 30 s
        Drawable snapshot = interfaceFragment.snapshotImageView.getDrawable();
        // assertNotSame compares identity: the reload must put in a new drawable object even if
        // the picture is the same.
        assertTrue(snapshot instanceof BitmapDrawable);
        set.command("wait", "31");
        assertNotSame(snapshot, interfaceFragment.snapshotImageView.getDrawable());

        // Rows 2 and 3 are reached one DOWN each, and each row's first EPG entry is the programme
        // the detail lines must show.
        for (int row = 2; row <= 3; row++) {
            set.press("DOWN");
            ChannelEpg running = channels.get(row).getEpgs().get(0);
            assertShows(set, "focus=channel_listView[" + row + "]",
                    "channel_name_list_textView: " + running.getTitle(),
                    "channel_desc_textView: " + running.getDescription(),
                    "start_time_textView: " + hhmm(running.getStartTime()),
                    "stop_time_textView: " + hhmm(running.getEndTime()));
            // sport1 has a snapshot, drama and kids have none
            assertEquals(channels.get(row).isSnapshot(), interfaceFragment.snapshotImageView.isShown());
        }

        set.press("CENTER");
        // CENTER plays the focused row 3: the channel index becomes 3 and the content URI points
        // to the kids SD stream.
        assertEquals(3, tv.channelList.channel);
        assertTrue(tv.contentUri.toString(), tv.contentUri.toString().endsWith("/hls/kids/sd.m3u8"));

        set.press("BACK");
        // BACK removes the fragment and empties the content frame.
        assertNull(fragment(set));
        assertFalse(set.screen().contains("channel_listView"));
    }

    @Test
    public void adultRowShowsPlaceholderAndPlaysThroughPinAndTheListWrapsAround() throws Exception {
        TvSet set = open("chan-adult");
        TvActivity tv = set.tv();
        ChannelInterfaceFragment interfaceFragment = fragment(set);

        // UP on row 0 wraps to row 5, the adult channel, whose snapshot is a fixed drawable.
        set.press("UP");     // from the first row to the last, nightclub
        assertShows(set, "focus=channel_listView[5]");
        assertEquals(R.drawable.adult_snapshot,
                shadowOf(interfaceFragment.snapshotImageView.getDrawable()).getCreatedFromResId());

        set.press("DOWN");   // from the last row to the first, focus staying in the list
        assertShows(set, "focus=channel_listView[0]");
        // CENTER on the adult row asks for a PIN first, and the news stream keeps playing until
        // the PIN is entered.
        set.press("UP", "CENTER");
        assertShows(set, "dialog title_textView: Enter the PIN");
        assertTrue(tv.contentUri.toString().endsWith("/hls/news24/fhd.m3u8"));

        // After 0000 and CENTER the dialog closes, playAdult is set and row 5's HD stream plays.
        set.command("type", "0000");
        set.press("CENTER");
        assertNull(set.showingDialog());
        assertTrue(tv.playAdult);
        assertEquals(5, tv.channelList.channel);
        assertTrue(tv.contentUri.toString(), tv.contentUri.toString().endsWith("/hls/nightclub/hd.m3u8"));
    }

    @Test
    public void guideShowsTodayAndLoadsAPastAndAFutureDay() throws Exception {
        TvSet set = open("chan-guide");
        TvActivity tv = set.tv();
        ChannelInterfaceFragment interfaceFragment = fragment(set);
        Channel news24 = tv.channelList.channelList.get(0);

        set.press("RIGHT");
        // RIGHT opens the guide for the focused channel and sets epgPosition to the running
        // programme, checked against runningRow.
        assertTrue(interfaceFragment.isEPG);
        ListView programmes = interfaceFragment.epgDataListView;
        assertEquals(runningRow(programmes), interfaceFragment.epgPosition);
        ChannelEpg running = (ChannelEpg) programmes.getItemAtPosition(interfaceFragment.epgPosition);
        assertShows(set, "focus=epg_data_listView[" + interfaceFragment.epgPosition + "]",
                "channel_name_epg_textView: News 24",
                "channel_name_list_epg_textView: " + running.getTitle(),
                "start_time_epg_textView: " + hhmm(running.getStartTime()),
                "current_time_channel_list_epg_textView: ");   // the clock ticks on in the guide
        ListView dates = (ListView) interfaceFragment.view.findViewById(R.id.epg_date_listView);
        // The date list has 29 entries with today at index 21: 21 past days, today and 7 future
        // days.
        assertEquals(29, dates.getCount());
        assertEquals(tv.getString(R.string.text_channel_epg_date_today), dates.getItemAtPosition(21));

        // The loaded past day is stored in the channel's complete EPG under its midnight key.
        set.press("RIGHT", "UP", "CENTER");          // yesterday, asked with ChannelEpg
        Epg past = news24.getCompleteEpg().getEpg(midnight(-1));
        assertNotNull(past);
        assertEquals(past.getEpgList().size(), programmes.getCount());
        // A past day opens focused on its last row, and its first programme starts at that day's
        // midnight.
        assertEquals(midnight(-1), ((ChannelEpg) programmes.getItemAtPosition(0)).getStartTime());
        assertShows(set, "focus=epg_data_listView[" + (programmes.getCount() - 1) + "]");

        // Two DOWN presses from yesterday pass today and reach tomorrow, which opens on its first
        // row.
        set.press("RIGHT", "DOWN", "DOWN", "CENTER"); // tomorrow
        assertNotNull(news24.getCompleteEpg().getEpg(midnight(1)));
        assertEquals(midnight(1), ((ChannelEpg) programmes.getItemAtPosition(0)).getStartTime());
        assertShows(set, "focus=epg_data_listView[0]");

        // Two LEFT presses leave the programme list for the channel column and then the channel
        // list, which clears isEPG.
        set.press("LEFT", "LEFT");                    // programme list, channel column, channel list
        assertFalse(interfaceFragment.isEPG);
        assertShows(set, "focus=channel_listView[0]");
    }

    @Test
    public void guideMovesToTheNextAndPreviousDayPastTheEndsOfTheList() throws Exception {
        TvSet set = open("chan-scroll");
        ChannelInterfaceFragment interfaceFragment = fragment(set);
        ListView programmes = interfaceFragment.epgDataListView;
        set.press("RIGHT", "RIGHT", "DOWN", "CENTER"); // tomorrow, first row
        assertShows(set, "focus=epg_data_listView[0]");
        Epg tomorrow = set.tv().channelList.channelList.get(0).getCompleteEpg().getEpg(midnight(1));
        // The array stored for tomorrow is kept so the test can later prove that coming back does
        // not ask again.
        JSONArray asked = tomorrow.getEpgJsonArray();

        // UP on a day's first row moves to the previous day's last row.
        set.press("UP");                               // today, last row
        assertEquals(midnight(0), ((ChannelEpg) programmes.getItemAtPosition(0)).getStartTime());
        assertShows(set, "focus=epg_data_listView[" + (programmes.getCount() - 1) + "]");

        set.press("DOWN");                             // tomorrow again, from the store
        assertEquals(midnight(1), ((ChannelEpg) programmes.getItemAtPosition(0)).getStartTime());
        assertShows(set, "focus=epg_data_listView[0]");
        // Reference equality: the same JSONArray object shows the day came from the store, not
        // from a new answer.
        assertTrue("tomorrow asked again", asked == tomorrow.getEpgJsonArray());
    }

    @Test
    public void programmeDetailPlaysArchivedProgrammesOnly() throws Exception {
        TvSet set = open("chan-detail");
        ChannelInterfaceFragment interfaceFragment = fragment(set);
        TextView archivePlay = (TextView) interfaceFragment.view.findViewById(R.id.epg_detail_archive_play_textView);

        // The second CENTER opens the detail pane for the focused row; focus starts on Cancel.
        set.press("RIGHT", "RIGHT", "DOWN", "CENTER", "CENTER");   // tomorrow's first programme
        ChannelEpg future = (ChannelEpg) interfaceFragment.epgDataListView.getItemAtPosition(0);
        assertShows(set, "focus=epg_detail_cancel_relativeLayout", "relation_title_textView: " + future.getTitle(),
                "relation_genre_textView: " + future.getGenresString());
        // A future programme is not archived, so its play entry is grey.
        assertEquals(set.tv().getColor(R.color.color_gray), archivePlay.getCurrentTextColor());
        // Keys that would leave the pane keep focus inside it, and CENTER on the grey play entry
        // changes nothing.
        set.press("UP", "LEFT", "LEFT", "LEFT", "CENTER");   // focus stays in the pane; grey does nothing
        assertShows(set, "== TvActivity focus=epg_detail_archive_play_relativeLayout");

        set.press("RIGHT", "RIGHT", "CENTER");        // cancel
        assertShows(set, "focus=epg_data_listView[0]");
        assertFalse(set.screen().contains("relation_title_textView"));

        // Focus returns to the date list, which moves back to yesterday; loading it lands on its
        // last row, and the last CENTER opens that row's detail.
        set.press("RIGHT", "UP", "UP", "CENTER", "CENTER");        // yesterday's last programme
        ChannelEpg past = (ChannelEpg) interfaceFragment.epgDataListView.getSelectedItem();
        assertTrue(past.isArchived());
        // On an archived programme the play entry works: two LEFT presses from Cancel reach it,
        // and CENTER opens the archive player.
        set.press("LEFT", "LEFT", "CENTER");
        assertShows(set, "== ArchivePlayerActivity", "relation_title_textView: " + past.getTitle());
    }

    @Test
    public void guideChannelColumnOpensTodayAndChangesChannel() throws Exception {
        TvSet set = open("chan-column");
        TvActivity tv = set.tv();
        ChannelInterfaceFragment interfaceFragment = fragment(set);

        set.press("RIGHT", "RIGHT", "UP", "CENTER");   // yesterday
        // LEFT from yesterday's list goes to the channel column, and DOWN to sport1 loads today
        // for that channel.
        set.press("LEFT", "DOWN");                      // channel column: sport1, today asked
        assertShows(set, "focus=channel_epg_listView[1]", "channel_name_epg_textView: Sport One");
        set.press("RIGHT");
        // RIGHT back into the list lands on today's running programme rather than a row of
        // yesterday.
        assertEquals(runningRow(interfaceFragment.epgDataListView), interfaceFragment.epgPosition);
        ChannelEpg running = (ChannelEpg) interfaceFragment.epgDataListView.getItemAtPosition(interfaceFragment.epgPosition);
        assertShows(set, "focus=epg_data_listView[" + interfaceFragment.epgPosition + "]",
                "channel_name_list_epg_textView: " + running.getTitle());

        // CENTER opens the detail, LEFT moves to Watch channel, and CENTER switches to sport1.
        set.press("CENTER", "LEFT", "CENTER");          // detail, Watch channel
        assertEquals(1, tv.channelList.channel);
        assertTrue(tv.contentUri.toString(), tv.contentUri.toString().endsWith("/hls/sport1/hd.m3u8"));
    }

    @Test
    public void mosaicOpensLeftOfTheListAndPlaysATile() throws Exception {
        TvSet set = open("chan-mosaic");
        TvActivity tv = set.tv();
        ChannelEpg news = tv.channelList.channelList.get(0).getEpgs().get(0);

        set.press("LEFT");
        // The counter reads position/total, 1/2 on the first of two tiles.
        assertShows(set, "focus=mosaic_gridView[0]", "mosaic_count_textView: 1/2",
                "channel_name_mosaic_textView: News 24",
                "relation_name_mosaic_textView: " + news.getTitle(),
                "relation_time_mosaic_textView: " + hhmm(news.getStartTime()) + " - " + hhmm(news.getEndTime()));
        // findViewById under the grid returns the first matching view, so this is the first tile's
        // image.
        ImageView tile = (ImageView) fragment(set).view.findViewById(R.id.mosaic_gridView).findViewById(R.id.snapshot_imageView);
        assertTrue(tile.getDrawable() instanceof BitmapDrawable);
        set.press("DOWN");                              // one row only: focus stays on the grid
        assertShows(set, "focus=mosaic_gridView[0]");

        set.press("RIGHT");
        assertShows(set, "focus=mosaic_gridView[1]", "mosaic_count_textView: 2/2", "channel_name_mosaic_textView: Sport One");
        set.press("CENTER");
        assertEquals(1, tv.channelList.channel);
        assertTrue(tv.contentUri.toString(), tv.contentUri.toString().endsWith("/hls/sport1/hd.m3u8"));

        // RIGHT on the last tile moves focus into the channel list; the row index is not checked.
        set.press("RIGHT");                             // the last tile leaves for the list
        assertShows(set, "focus=channel_listView[", "left_panel_textView: Mosaic");
    }

    @Test
    public void mosaicProgrammeRowsAreTheProgrammesAfterTheRunningOne() throws Exception {
        List<ChannelEpg> epgs = new ArrayList<>();
        // Three half-hour programmes; Evening gets no desc key at all.
        for (String[] p : new String[][] {{"Morning", "07"}, {"Noon", "12"}, {"Evening", "19"}}) {
            JSONObject json = new JSONObject().put("title", p[0]).put("start", "2026-12-18T" + p[1] + ":00:00+0000")
                    .put("stop", "2026-12-18T" + p[1] + ":30:00+0000");
            if (!p[0].equals("Evening")) {
                json.put("desc", p[0] + " news");
            }
            epgs.add(new ChannelEpg(json));
        }
        EpgMosaicBaseAdapter adapter = new EpgMosaicBaseAdapter(RuntimeEnvironment.getApplication(), epgs);
        // A count of 2 from 3 entries: the first one, taken as running, is left out, so row 0 is
        // Noon.
        assertEquals(2, adapter.getCount());

        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals("Noon news", ((TextView) row.findViewById(R.id.relation_desc_textView)).getText().toString());
        adapter.getView(1, row, parent);                // the reused row shows Evening, which has no description
        assertEquals("Evening", ((TextView) row.findViewById(R.id.relation_name_textView)).getText().toString());
        // Reusing the Noon row for Evening must clear the description to empty rather than keep
        // "Noon news".
        assertEquals("", ((TextView) row.findViewById(R.id.relation_desc_textView)).getText().toString());
    }
}
