package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import middleware.Middleware;
import middleware.TvSet;

/**
 * Settings from the main menu: the set-top box page, parental control and the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithMiddleware {

    /**
     * Host and port come from system properties, so the address shown in settings and the expected
     * stream URLs follow whatever server the run uses; API is host:port with no scheme, the same
     * form the address field and the apiIp preference hold.
     */
    private static final String HOST = System.getProperty("middleware.host", "127.0.0.1");
    private static final String API = HOST + ":" + Integer.getInteger("middleware.port", 8180);

    /** The device with its channels playing, the start window seen before, settings open. */
    private static TvSet openSettings(String androidId) throws Exception {
        TvSet set = new TvSet(androidId);
        // With firstStart false no start window opens, so MENU reaches the main menu instead of
        // the window's OK button.
        set.preferences().edit().putBoolean("firstStart", false).commit();
        set.start();
        // Four DOWN from the first menu entry land on the settings entry; the tests below reopen
        // settings with the same sequence.
        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER");
        return set;
    }

    private static boolean settingsOpen(TvSet set) {
        return set.tv().getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment;
    }

    /**
     * A log line "6 tv channels" counts once for channelLoads(6), and a list of any other size,
     * such as an account's eight channels, is not counted; the start writes one line, so a result
     * of 2 means exactly one more load of that list.
     */
    private static int channelLoads(int count) {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TvActivity")) {
            loads += item.msg.equals(count + " tv channels") ? 1 : 0;
        }
        return loads;
    }

    /** Focuses the server address with the cursor at its end and deletes its last n characters. */
    private static void editAddress(TvSet set, int n, String typed) throws Exception {
        // RIGHT moves from the menu column into the set-top box page and two DOWN reach the
        // address field, whose cursor sits at the end of the text.
        set.press("RIGHT", "DOWN", "DOWN");
        // With the default port 8180, n = 4 deletes the port digits and keeps the colon, while n =
        // 5 also deletes the colon and leaves only the host.
        for (int i = 0; i < n; i++) {
            set.press("DEL");
        }
        set.command("type", typed);
    }

    @Test
    public void stbPageShowsDeviceAndReloadsChannels() throws Exception {
        TvSet set = openSettings("sett-reload");
        String screen = set.screen();
        assertTrue(screen, screen.contains("settings_device_id_textView: sett-reload"));
        assertTrue(screen, screen.contains("settings_version_textView: 1.0"));
        assertTrue(screen, screen.contains("maxim_ip_address_editText: " + API));

        // RIGHT then CENTER presses Reload; the two loads counted below are the one at start and
        // this one.
        set.press("RIGHT", "CENTER");

        assertFalse(settingsOpen(set));
        assertEquals(2, channelLoads(6));
        assertEquals(6, set.tv().channelList.count());
    }

    @Test
    public void newAddressIsStoredAndRegisteredThere() throws Exception {
        Middleware other = Middleware.start(18081);
        try {
            TvSet set = openSettings("sett-address");
            editAddress(set, 4, "18081");
            // Three DOWN and a LEFT reach Save from the address field.
            set.press("DOWN", "DOWN", "DOWN", "LEFT", "CENTER");

            TvActivity tv = set.tv();
            assertFalse(settingsOpen(set));
            assertEquals(HOST + ":18081", set.preferences().getString("apiIp", null));
            assertTrue(tv.registered);
            assertEquals(6, tv.channelList.count());
            assertEquals("http://" + HOST + ":18081/hls/news24/fhd.m3u8", tv.contentUri.toString());
            set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER");
            assertTrue(set.screen(), set.screen().contains("maxim_ip_address_editText: " + HOST + ":18081\n"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void addressWithoutPortGetsDefaultPortAndSavingBackRecovers() throws Exception {
        TvSet set = openSettings("sett-noport");
        editAddress(set, 5, "");   // the same host without its port
        set.press("DOWN", "DOWN", "DOWN", "LEFT", "CENTER");

        // The bare host is stored with port 180 appended; nothing answers there, so registration
        // fails and both the server message and the no-channels tab appear.
        assertEquals(HOST + ":180", set.preferences().getString("apiIp", null));
        assertFalse(set.tv().registered);
        assertTrue(set.screen(), set.screen().contains("message_textView: No connection to the server"));
        assertTrue(set.tv().isNoChannels);

        set.tv().openSettings();   // as the notify server's open_settings does
        set.command("wait", "1");
        assertTrue(set.screen(), set.screen().contains("maxim_ip_address_editText: " + HOST + "\n"));
        // The field holds the host alone, without the appended port, so typing the ":port" tail of
        // API at the cursor restores the original address.
        editAddress(set, 0, API.substring(HOST.length()));
        set.press("DOWN", "DOWN", "DOWN", "LEFT", "CENTER");

        assertEquals(API, set.preferences().getString("apiIp", null));
        assertTrue(set.tv().registered);
        assertFalse(set.tv().isNoChannels);
        assertFalse(set.screen(), set.screen().contains("No channels"));
        // The two loads of six channels are the first start and the registration after the address
        // is restored; the failed attempt loaded none.
        assertEquals(2, channelLoads(6));
    }

    @Test
    public void sameAddressCancelAndBackOnlyClose() throws Exception {
        TvSet set = openSettings("sett-close");
        SharedPreferences pref = set.preferences();
        String password = pref.getString("password", null);

        // Five DOWN and a LEFT reach Save; the address is left as it was.
        set.press("RIGHT", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "LEFT", "CENTER");   // Save, address unchanged
        assertFalse(settingsOpen(set));
        // The same path without LEFT ends on Cancel, the control to the right of Save.
        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER", "RIGHT", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER");
        assertFalse(settingsOpen(set));   // Cancel
        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER");
        assertTrue(settingsOpen(set));
        set.press("BACK");

        assertFalse(settingsOpen(set));
        assertFalse(set.tv().isIpMenu);
        // Address, password and a single load of six channels, the one at start, show that neither
        // Save with an unchanged address, Cancel nor BACK registered again or reloaded the list.
        assertEquals(API, pref.getString("apiIp", null));
        assertEquals(password, pref.getString("password", null));   // never registered again
        assertEquals(1, channelLoads(6));
        set.press("MENU");
        assertTrue(set.screen(), set.screen().contains("change_ip_textView: Settings"));
    }

    @Test
    public void chosenQualityIsUsedOnNextChannelChange() throws Exception {
        TvSet set = openSettings("sett-quality");
        // RIGHT and three DOWN reach the quality control; CENTER opens the list, three UP move to
        // HD 720 and CENTER picks it, stored as defaultQuality 2.
        set.press("RIGHT", "DOWN", "DOWN", "DOWN", "CENTER", "UP", "UP", "UP", "CENTER");   // the list opens on Full HD 1080

        assertTrue(set.screen(), set.screen().contains("text1: HD 720"));
        assertEquals(2, set.preferences().getInt("defaultQuality", -1));
        // The quality is applied when a channel is tuned, so UP then DOWN zaps away from news24
        // and back; the stream then ends hd.m3u8 instead of the fhd.m3u8 played at start.
        set.press("BACK", "UP", "DOWN");
        assertEquals("news24", set.preferences().getString("channelId", null));
        assertTrue(set.tv().contentUri.toString().endsWith("/hls/news24/hd.m3u8"));
    }

    @Test
    public void identifyShowsPingCodeOfMiddleware() throws Exception {
        TvSet set = openSettings("sett-ping");
        set.press("RIGHT", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER");

        String code = middleware.lastPingCode();
        assertEquals(6, code.length());
        assertTrue(set.screen(), set.screen().contains("ping_code_textView: " + code));
    }

    @Test
    public void matchingNewPinIsSet() throws Exception {
        TvSet set = openSettings("sett-pin");
        // DOWN then CENTER opens parental control; with no parentalControlPIN stored the current
        // PIN is 0000, which the refused tests below also expect of tv.PIN.
        set.press("DOWN", "CENTER");
        // A correct current PIN and each new four-digit entry move the focus on by themselves, so
        // the three entries are typed back to back and CENTER then confirms.
        set.command("type", "0000");
        set.command("type", "1234");
        set.command("type", "1234");
        set.press("CENTER");

        assertTrue(set.screen(), set.screen().contains("change_succesfull_text_textView: The PIN was changed"));
        assertEquals("1234", set.preferences().getString("parentalControlPIN", null));
        assertEquals("1234", set.tv().PIN);
    }

    @Test
    public void wrongCurrentPinIsMarkedAndMismatchIsRefused() throws Exception {
        TvSet set = openSettings("sett-pin-wrong");
        set.press("DOWN", "CENTER");
        set.command("type", "1111");
        // The red mark appears as soon as the four wrong digits are typed, before anything is
        // confirmed; a wrong current PIN keeps the focus, hence the DOWN that follows.
        ImageView currentMark = set.tv().findViewById(R.id.current_paswd_imageView);
        assertEquals(R.drawable.ic_wrong_red, shadowOf(currentMark.getDrawable()).getCreatedFromResId());
        set.press("DOWN");
        set.command("type", "1234");
        set.command("type", "4321");
        ImageView repeatMark = set.tv().findViewById(R.id.repeat_paswd_imageView);
        assertEquals(R.drawable.ic_wrong_red, shadowOf(repeatMark.getDrawable()).getCreatedFromResId());
        // Confirming with new PINs that differ stores nothing, so parentalControlPIN stays unset
        // and tv.PIN stays 0000.
        set.press("RIGHT", "CENTER");

        assertTrue(set.screen(), set.screen().contains("wrong_new_pin_text_textView: The new PINs do not match"));
        assertFalse(set.screen().contains("The PIN was changed"));
        assertNull(set.preferences().getString("parentalControlPIN", null));
        assertEquals("0000", set.tv().PIN);
    }

    @Test
    public void matchingNewPinsWithoutTheCurrentPinAreRefused() throws Exception {
        TvSet set = openSettings("sett-pin-current");
        set.press("DOWN", "CENTER");
        set.command("type", "1111");
        set.press("DOWN");
        set.command("type", "5678");
        set.command("type", "5678");
        // The second 5678 moved the focus onto the confirm button; with the current PIN wrong
        // nothing is stored even though the new PINs match.
        set.press("CENTER");

        assertFalse(set.screen(), set.screen().contains("The PIN was changed"));
        assertNull(set.preferences().getString("parentalControlPIN", null));
        assertEquals("0000", set.tv().PIN);
    }

    @Test
    public void lockOffAsksPinAndOnIsStored() throws Exception {
        TvSet set = openSettings("sett-lock");
        // Three DOWN inside parental control reach the lock button and CENTER toggles it from On
        // to Off.
        set.press("DOWN", "CENTER", "DOWN", "DOWN", "DOWN", "CENTER");
        assertTrue(set.screen(), set.screen().contains("on_off_lock_button: Off"));
        // DOWN, LEFT and CENTER save; turning the lock off asks for the PIN in a dialog.
        set.press("DOWN", "LEFT", "CENTER");
        set.command("type", "9999");
        set.press("CENTER");
        assertTrue(set.screen(), set.screen().contains("dialog title_textView: Wrong PIN"));
        assertTrue(set.tv().isLockActive);
        // Two CENTER close the wrong-PIN panel back to the entry and UP returns the focus to the
        // field before the right PIN 0000 is typed.
        set.press("CENTER", "CENTER", "UP");
        set.command("type", "0000");
        set.press("CENTER");

        assertNull(set.showingDialog());
        assertFalse(settingsOpen(set));
        assertFalse(set.tv().isLockActive);
        assertFalse(set.preferences().getBoolean("isActiveLock", true));

        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER", "DOWN", "CENTER", "DOWN", "DOWN", "DOWN", "CENTER");
        assertTrue(set.screen(), set.screen().contains("on_off_lock_button: On"));
        // Turning the lock back on saves at once, with no PIN dialog.
        set.press("DOWN", "LEFT", "CENTER");

        assertNull(set.showingDialog());
        assertFalse(settingsOpen(set));
        assertTrue(set.tv().isLockActive);
        assertTrue(set.preferences().getBoolean("isActiveLock", false));
    }

    @Test
    public void goodLoginShowsAccountAndLoadsItsChannels() throws Exception {
        TvSet set = openSettings("sett-login");
        // Two DOWN from the menu column reach the account page.
        set.press("DOWN", "DOWN", "CENTER");
        assertTrue(set.screen(), set.screen().contains("login_button: Log in"));
        set.command("type", "demo");
        set.press("DOWN");
        set.command("type", "demo1234");
        set.press("DOWN", "CENTER");

        String screen = set.screen();
        assertTrue(screen, screen.contains("name_value_textView: Jana Novak"));
        assertTrue(screen, screen.contains("email_value_textView: jana.novak@example.com"));
        assertTrue(screen, screen.contains("package_name_textView: Basic\npackage_valid_from_textView: 01.09.2025\npackage_valid_to_textView: ∞"));
        assertTrue(screen, screen.contains("package_name_textView: Premium"));
        assertFalse(screen, screen.contains("login_button"));
        assertTrue(set.preferences().getBoolean("hasLogin", false));
        // The account's list has eight channels; one load of eight shows the login replaced the
        // device's channel list.
        assertEquals(1, channelLoads(8));
    }

    @Test
    public void wrongLoginKeepsDeviceCredentials() throws Exception {
        TvSet set = openSettings("sett-wrong");
        String password = set.preferences().getString("password", null);
        set.press("DOWN", "DOWN", "CENTER");
        set.command("type", "demo");
        set.press("DOWN");
        set.command("type", "wrong");
        set.press("DOWN", "CENTER");

        assertTrue(set.screen(), set.screen().contains("logged_in_username_textView: Wrong username or password"));
        // The device is registered with its androidId as username, so an unchanged username and
        // password mean the failed login left the device account in place.
        assertEquals("sett-wrong", set.preferences().getString("username", null));
        assertEquals(password, set.preferences().getString("password", null));
        assertFalse(set.preferences().getBoolean("hasLogin", false));
        set.press("LEFT", "UP", "UP", "CENTER", "CENTER");   // Set-top box, Reload channels
        // After LEFT and two UP to the set-top box entry, the two CENTER open its page and press
        // Reload; a second load of six shows the device's own list still loads.
        assertEquals(2, channelLoads(6));
    }

    @Test
    public void logoutRegistersDeviceAgainAndShowsLoginForm() throws Exception {
        TvSet set = new TvSet("sett-logout");
        // The preferences describe a device already logged in to the demo account, so the start
        // loads that account's eight channels.
        set.preferences().edit().putBoolean("firstStart", false).putBoolean("registered", true)
                .putString("username", "demo").putString("password", "demo1234").putBoolean("hasLogin", true).commit();
        set.start();
        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER", "DOWN", "DOWN", "CENTER");
        assertTrue(set.screen(), set.screen().contains("logout_button: Log out"));
        set.press("CENTER");

        String screen = set.screen();
        assertTrue(screen, screen.contains("login_button: Log in"));
        assertFalse(screen, screen.contains("name_value_textView"));
        // Logging out registers the device under its own androidId again, which loads the device's
        // six channels once on top of the eight loaded at start.
        assertEquals("sett-logout", set.preferences().getString("username", null));
        assertTrue(set.tv().registered);
        assertFalse(set.preferences().getBoolean("hasLogin", true));
        assertEquals(1, channelLoads(8));
        assertEquals(1, channelLoads(6));
    }
}
