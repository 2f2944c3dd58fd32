/*
 * Exercises the EPG content provider through the application's ContentResolver under Robolectric,
 * then drives a payment fragment and two network requests on an activity started by a TvSet.
 * Provider rows live across tests, so each provider test first clears the table with
 * emptyProvider. Each then inserts rows with insert, changes them through row URIs and compares
 * the semicolon-joined titles that titles reads back ordered by _id, which makes insertion order
 * the expected order. The last three tests start an activity, issue a request or add a fragment,
 * run the set's wait command, and check the screen dump or the log entries under a tag.
 */
package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import middleware.TvSet;
import quavebex.sk.rtshstb.contentprovider.TvContentProvider;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.networking.ChannelNetworking;
import quavebex.sk.rtshstb.networking.Networking;

/**
 * The EPG content provider, the payment screen, and the guest and EPG requests nothing in the
 * app calls yet.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgProviderTest extends WithMiddleware {

    /**
     * Every URI the tests build, row URIs included, starts from this table URI, and the first test
     * checks its authority.
     */
    private static final Uri EPG = TvContentProvider.CONTENT_URI_EPG;

    /**
     * Builds a row with a fixed channel id and start value, so only the title tells rows apart;
     * the other columns are left unset.
     */
    private static ContentValues programme(String title) {
        ContentValues values = new ContentValues();
        values.put("content_id", "news24");
        values.put("title", title);
        values.put("start", 1000);
        return values;
    }

    /** The provider's database lives as long as the process: each test starts from no rows. */
    private static ContentResolver emptyProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A null selection and null arguments ask the provider to remove every row; without this,
        // titles from earlier tests would show up in the expected strings.
        resolver.delete(EPG, null, null);
        return resolver;
    }

    /** Inserts a row and returns the content URI of the new row that insert answers. */
    private static Uri insert(ContentResolver resolver, String title) {
        Uri row = resolver.insert(EPG, programme(title));
        // The new row's URI must be the table URI followed by a positive id with no leading zero,
        // for example EPG + "/3"; the message shows the URI on failure.
        assertTrue(row.toString(), row.toString().matches(EPG + "/[1-9][0-9]*"));
        return row;
    }

    /**
     * Joins the titles of the rows the URI selects, sorted by _id, with a semicolon after each, so
     * rows A and B give "A;B;" and no rows give the empty string.
     */
    private static String titles(ContentResolver resolver, Uri uri) {
        StringBuilder titles = new StringBuilder();
        // The projection holds only the title column, which is why getString(0) reads it;
        // try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = resolver.query(uri, new String[]{"title"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(0)).append(';');
            }
        }
        return titles.toString();
    }

    @Test
    public void providerStoresProgrammesThroughContentResolver() {
        ContentResolver resolver = emptyProvider();
        // Pins the exact authority string, so any change to it in the provider fails here.
        assertEquals("quavebex.sk.antiktv.contentprovider", EPG.getAuthority());

        Uri first = insert(resolver, "Morning Briefing");
        Uri second = insert(resolver, "Business Today");
        try (Cursor cursor = resolver.query(EPG, null, null, null, null)) {
            // A null projection returns all columns; the list fixes both their names and their
            // order.
            assertEquals(Arrays.asList("_id", "content_id", "start", "stop", "title", "desc", "genres", "archived", "image"),
                    Arrays.asList(cursor.getColumnNames()));
        }
        assertEquals("Morning Briefing;Business Today;", titles(resolver, EPG));
        // Querying the row URI of the second insert returns that row alone.
        assertEquals("Business Today;", titles(resolver, second));

        ContentValues renamed = new ContentValues();
        renamed.put("title", "World Report");
        // An update on a row URI with no selection changes just that row and reports a count of 1.
        assertEquals(1, resolver.update(second, renamed, null, null));
        assertEquals("Morning Briefing;World Report;", titles(resolver, EPG));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals("World Report;", titles(resolver, EPG));
    }

    @Test
    public void extraConditionOnlyNarrowsTheRowOfTheId() {
        ContentResolver resolver = emptyProvider();
        Uri a = insert(resolver, "A");
        Uri b = insert(resolver, "B");
        insert(resolver, "C");
        ContentValues renamed = new ContentValues();
        renamed.put("title", "X");
        String either = "title=? or title=?";

        // Row A fails title=B, so nothing changes and the count is 0 even though row B matches the
        // selection.
        assertEquals(0, resolver.update(a, renamed, "title=?", new String[]{"B"}));
        // A and C both match, but only A is the id's row, so the count is 1 and C keeps its title.
        assertEquals(1, resolver.update(a, renamed, either, new String[]{"A", "C"}));
        assertEquals("X;B;C;", titles(resolver, EPG));
        assertEquals(1, resolver.delete(b, either, new String[]{"B", "C"}));
        assertEquals("X;C;", titles(resolver, EPG));
        // The deleted row's URI now selects nothing, so titles returns the empty string.
        assertEquals("", titles(resolver, b));
    }

    @Test
    public void unknownUriIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // One URI has a non-numeric segment after the table, the other a path the provider does
        // not know; queries on both must throw.
        Uri[] unknown = {Uri.withAppendedPath(EPG, "abc"), Uri.parse("content://" + EPG.getAuthority() + "/guide")};
        for (Uri uri : unknown) {
            try {
                resolver.query(uri, null, null, null, null);
                fail("query " + uri);
            } catch (IllegalArgumentException expected) {
                // The message must name the cause, not just the exception type.
                assertTrue(expected.getMessage().contains("Unknown URI"));
            }
        }
        try {
            resolver.insert(Uri.withAppendedPath(EPG, "1"), programme("A"));
            fail("insert with an id");
        } catch (IllegalArgumentException expected) {
            // only the table takes new rows
        }
        try {
            // Deleting on the unknown path throws rather than returning a count of 0.
            resolver.delete(unknown[1], null, null);
            fail("delete");
        } catch (IllegalArgumentException expected) {
            // nothing to delete there
        }
    }

    @Test
    public void paymentScreenShowsItsTitle() throws Exception {
        TvSet set = new TvSet("epg-payment");
        TvActivity tv = set.start();
        // The fragment is added by hand to the content frame; commit is asynchronous, so the wait
        // below lets the transaction run before the screen is read.
        tv.getFragmentManager().beginTransaction().add(R.id.content_frame, new PaymentFragment()).commit();
        set.command("wait", "1");

        assertTrue(set.screen(), set.screen().contains("payment_title_textView: Payment"));
    }

    @Test
    public void guestRequestLogsTheGuestOfTheHotel() throws Exception {
        TvSet set = new TvSet("epg-guest");
        // commit writes synchronously, so the registered hotel login is stored before the activity
        // starts.
        set.preferences().edit().putBoolean("registered", true)
                .putString("username", "hotel").putString("password", "hotel1234").commit();
        TvActivity tv = set.start();
        Networking.getGuest(tv);
        set.command("wait", "1");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GET_GUEST");
        // Exactly one entry under the tag, holding the response body as JSON text.
        assertEquals(1, logs.size());
        assertEquals("{\"guest\":\"Mr. John Smith\"}", logs.get(0).msg);
    }

    @Test
    public void epgRequestLogsEachChannelsProgrammes() throws Exception {
        TvSet set = new TvSet("epg-request");
        TvActivity tv = set.start();
        // The window runs from one hour (3600000 ms) before now to one hour after, formatted with
        // the app's input date format.
        long now = System.currentTimeMillis();
        ChannelNetworking.getEPG(tv, Constants.inputFormat.format(new Date(now - 3600000)),
                Constants.inputFormat.format(new Date(now + 3600000)));
        set.command("wait", "1");

        List<ShadowLog.LogItem> counts = ShadowLog.getLogsForTag("EpgCount");
        // Six entries are expected under the count tag; the test takes the first one as the count
        // for news24.
        assertEquals(6, counts.size());
        List<ShadowLog.LogItem> news = ShadowLog.getLogsForTag("news24");
        assertEquals(1, news.size());
        assertTrue(news.get(0).msg, news.get(0).msg.startsWith("[{") && news.get(0).msg.contains("\"title\":"));
        int count = Integer.parseInt(counts.get(0).msg);
        // The programme array logged for news24 must hold as many entries as the first count
        // logged.
        assertEquals(count, new org.json.JSONArray(news.get(0).msg).length());
    }
}
