package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import middleware.Middleware;
import middleware.TvSet;
import quavebex.sk.rtshstb.logic.Constants;

/**
 * Remote commands pushed by the notify server: the connection with its ping timeout and
 * reconnect, and switch_channel, reload and open_settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest extends WithMiddleware {

    private TvSet set;

    private TvActivity start(String androidId) throws Exception {
        set = new TvSet(androidId);
        set.preferences().edit().putBoolean("firstStart", false).commit();
        return set.start();
    }

    /** This test's device leaves the notify server, so later tests' commands reach only theirs. */
    @After
    public void disconnect() {
        ((NotifyServerFragment) set.tv().getFragmentManager()
                .findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT)).disconnectFromServer();
    }

    /** A command through the stand-in's GET /remote, then a second for the socket thread to hand it on. */
    private void remote(String command) throws Exception {
        set.command("remote", command);
        set.command("wait", "1");
    }

    private String current(TvActivity tv) {
        return tv.channelList.channelList.get(tv.channelList.channel).getContentId();
    }

    @Test
    public void switchChannelReloadAndOpenSettings() throws Exception {
        TvActivity tv = start("remote-test-1");

        remote("switch_channel drama");
        assertEquals("drama", current(tv));
        assertTrue(tv.contentUri.toString().endsWith("/hls/drama/hd.m3u8"));
        assertTrue(set.screen().contains("channel_name_textView: Drama One"));
        remote("switch_channel nosuch");    // not in the list: nothing changes
        assertEquals("drama", current(tv));

        Object list = tv.channelListAdapter;
        remote("reload");
        assertNotSame(list, tv.channelListAdapter);
        assertEquals(6, tv.channelList.count());
        assertEquals("drama", current(tv));

        remote("open_settings");
        assertTrue(tv.isIpMenu);
        assertTrue(set.screen().contains("settings_name_textView: Settings"));
    }

    @Test
    public void commandsAreIgnoredWhileArchivePlaysAndConnectionStays() throws Exception {
        TvActivity tv = start("remote-test-2");
        set.press("MENU", "DOWN", "DOWN", "CENTER", "CENTER");
        assertTrue(set.foreground() instanceof ArchivePlayerActivity);

        assertEquals(1, middleware.remote("switch_channel", "drama"));    // still connected
        set.command("wait", "2");
        assertEquals("news24", current(tv));

        set.press("BACK", "LEFT", "CENTER");    // yes, stop playing
        assertTrue(set.foreground() instanceof TvActivity);
        remote("switch_channel drama");
        assertEquals("drama", current(tv));
    }

    @Test
    public void droppedConnectionReconnectsAfterPingTimeout() throws Exception {
        TvActivity tv = start("remote-test-3");
        middleware.stop();
        middleware = Middleware.start();

        // INIT answered PingTimeout 70, ReconnectMin 1, ReconnectMax 5 (seconds of app time)
        set.command("wait", "60");
        remote("switch_channel drama");
        assertEquals("news24", current(tv));
        set.command("wait", "20");
        remote("switch_channel drama");
        assertEquals("drama", current(tv));
    }
}
