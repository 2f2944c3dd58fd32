/*
 * Drives the hospitality mode of TvActivity through a TvSet with key presses, typed text and
 * waits, checked against the set's screen dump and view state. hotelSet saves the hotel login and
 * clears the first-start flag before start, and the welcome screen test expects the activity to
 * open on the hotel welcome screen. background reads the colour of a view whose background is a
 * plain ColorDrawable. The tests walk the language strip, log in from the telco menu, read the
 * hotel time panel, and compare the menu colours with the server's settings, including the
 * fallbacks used when sections are missing.
 */
package quavebex.sk.rtshstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import middleware.TvSet;
import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.logic.Constants;

/**
 * Hospitality mode: the welcome screen with its language strip, the hotel panel beside the menu,
 * and the colours of the server's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalityTest extends WithMiddleware {


    /** A device registered to the hotel account, past the first-start window. */
    private static TvSet hotelSet(String androidId) {
        TvSet set = new TvSet(androidId);
        // commit writes synchronously, so the values are stored before the caller starts the
        // activity.
        set.preferences().edit().putString("username", "hotel").putString("password", "hotel1234")
                .putBoolean("registered", true).putBoolean("firstStart", false).commit();
        return set;
    }

    private static int background(TvActivity tv, int id) {
        // The cast throws ClassCastException when the background is anything but a ColorDrawable;
        // otherwise the result is the packed ARGB int.
        return ((ColorDrawable) tv.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void welcomeScreenChangesLanguageAndChosenOneLoadsChannels() throws Exception {
        TvSet set = hotelSet("hosp-test-1");
        TvActivity tv = set.start();
        View left = tv.hospitalityWelcomeScreen.leftLanguageArrowImageView;
        View right = tv.hospitalityWelcomeScreen.rightLanguageArrowImageView;

        assertTrue(set.screen().contains("hospitality_guest_textView: Mr. John Smith"));
        assertTrue(set.screen().contains("welcome_text_textView: Welcome"));
        assertTrue(set.screen().contains("language_textView: Slovensky"));
        // While the welcome screen shows, no channels are loaded yet.
        assertEquals(0, tv.channelList.count());
        // The first language has no left neighbour, so its arrow is hidden.
        assertEquals(View.INVISIBLE, left.getVisibility());

        // One step right shows the German room text and brings the left arrow back.
        set.press("RIGHT");
        assertTrue(set.screen().contains("hospitality_room_text_textView: Ihre Zimmernummer ist 214"));
        assertEquals(View.VISIBLE, left.getVisibility());
        set.press("RIGHT", "RIGHT");    // the last language: the right arrow fades, a press more does nothing
        assertTrue(set.screen().contains("welcome_text_textView: Vitajte"));
        assertEquals(View.INVISIBLE, right.getVisibility());
        // LEFT steps back one language, and the right arrow shows again.
        set.press("LEFT");
        assertTrue(set.screen().contains("welcome_text_textView: Willkommen"));
        assertEquals(View.VISIBLE, right.getVisibility());

        // CENTER takes the language shown, hides the welcome layout and loads the six channels,
        // playing the Full HD stream of News 24.
        set.press("CENTER");

        assertFalse(tv.isHospWelcomeScreen);
        assertEquals(View.INVISIBLE, tv.hospitalityWelcomeScreen.hospitalityInclude.getVisibility());
        assertEquals(6, tv.channelList.count());
        assertTrue(tv.contentUri.toString().endsWith("/hls/news24/fhd.m3u8"));
        assertTrue(set.screen().contains("channel_name_textView: News 24"));
    }

    @Test
    public void loginToHotelAccountShowsWelcomeScreen() throws Exception {
        TvSet set = new TvSet("hosp-test-2");
        // No login is saved, so the activity starts in telco mode.
        set.preferences().edit().putBoolean("firstStart", false).commit();
        TvActivity tv = set.start();
        assertEquals("telco", tv.mode);

        // Menu path to the account login; the presses depend on the order of the menu and settings
        // rows.
        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER", "DOWN", "DOWN", "CENTER");
        // type enters text into the focused field: the user name here, then the password in the
        // field below.
        set.command("type", "hotel");
        set.press("DOWN");
        set.command("type", "hotel1234");
        // DOWN reaches the confirm control, and CENTER sends the login.
        set.press("DOWN", "CENTER");

        assertEquals("hospitality", tv.mode);
        assertTrue(tv.isHospWelcomeScreen);
        assertNull("nothing covers the welcome screen", tv.getFragmentManager().findFragmentById(R.id.content_frame));
        assertFalse(tv.isIpMenu);
        assertTrue(set.screen().contains("hospitality_guest_textView: Mr. John Smith"));
        // Focus must start on the language strip, so the next LEFT or RIGHT changes the language
        // at once.
        assertTrue(set.screen(), set.screen().startsWith("== TvActivity focus=language_linearLayout"));
        set.press("RIGHT");
        assertTrue(set.screen().contains("welcome_text_textView: Willkommen"));
        set.press("CENTER");
        assertEquals(View.INVISIBLE, tv.hospitalityWelcomeScreen.hospitalityInclude.getVisibility());
        assertTrue(set.screen().contains("channel_name_textView: News 24"));
    }

    @Test
    public void menuShowsHotelPanelWithCurrentTime() throws Exception {
        TvSet set = hotelSet("hosp-test-3");
        TvActivity tv = set.start();
        // CENTER leaves the welcome screen, then MENU opens the menu together with the hotel
        // panel.
        set.press("CENTER", "MENU");

        TextView time = tv.findViewById(R.id.hosp_time_textView);
        String before = Constants.outputFormat.format(new Date());
        // Clearing the text first shows that the next value is written by the timer, not left over
        // from opening.
        time.setText("");
        set.command("wait", "1.5");    // the runnable sets it again each second
        // The time is formatted before and after the wait, so a change of the shown minute during
        // the wait still passes.
        String after = Constants.outputFormat.format(new Date());
        assertEquals(View.VISIBLE, tv.hospitalityMenuInclude.getVisibility());
        assertTrue(set.screen(), set.screen().contains("hosp_time_textView: " + before)
                || set.screen().contains("hosp_time_textView: " + after));
        assertTrue(set.screen().contains("hosp_date_textView: "));

        // BACK hides the menu and the hotel panel together.
        set.press("BACK");
        assertEquals(View.INVISIBLE, tv.menuInclude.getVisibility());
        assertEquals(View.INVISIBLE, tv.hospitalityMenuInclude.getVisibility());
    }

    @Test
    public void settingsColoursReachMenuCardLeftMenuAndSettings() throws Exception {
        TvSet set = hotelSet("hosp-test-4");
        TvActivity tv = set.start();
        set.press("CENTER");

        // alpha_75 shifted into the top byte is the alpha of a packed ARGB colour; OR-ing an RGB
        // value such as 0x212121 gives the expected translucent background.
        int alpha75 = Colors.alpha_75 << 24;
        assertEquals(alpha75 | 0x212121, background(tv, R.id.menu_bg_relativeLayout));
        assertEquals(Color.parseColor("#FAF6EC"), ((TextView) tv.findViewById(R.id.live_tv_textView)).getCurrentTextColor());
        assertEquals(alpha75 | 0xC9A227, background(tv, R.id.number_layout));
        // The quality view uses the same RGB fully opaque, as does the voucher highlight held in
        // Colors.
        assertEquals(Color.parseColor("#C9A227"), background(tv, R.id.stream_quality_view));
        assertEquals(Color.parseColor("#C9A227"), Colors.voucherBgHL);

        // Opens settings from the menu; its top bar takes the light colour at 75% alpha.
        set.press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "CENTER");
        assertEquals(alpha75 | 0xFAF6EC, background(tv, R.id.settings_top_bar_relativeLayout));
    }

    @Test
    public void missingColourSectionsFallBackAndTelcoMenuHasNoPanel() throws Exception {
        TvSet set = new TvSet("hosp-test-5");
        set.preferences().edit().putBoolean("firstStart", false).commit();
        TvActivity tv = set.start();

        // telco settings carry mainMenu, liveTv and epg only
        assertEquals((Colors.alpha_75 << 24) | 0x1A1A2E, background(tv, R.id.menu_bg_relativeLayout));
        // Sections the telco settings omit fall back to purple for these highlight and archive
        // colours.
        assertEquals(Colors.purple, Colors.mosaicBgHL);
        assertEquals(Colors.purple, Colors.voucherBgHL);
        assertEquals(Colors.purple, Colors.archiveBgLight);
        assertEquals(Colors.white, Colors.settingsBgLight);    // no longer the translucent start value

        set.press("MENU");
        // The telco menu shows without the hotel panel.
        assertEquals(View.VISIBLE, tv.menuInclude.getVisibility());
        assertEquals(View.INVISIBLE, tv.hospitalityMenuInclude.getVisibility());
    }
}
