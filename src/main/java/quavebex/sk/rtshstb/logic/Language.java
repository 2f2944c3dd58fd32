/*
 * Holds one language entry read from a JSON object like the sample in the constructor: a numeric
 * id, long and short names, welcome title and text, room text, and the paths of the active and
 * inactive icons.
 */
package quavebex.sk.rtshstb.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class Language {

    private int id;
    private String name;
    private String nameShort;
    private String welcomeTitle;
    private String welcomeText;
    private String roomText;
    private String iconActive;
    private String iconInactive;

    public Language(JSONObject lang) throws JSONException {
        // {"language_id":1,"name":"\u0161vajƒçiarsky","name_short":"de",
        // "welcome_title":"Willkommen",
        // "room_text":"Ihre Zimmernummer",
        // "welcome_text":"Sehr geehrte G\u00e4ste",
        // "icon_active":"stalker_portal\/misc\/hospitality\/icons\/flag_de.svg",
        // "icon_inactive":"stalker_portal\/misc\/hospitality\/icons\/flag_de_no.svg",
        // "default":false}
        id = lang.optInt("language_id");
        name = lang.optString("name");
        nameShort = lang.optString("name_short");
        welcomeTitle = lang.optString("welcome_title");
        roomText = lang.optString("room_text");
        welcomeText = lang.optString("welcome_text");
        iconActive = lang.optString("icon_active");
        iconInactive = lang.optString("icon_inactive");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameShort() {
        return nameShort;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public String getRoomText() {
        return roomText;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public String getIconActive() {
        return iconActive;
    }

    public String getIconInactive() {
        return iconInactive;
    }
}
