/*
 * Holds settings parsed from one JSON object, including mode, logos, colours, a debug flag and a
 * list of languages. The JSON constructor throws JSONException when a required key is missing. The
 * mode-only constructor leaves every other field null or false. The default language is resolved
 * by comparing its id with each language's getNameShort value.
 */
package quavebex.sk.rtshstb.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

    private String mode;
    private String guest;
    private String defaultLanguageId;
    private String logoDark;
    private String logoLight;
    private String backgroundImage;
    private String color1;
    private String color2;
    private JSONObject colorJson;

    private boolean debugMode;

    private ArrayList<Language> languages;

    public SettingsData(JSONObject jsonObject) throws JSONException {

        // An absent mode falls back to "telco".
        if(jsonObject.has("mode"))
            mode = jsonObject.getString("mode");
        else
            mode = "telco";

        // optString yields an empty string for absent guest and logo keys, whereas getString
        // throws for the required keys.
        guest = jsonObject.optString("guest");
        defaultLanguageId = jsonObject.getString("default_language_id");
        color1 = jsonObject.getString("color_1");
        color2 = jsonObject.getString("color_2");
        logoDark = jsonObject.optString("logo_dark_theme");
        logoLight = jsonObject.optString("logo_light_theme");
        backgroundImage = jsonObject.getString("welcome_src");

        // has is checked first because getBoolean throws on a missing key, so an absent debug_mode
        // means false.
        debugMode = (jsonObject.has("debug_mode") && jsonObject.getBoolean("debug_mode"));

        languages = new ArrayList<>();
        // An absent language key gives an empty list, so the default-language lookups return null
        // or -1.
        if(jsonObject.has("language")) {
            JSONArray languageArray = jsonObject.getJSONArray("language");
            for(int i = 0;i < languageArray.length();++i) {
                JSONObject obj = languageArray.getJSONObject(i);
                languages.add(new Language(obj));
            }
        }

        colorJson = jsonObject.getJSONObject("color");
    }

    public SettingsData(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public String getGuest() {
        return guest;
    }

    public String getDefaultLanguageId() {
        return defaultLanguageId;
    }

    public String getLogoDark() {
        return logoDark;
    }

    public String getLogoLight() {
        return logoLight;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getColor1() {
        return color1;
    }

    public String getColor2() {
        return color2;
    }

    public Language getDefaultLanguage() {
        for (int i = 0; i < languages.size(); i++) {
            if(getDefaultLanguageId().equals(languages.get(i).getNameShort()))
                return languages.get(i);
        }
        return null;
    }

    /**
     * For example, id "en" with short names "sk" and "en" gives 1; with no match the result is -1.
     */
    public int getDefaultLanguagePosition() {
        for (int i = 0; i < languages.size(); i++) {
            if(defaultLanguageId.equals(languages.get(i).getNameShort()))
                return i;
        }
        return -1;
    }

    public Language getLanguage(int i) {
        return languages.get(i);
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public JSONObject getColorJson() {
        return colorJson;
    }
}
