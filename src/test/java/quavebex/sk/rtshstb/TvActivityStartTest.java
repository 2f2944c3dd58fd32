package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import middleware.TvSet;

/**
 * The start: TvActivity registers at the middleware stand-in, loads settings and the channel list
 * and plays a channel.
 */
@RunWith(RobolectricTestRunner.class)
public class TvActivityStartTest extends WithMiddleware {


    @Test
    public void firstStartRegistersAndPlaysFirstChannel() throws Exception {
        TvSet set = new TvSet("start-test-1");
        TvActivity tv = set.start();

        // A fresh device registers, plays index 0 and stores that channel's id as channelId, which
        // later starts use to resume.
        assertTrue(tv.registered);
        assertTrue(set.preferences().getBoolean("registered", false));
        assertEquals("telco", tv.mode);
        assertEquals(6, tv.channelList.count());
        assertEquals(0, tv.channelList.channel);
        assertEquals("news24", set.preferences().getString("channelId", null));
        assertTrue(tv.contentUri.toString().endsWith("/hls/news24/fhd.m3u8"));
        assertNotNull(tv.exoPlayer);
        assertTrue(tv.channelList.channelList.get(0).isEpg());
        assertTrue(set.screen(), set.screen().contains("channel_name_textView: News 24"));
    }

    @Test
    public void registeredDevicePlaysRememberedChannel() throws Exception {
        TvSet set = new TvSet("start-test-2");
        set.start();
        // channelId is written after the first start has finished, so only the second start can
        // pick it up from the preferences.
        set.preferences().edit().putString("channelId", "drama").commit();

        TvActivity tv = new TvSet("start-test-2").start();

        assertEquals("drama", tv.channelList.channelList.get(tv.channelList.channel).getContentId());
        assertTrue(tv.contentUri.toString().endsWith("/hls/drama/hd.m3u8"));
    }
}
