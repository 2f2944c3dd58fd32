/*
 * Keeps app-wide color ints in static fields grouped by screen, which each set…Colors method fills
 * from a JSON object of color strings, using a fixed white, black or purple for every key that is
 * missing. Only the settings group has values before any call, from the static block; every other
 * group holds 0 until its setter runs, so the setters must run before those colors are drawn. A
 * later call to the same setter overwrites the same fields, and the setters share no state beyond
 * these statics.
 */
package quavebex.sk.rtshstb.data;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Colors {

    // this values may be customized by customer
    public static int epgTextLight, epgTextDark, epgTextHL;
    /**
     * Static ints default to 0, which as an ARGB color is fully transparent black; each field
     * keeps that value until its group's setter or the static block assigns it.
     */
    public static int epgBgLight, epgBgDark, epgBgHL, epgBgHover;
    public static int liveTvTextLight, liveTvTextDark, liveTvTextHL, liveTvTextHover;
    public static int liveTvBgLight, liveTvBgDark, liveTvBgHL, liveTvBgHover;
    public static int mainMenuTextLight, mainMenuTextDark, mainMenuTextHover;
    public static int mainMenuBgLight, mainMenuBgDark, mainMenuBgHL, mainMenuBgHover;
    public static int archiveTextLight, archiveText2Light, archiveTextDark, archiveText2Dark, archiveTextHover;
    public static int archiveBgLight, archiveBgDark, archiveBgHover;
    public static int settingsTextLight, settingsText2Light, settingsTextDark, settingsTextHover;
    public static int settingsBgLight, settingsBgDark, settingsBgHover;
    public static int mosaicTextDark, mosaicTextHL, mosaicTextHover;
    public static int mosaicBgDark, mosaicBgHL,mosaicBgHover;
    public static int welcomeTextLight, welcomeTextDark, welcomeTextHL, welcomeBgLight;
    public static int voucherBgHL, voucherTextHL;

    // colors which shall be constant
    public static int purple = Color.parseColor("#673AB7");
    public static int pink = Color.parseColor("#E040FB");
    /**
     * purple, white and black are the fallbacks the setters use; parseColor reads a six-digit
     * #RRGGBB as fully opaque.
     */
    public static int white = Color.parseColor("#ffffff");
    public static int black = Color.parseColor("#000000");

    // alpha values for background color values
    public static int alpha_75 = 191;//0.75
    /**
     * Alpha runs from 0 to 255, so each value is the fraction times 255, rounded: 0.75 × 255 =
     * 191.25 gives 191, 0.5 × 255 = 127.5 gives 128, and 0.3 × 255 = 76.5 gives 77.
     */
    public static int alpha_50 = 128;
    public static int alpha_30 = 77;

    static {
        // Joining "#B0" with "FFFFFF" gives "#B0FFFFFF", which parseColor reads as #AARRGGBB:
        // alpha 0xB0 = 176 of 255, about 69% opaque over the given RGB. These translucent settings
        // values last only until setSettingsColors runs, whose fallbacks are opaque.
        settingsBgLight = Color.parseColor("#B0" + "FFFFFF");
        settingsBgDark = Color.parseColor("#B0" + "000000");
        settingsBgHover = Color.parseColor("#B0" + "E5356F");
        settingsTextLight = Color.parseColor("#B0" + "000000");
        settingsTextDark = Color.parseColor("#B0" + "FFFFFF");
        settingsTextHover = Color.parseColor("#B0" + "FFFFFF");
        settingsText2Light = Color.parseColor("#B0" + "E5356F");
    }

    /**
     * Every member is static, so an instance carries no state; the setters are called on the
     * class.
     */
    public Colors(){

    }

    /**
     * Each key is handled on its own: if present, its string goes through Color.parseColor; if
     * absent, the fallback is used, which here is white for all but BG_DARK (black) and TEXT_HOVER
     * (purple). A value parseColor cannot read throws IllegalArgumentException part way: with
     * {"TEXT_HOVER":"oops"}, the six fields before it are already set to their fallbacks, and
     * mainMenuTextHover keeps its earlier value.
     */
    public static void setMainMenuColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_LIGHT")){
            mainMenuBgLight = Color.parseColor(colorsObject.getString("BG_LIGHT"));
        } else {
            mainMenuBgLight = white;
        }
        if (colorsObject.has("BG_DARK")){
            mainMenuBgDark = Color.parseColor(colorsObject.getString("BG_DARK"));
        } else {
            mainMenuBgDark = black;
        }
        if (colorsObject.has("BG_HOVER")){
            mainMenuBgHover = Color.parseColor(colorsObject.getString("BG_HOVER"));
        } else {
            mainMenuBgHover = white;
        }
        if (colorsObject.has("BG_HL")){
            mainMenuBgHL = Color.parseColor(colorsObject.getString("BG_HL"));
        } else {
            mainMenuBgHL = white;
        }
        if (colorsObject.has("TEXT_LIGHT")){
            mainMenuTextLight = Color.parseColor(colorsObject.getString("TEXT_LIGHT"));
        } else {
            mainMenuTextLight = white;
        }
        if (colorsObject.has("TEXT_DARK")){
            mainMenuTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            mainMenuTextDark = white;
        }
        if (colorsObject.has("TEXT_HOVER")){
            mainMenuTextHover = Color.parseColor(colorsObject.getString("TEXT_HOVER"));
        } else {
            mainMenuTextHover = purple;
        }
    }

    /**
     * Same per-key scheme; with no keys, the light style is black text on white, the dark style
     * white text on black, and the highlight and hover styles white text on purple.
     */
    public static void setLiveTvColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_LIGHT")){
            liveTvBgLight = Color.parseColor(colorsObject.getString("BG_LIGHT"));
        } else {
            liveTvBgLight = white;
        }
        if (colorsObject.has("BG_DARK")){
            liveTvBgDark = Color.parseColor(colorsObject.getString("BG_DARK"));
        } else {
            liveTvBgDark = black;
        }
        if (colorsObject.has("BG_HL")){
            liveTvBgHL = Color.parseColor(colorsObject.getString("BG_HL"));
        } else {
            liveTvBgHL = purple;
        }
        if (colorsObject.has("BG_HOVER")){
            liveTvBgHover = Color.parseColor(colorsObject.getString("BG_HOVER"));
        } else {
            liveTvBgHover = purple;
        }
        if (colorsObject.has("TEXT_LIGHT")){
            liveTvTextLight = Color.parseColor(colorsObject.getString("TEXT_LIGHT"));
        } else {
            liveTvTextLight = black;
        }
        if (colorsObject.has("TEXT_DARK")){
            liveTvTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            liveTvTextDark = white;
        }
        if (colorsObject.has("TEXT_HL")){
            liveTvTextHL = Color.parseColor(colorsObject.getString("TEXT_HL"));
        } else {
            liveTvTextHL = white;
        }
        if (colorsObject.has("TEXT_HOVER")){
            liveTvTextHover = Color.parseColor(colorsObject.getString("TEXT_HOVER"));
        } else {
            liveTvTextHover = white;
        }
    }

    /**
     * Mosaic reads only dark, highlight and hover keys, so BG_LIGHT or TEXT_LIGHT in the object
     * are ignored. Fallbacks: a black dark background, purple highlight and hover backgrounds, and
     * white for all three texts.
     */
    public static void setMosaicColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_DARK")){
            mosaicBgDark = Color.parseColor(colorsObject.getString("BG_DARK"));
        } else {
            mosaicBgDark = black;
        }
        if (colorsObject.has("BG_HL")){
            mosaicBgHL = Color.parseColor(colorsObject.getString("BG_HL"));
        } else {
            mosaicBgHL = purple;
        }
        if (colorsObject.has("BG_HOVER")){
            mosaicBgHover = Color.parseColor(colorsObject.getString("BG_HOVER"));
        } else {
            mosaicBgHover = purple;
        }
        if (colorsObject.has("TEXT_DARK")){
            mosaicTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            mosaicTextDark = white;
        }
        if (colorsObject.has("TEXT_HL")){
            mosaicTextHL = Color.parseColor(colorsObject.getString("TEXT_HL"));
        } else {
            mosaicTextHL = white;
        }
        if (colorsObject.has("TEXT_HOVER")){
            mosaicTextHover = Color.parseColor(colorsObject.getString("TEXT_HOVER"));
        } else {
            mosaicTextHover = white;
        }
    }

    /**
     * Unlike the other setters, these two keys are all or nothing: both must be present for either
     * to be used. With {"BG_HL":"#00FF00"} alone, voucherBgHL still becomes purple and
     * voucherTextHL black.
     */
    public static void setVoucherColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_HL") && colorsObject.has("TEXT_HL")){
            voucherBgHL = Color.parseColor(colorsObject.getString("BG_HL"));
            // If BG_HL parses but TEXT_HL does not, parseColor throws after voucherBgHL has
            // already been replaced, so the pair ends up mixed.
            voucherTextHL = Color.parseColor(colorsObject.getString("TEXT_HL"));
        } else {
            voucherBgHL = purple;
            voucherTextHL = black;
        }
    }

    /**
     * Archive has no highlight keys, and its fallbacks differ from the other groups: BG_LIGHT
     * falls back to purple rather than white, and TEXT2_DARK to purple while TEXT2_LIGHT falls
     * back to white.
     */
    public static void setArchiveColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_LIGHT")){
            archiveBgLight = Color.parseColor(colorsObject.getString("BG_LIGHT"));
        } else {
            archiveBgLight = purple;
        }
        if (colorsObject.has("BG_DARK")){
            archiveBgDark = Color.parseColor(colorsObject.getString("BG_DARK"));
        } else {
            archiveBgDark = black;
        }
        if (colorsObject.has("BG_HOVER")){
            archiveBgHover = Color.parseColor(colorsObject.getString("BG_HOVER"));
        } else {
            archiveBgHover = purple;
        }
        if (colorsObject.has("TEXT_LIGHT")){
            archiveTextLight = Color.parseColor(colorsObject.getString("TEXT_LIGHT"));
        } else {
            archiveTextLight = white;
        }
        if (colorsObject.has("TEXT_DARK")){
            archiveTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            archiveTextDark = white;
        }
        if (colorsObject.has("TEXT_HOVER")){
            archiveTextHover = Color.parseColor(colorsObject.getString("TEXT_HOVER"));
        } else {
            archiveTextHover = white;
        }
        if (colorsObject.has("TEXT2_LIGHT")){
            archiveText2Light = Color.parseColor(colorsObject.getString("TEXT2_LIGHT"));
        } else {
            archiveText2Light = white;
        }
        if (colorsObject.has("TEXT2_DARK")){
            archiveText2Dark = Color.parseColor(colorsObject.getString("TEXT2_DARK"));
        } else {
            archiveText2Dark = purple;
        }
    }

    /**
     * Replaces the translucent values from the static block; called with {}, it turns
     * settingsBgLight from #B0FFFFFF into opaque white and settingsText2Light from the #B0-alpha
     * E5356F into opaque purple.
     */
    public static void setSettingsColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_LIGHT")){
            settingsBgLight = Color.parseColor(colorsObject.getString("BG_LIGHT"));
        } else {
            settingsBgLight = white;
        }
        if (colorsObject.has("BG_DARK")){
            settingsBgDark = Color.parseColor(colorsObject.getString("BG_DARK"));
        } else {
            settingsBgDark = black;
        }
        if (colorsObject.has("BG_HOVER")){
            settingsBgHover = Color.parseColor(colorsObject.getString("BG_HOVER"));
        } else {
            settingsBgHover = purple;
        }
        if (colorsObject.has("TEXT_LIGHT")){
            settingsTextLight = Color.parseColor(colorsObject.getString("TEXT_LIGHT"));
        } else {
            settingsTextLight = black;
        }
        if (colorsObject.has("TEXT_DARK")){
            settingsTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            settingsTextDark = white;
        }
        if (colorsObject.has("TEXT_HOVER")){
            settingsTextHover = Color.parseColor(colorsObject.getString("TEXT_HOVER"));
        } else {
            settingsTextHover = white;
        }
        if (colorsObject.has("TEXT2_LIGHT")){
            settingsText2Light = Color.parseColor(colorsObject.getString("TEXT2_LIGHT"));
        } else {
            settingsText2Light = purple;
        }
    }

    /**
     * Same scheme as live TV minus TEXT_HOVER; there is no epgTextHover field, so a TEXT_HOVER key
     * in the object is ignored.
     */
    public static void setEpgColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_LIGHT")){
            epgBgLight = Color.parseColor(colorsObject.getString("BG_LIGHT"));
        } else {
            epgBgLight = white;
        }
        if (colorsObject.has("BG_DARK")){
            epgBgDark = Color.parseColor(colorsObject.getString("BG_DARK"));
        } else {
            epgBgDark = black;
        }
        if (colorsObject.has("BG_HL")){
            epgBgHL = Color.parseColor(colorsObject.getString("BG_HL"));
        } else {
            epgBgHL = purple;
        }
        if (colorsObject.has("BG_HOVER")){
            epgBgHover = Color.parseColor(colorsObject.getString("BG_HOVER"));
        } else {
            epgBgHover = purple;
        }
        if (colorsObject.has("TEXT_LIGHT")){
            epgTextLight = Color.parseColor(colorsObject.getString("TEXT_LIGHT"));
        } else {
            epgTextLight = black;
        }
        if (colorsObject.has("TEXT_DARK")){
            epgTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            epgTextDark = white;
        }
        if (colorsObject.has("TEXT_HL")){
            epgTextHL = Color.parseColor(colorsObject.getString("TEXT_HL"));
        } else {
            epgTextHL = white;
        }
    }

    /**
     * Reads only BG_LIGHT and three text keys, and every fallback is white, so an empty object
     * sets all four welcome fields to white.
     */
    public static void setWelcomeColors(JSONObject colorsObject) throws JSONException{
        if (colorsObject.has("BG_LIGHT")){
            welcomeBgLight = Color.parseColor(colorsObject.getString("BG_LIGHT"));
        } else {
            welcomeBgLight = white;
        }
        if (colorsObject.has("TEXT_DARK")){
            welcomeTextDark = Color.parseColor(colorsObject.getString("TEXT_DARK"));
        } else {
            welcomeTextDark = white;
        }
        if (colorsObject.has("TEXT_LIGHT")){
            welcomeTextLight = Color.parseColor(colorsObject.getString("TEXT_LIGHT"));
        } else {
            welcomeTextLight = white;
        }
        if (colorsObject.has("TEXT_HL")){
            welcomeTextHL = Color.parseColor(colorsObject.getString("TEXT_HL"));
        } else {
            welcomeTextHL = white;
        }

    }


}
