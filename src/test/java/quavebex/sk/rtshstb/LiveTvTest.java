package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import middleware.Middleware;
import middleware.TvSet;
import quavebex.sk.rtshstb.logic.Stream;

/**
 * Live TV (issue 3): zapping with the channel card, the PIN for the adult channel, the main menu
 * with TV and radio, the no-channels tab and the message bar, all against the middleware stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest extends WithMiddleware {


    /** A set past its start window, so keys go to live TV. */
    private static TvSet set(String androidId) {
        TvSet set = new TvSet(androidId);
        set.preferences().edit().putBoolean("firstStart", false).commit();
        return set;
    }

    private static String playing(TvActivity tv) {
        return tv.channelList.channelList.get(tv.channelList.channel).getContentId();
    }

    @Test
    public void startsWithoutAnActiveNetwork() throws Exception {
        TvSet set = set("live-no-network");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TvActivity tv = set.start();
        assertEquals(6, tv.channelList.count());
        assertTrue(tv.contentUri.toString().endsWith("/hls/news24/fhd.m3u8"));
    }

    @Test
    public void secureStreamWithHlsInItsPathKeepsHttps() throws Exception {
        String https = "https://cdn.example.com/hls/news24/fhd.m3u8";
        assertEquals(https, new Stream(new JSONObject().put("url", https)).getUrl());
    }

    @Test
    public void zapsBothWaysAcrossBothEndsAndShowsTheCard() throws Exception {
        TvSet set = set("live-zap");
        set.preferences().edit().putString("channelId", "kids").putBoolean("isActiveLock", false).commit();
        TvActivity tv = set.start();
        assertEquals("kids", playing(tv));

        set.press("UP");    // an rtp: stream is joined as multicast
        assertEquals("rtp://239.0.0.1:1234", tv.contentUri.toString());
        assertEquals("localtv", set.preferences().getString("channelId", null));
        assertTrue(set.screen(), set.screen().contains("channel_number_textView: 5\nchannel_name_textView: Local TV"));

        set.press("UP", "UP");    // past the last channel to the first
        assertEquals("news24", set.preferences().getString("channelId", null));
        assertTrue(tv.contentUri.toString().endsWith("/hls/news24/fhd.m3u8"));
        assertTrue(tv.exoPlayer.getPlayWhenReady());

        set.press("DOWN");        // and back past the first to the last
        assertEquals("nightclub", set.preferences().getString("channelId", null));
        assertTrue(tv.contentUri.toString().endsWith("/hls/nightclub/hd.m3u8"));
        String card = set.screen();
        assertTrue(card, card.contains("channel_number_textView: 6\nchannel_name_textView: Night Club"));
        assertTrue(card, card.contains("channel_title_now_info_textView: Late Night Show"));
        assertTrue(card, card.contains("epg_title_next1_textView: Late Night Show"));

        set.command("wait", "6");   // the card hides itself
        assertFalse(set.screen(), set.screen().contains("channel_name_textView"));
        assertFalse(tv.channelInfo);
    }

    @Test
    public void adultChannelAsksThePinWrongPinThenRightPin() throws Exception {
        TvSet set = set("live-pin");
        TvActivity tv = set.start();

        set.press("DOWN");   // news24 -> nightclub, held back by the PIN dialog
        assertTrue(set.screen(), set.screen().contains("dialog title_textView: Enter the PIN"));
        assertEquals("news24", playing(tv));

        set.command("type", "1111");
        set.press("CENTER");   // four digits move the focus to OK
        assertTrue(set.screen(), set.screen().contains("dialog wrong_pin_textView: The PIN you entered is wrong."));
        set.press("CENTER");   // OK on the wrong-PIN panel returns to the entry, focus on Clear
        assertTrue(set.screen(), set.screen().contains("dialog parental_control_editText: 1111"));
        set.press("CENTER");
        assertFalse(set.screen(), set.screen().contains("parental_control_editText:"));
        assertEquals("news24", playing(tv));

        set.press("UP");
        set.command("type", "0000");
        set.press("CENTER");
        assertNull(set.showingDialog());
        assertEquals("nightclub", playing(tv));
        assertTrue(tv.contentUri.toString().endsWith("/hls/nightclub/hd.m3u8"));
        assertTrue(set.screen(), set.screen().contains("channel_name_textView: Night Club"));
    }

    @Test
    public void pinIsAskedAgainAfterLeavingAndCancelKeepsTheChannel() throws Exception {
        TvSet set = set("live-pin-cancel");
        set.preferences().edit().putString("parentalControlPIN", "4321").commit();
        TvActivity tv = set.start();

        set.press("DOWN");
        set.command("type", "4321");
        set.press("CENTER");
        assertEquals("nightclub", playing(tv));
        set.press("UP", "DOWN");   // a plain channel in between resets the pass
        assertTrue(set.screen(), set.screen().contains("dialog title_textView: Enter the PIN"));
        assertEquals("news24", playing(tv));

        set.press("DOWN", "RIGHT", "RIGHT", "CENTER");   // Cancel
        assertNull(set.showingDialog());
        assertEquals("news24", playing(tv));
        assertEquals("news24", set.preferences().getString("channelId", null));
    }

    @Test
    public void mainMenuSwitchesToRadioAndBackAndOpensTheChannelList() throws Exception {
        TvSet set = set("live-menu");
        TvActivity tv = set.start();

        set.press("MENU");
        assertEquals(View.VISIBLE, tv.findViewById(R.id.live_tv_view).getVisibility());
        set.press("DOWN");
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=live_radio_relativeLayout"));
        assertEquals(View.INVISIBLE, tv.findViewById(R.id.live_tv_view).getVisibility());
        assertEquals(View.VISIBLE, tv.findViewById(R.id.live_radio_view).getVisibility());
        set.press("BACK");
        assertEquals(View.INVISIBLE, tv.menuInclude.getVisibility());

        set.press("MENU", "DOWN", "CENTER");   // Radio
        assertFalse(tv.isTv);
        assertEquals(2, tv.channelList.count());
        assertEquals("radiofm", playing(tv));
        assertTrue(tv.contentUri.toString().endsWith("/hls/radiofm/aac.m3u8"));
        assertFalse(set.preferences().getBoolean("tvPlay", true));

        TvSet again = set("live-menu");   // the next start plays radio and MENU marks Radio
        TvActivity radio = again.start();
        assertEquals("radiofm", playing(radio));
        again.press("MENU");
        assertTrue(again.screen(), again.screen().startsWith("== TvActivity focus=live_radio_relativeLayout"));

        again.press("UP", "CENTER");   // Live TV
        assertTrue(radio.isTv);
        assertEquals(6, radio.channelList.count());
        assertTrue(radio.contentUri.toString().endsWith("/hls/news24/fhd.m3u8"));
        assertTrue(again.preferences().getBoolean("tvPlay", false));

        again.press("MENU", "CENTER");   // Live TV in TV mode: the channel list, which BACK closes
        assertTrue(again.screen(), again.screen().startsWith("== TvActivity focus=channel_listView"));
        again.press("BACK");
        assertNull(radio.getFragmentManager().findFragmentById(R.id.content_frame));
        again.press("UP");     // keys zap again
        assertEquals("sport1", playing(radio));
    }

    @Test
    public void accountWithoutChannelsShowsTheTabUnderTheStartWindowThenRefreshAndVoucher() throws Exception {
        TvSet set = new TvSet("live-empty");   // a first start: the start window shows
        set.preferences().edit().putString("username", "empty").putString("password", "empty1234")
                .putBoolean("registered", true).commit();
        TvActivity tv = set.start();
        assertTrue(tv.isNoChannels);
        assertTrue(set.screen(), set.screen().contains("no_channels_title_textView: No channels"));

        set.command("remote", "reload");   // an empty list that arrives while the start window shows
        assertTrue(tv.isNoChannels);
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=button"));

        set.press("CENTER");   // OK closes the start window; the tab behind it takes the focus
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=refresh_channels_button"));
        assertFalse(set.screen(), set.screen().contains("button: OK"));

        set.press("CENTER");   // Refresh asks again: still none
        assertTrue(tv.isNoChannels);
        assertTrue(set.screen(), set.screen().contains("no_channels_title_textView: No channels"));

        set.press("RIGHT", "CENTER");   // Activate voucher
        assertFalse(tv.isNoChannels);
        assertTrue(tv.getFragmentManager().findFragmentById(R.id.content_frame) instanceof VoucherFragment);
        assertFalse(set.screen(), set.screen().contains("No channels"));
    }

    @Test
    public void firstStartWithoutServerKeepsTheStartWindowOnTopThenRefreshRegisters() throws Exception {
        middleware.stop();
        TvActivity tv;
        TvSet set = new TvSet("live-no-server");
        try {
            tv = set.start();
        } finally {
            middleware = Middleware.start();
        }
        String screen = set.screen();
        assertTrue(screen, screen.startsWith("== TvActivity focus=button"));   // OK is the start window's
        assertTrue(screen, screen.contains("message_textView: No connection to the server"));
        assertTrue(tv.isNoChannels);

        set.press("CENTER");   // the start window closes, the tab behind it takes the focus
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=refresh_channels_button"));
        assertTrue(set.screen(), set.screen().contains("message_textView: No connection to the server"));
        set.press("MENU");     // the next key hides the message
        assertFalse(set.screen(), set.screen().contains("message_textView"));
        assertFalse(tv.isMessageShow);

        set.press("CENTER");   // Refresh on an unregistered device registers
        assertTrue(tv.registered);
        assertFalse(tv.isNoChannels);
        assertEquals("news24", playing(tv));
    }
}
