package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import middleware.TvSet;

/**
 * Issue 8: voucher activation, refused and accepted, against the middleware stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends WithMiddleware {


    /** Types the four blocks; after each full block focus moves on. */
    private static void enter(TvSet set, String... blocks) throws Exception {
        String[] next = {"second_editText", "third_editText", "fourth_editText", "activate_voucher_button"};
        for (int i = 0; i < blocks.length; i++) {
            set.command("type", blocks[i]);
            assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=" + next[i] + "\n"));
        }
    }

    @Test
    public void refusedVoucherFromMenuShowsWrongTextsOkReturnsToFieldsBackCloses() throws Exception {
        TvSet set = new TvSet("voucher-refused");
        set.preferences().edit().putBoolean("firstStart", false).commit();
        TvActivity tv = set.start();
        set.press("MENU", "DOWN", "DOWN", "DOWN", "CENTER");
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=first_editText\n"));
        assertTrue(tv.isVoucherMenu);

        enter(set, "ABCD", "EFGH", "IJKL", "MNOP");
        set.press("CENTER");
        String screen = set.screen();
        assertTrue(screen, screen.contains("voucher_activated_title_textView: Wrong voucher"));
        assertTrue(screen, screen.contains("voucher_activation_info_textView: The voucher is not valid or was already used."));
        assertEquals(6, tv.channelList.count());

        set.press("CENTER");                           // OK: back to the fields
        screen = set.screen();
        assertTrue(screen, screen.startsWith("== TvActivity focus=activate_voucher_button\n"));
        assertTrue(screen, screen.contains("fourth_editText: MNOP"));
        assertFalse(screen, screen.contains("Wrong voucher"));

        set.press("BACK");
        assertNull(tv.getFragmentManager().findFragmentById(R.id.content_frame));
        assertFalse(tv.isVoucherMenu);
    }

    @Test
    public void acceptedVoucherFromNoChannelsTabAddsItsChannelsAndOkCloses() throws Exception {
        TvSet set = new TvSet("voucher-accepted");
        set.preferences().edit().putBoolean("firstStart", false).putBoolean("registered", true)
                .putString("username", "empty").putString("password", "empty1234").commit();
        TvActivity tv = set.start();
        assertTrue(tv.isNoChannels);
        middleware.addVoucher("QRST2345UVWX6789", "Sport Plus");

        set.press("RIGHT", "CENTER");                  // the no-channels tab's voucher button
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=first_editText\n"));
        enter(set, "QRST", "2345", "UVWX", "6789");
        set.press("CENTER");
        String screen = set.screen();
        assertTrue(screen, screen.contains("voucher_activated_title_textView: Voucher activated"));
        assertTrue(screen, screen.contains("voucher_activation_info_textView: The package of the voucher is now active."));
        assertEquals(1, tv.channelList.count());       // the list was reloaded with the package
        assertEquals("sport2", tv.channelList.channelList.get(0).getContentId());
        assertFalse(tv.isNoChannels);

        set.press("CENTER");                           // OK closes
        assertNull(tv.getFragmentManager().findFragmentById(R.id.content_frame));
        assertFalse(tv.isVoucherMenu);
        assertTrue(tv.contentUri.toString().endsWith("/hls/sport2/hd.m3u8"));
    }
}
