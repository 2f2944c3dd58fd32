/*
 * Gathers the shared keys, names and codes that the app's classes use, so every use of a given
 * string or number comes from one place. It holds preference keys, JSON field names, server
 * function names, UI event codes, fragment and intent keys, and four date formats. The only
 * objects here are the four SimpleDateFormat instances; they are created once and shared by any
 * class that reads them.
 */
package quavebex.sk.rtshstb.logic;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    /**
     * Keys for stored app preferences. Renaming one changes where a value is looked up, so a value
     * saved under the old key is no longer found.
     */
    public static final String PREF_API_IP = "apiIp";
    public static final String PREF_MAXIM_REG = "maximReg";
    public static final String PREF_PARENTAL_CONTROL_PIN = "parentalControlPIN";
    public static final String PREF_ACTIVE_PARENTAL_CONTROL = "isActiveLock";
    public static final String PREF_DEFAULT_STREAM_QUALITY = "defaultQuality";
    public static final String PREF_FIRST_START = "firstStart";
    public static final String PREF_REGISTERED = "registered";
    public static final String PREF_PLAY_TV = "tvPlay";
    public static final String PREF_CHANNEL_ID = "channelId";

    /**
     * JSON field names, spelled exactly as in the server data shown in the sample on Epg (for
     * example "from", "to", "next", "from_epg", "channels"). They are matched as exact,
     * case-sensitive strings.
     */
    public static final String JSON_DEVICE = "device";
    public static final String JSON_STREAM = "stream";
    public static final String JSON_VOUCHER = "voucher";
    public static final String JSON_FUNCTION = "function";
    public static final String JSON_SORT = "sort";
    public static final String JSON_TYPE = "type";
    public static final String JSON_LIMIT = "limit";
    public static final String JSON_OFFSET = "offset";
    public static final String JSON_CHANNEL_ID = "channel_id";
    public static final String JSON_SERIES = "series";
    public static final String JSON_SEASON = "season";
    public static final String JSON_GENRE = "genre";
    public static final String JSON_SEARCH_FULLTEXT = "search_fulltext";
    public static final String JSON_PROGRAMME_DESC = "programme_desc";
    public static final String JSON_CHANNELS = "channels";
    public static final String JSON_TO = "to";
    public static final String JSON_FROM = "from";
    public static final String JSON_NEXT = "next";
    public static final String JSON_MAC_ADDRESS = "mac_address";
    public static final String JSON_USERNAME = "username";
    public static final String JSON_TO_PLAY = "to_play";
    public static final String JSON_FROM_PLAY = "from_play";
    public static final String JSON_TO_EPG = "to_epg";
    public static final String JSON_FROM_EPG = "from_epg";

    /**
     * Names of server functions. They are kept as literal strings, so their spelling and case must
     * match what the server side expects.
     */
    public static final String FUNCTION_GET_SETTINGS = "MwGetSettings";
    public static final String FUNCTION_GET_PING_DEVICE = "MwGetPingDevice";
    public static final String FUNCTION_GET_SERVER_ACTUAL_TIME = "MwGetServerActualTime";
    public static final String FUNCTION_GET_CONTENT_ARCHIVE = "GetContentArchive";
    public static final String FUNCTION_GET_VOUCHER = "MwGetVoucher";
    public static final String FUNCTION_GET_MY_ACCOUNT_INFO = "MwGetMyAccountInfo";
    public static final String FUNCTION_CHANNEL_LIST = "ChannelList";
    public static final String FUNCTION_GET_ARCHIVE_SERIES = "ArchiveBrowserSeries";
    public static final String FUNCTION_GET_ARCHIVE_SEASON = "ArchiveBrowserSeason";
    public static final String FUNCTION_GET_GENRES = "ArchiveBrowserGenres";
    public static final String FUNCTION_GET_ARCHIVE_MAIN = "ArchiveBrowserMain";
    public static final String FUNCTION_CHANNEL_EPG = "ChannelEpg";
    public static final String FUNCTION_ACTUAL_EPG = "ActualEpg";
    public static final String FUNCTION_REGISTER = "Register";
    public static final String FUNCTION_UNREGISTER_DEVICE = "MwUnregisterDevice";
    public static final String FUNCTION_GET_GUEST = "MwGetGuest";

    public static final int ARCHIVE_ITEM_COUNT = 24;
    public static final int ARCHIVE_LAST_COUNT = 18;
    /**
     * Written as host and port joined by a colon, with no scheme in front.
     */
    public static final String DEFAULT_IP_ADDRESS = "203.0.113.10:180";
    /**
     * Package-private, so only classes in this package can read it; Device sends it as the
     * "service" field of the device JSON.
     */
    static final String SERVICE = "MOBILE";
    /**
     * UI event codes. Codes 0 to 17 run in one consecutive block and the voucher codes start at
     * 101. A new code needs a value not already used, or two events could no longer be told apart.
     */
    public static final int CODE_SETTINGS = 0;
    public static final int CODE_VOUCHER = 1;
    public static final int CODE_ARCHIVE = 2;
    public static final int CODE_MENU_CLOSE = 3;
    public static final int CODE_LEFT_MENU_CLOSE = 4;
    public static final int CODE_INFO_CLOSE = 5;
    public static final int CODE_QUALITY_CLOSE = 6;
    public static final int CODE_LANGUAGE_CLOSE = 7;
    public static final int CODE_HOSPITALITY_CLOSE = 8;
    public static final int CODE_ARROW_LEFT = 9;
    public static final int CODE_ARROW_RIGHT = 10;
    public static final int CODE_MENU_OPEN = 11;
    public static final int CODE_LEFT_MENU_OPEN = 12;
    public static final int CODE_INFO_OPEN = 13;
    public static final int CODE_QUALITY_LANG_OPEN = 14;
    public static final int CODE_ARROW_LEFT_IN = 15;
    public static final int CODE_ARROW_RIGHT_IN = 16;
    public static final int CODE_MENU_TV_CLOSE = 17;
    public static final int CODE_VOUCHER_ACTIVATION_CLOSE = 101;
    public static final int CODE_VOUCHER_WINDOW_OPEN = 102;
    public static final int CODE_VOUCHER_WINDOW_CLOSE = 103;
    public static final int CODE_VOUCHER_ACTIVATE_CLOSE = 104;

    /**
     * Tag for the notify-server fragment and the two message kinds sent with it.
     */
    public static final String TAG_NOTIFY_SERVER_FRAGMENT = "NotifyServer";
    public static final String NOTIFY_SERVER_INIT = "INIT";
    public static final String NOTIFY_SERVER_MSG = "MSG";

    public static final String LOGIN = "#register";
    public static final String PASSWORD = "YOUR_PASSWORD_HERE";
    public static final String TYPE_TV = "tv";
    public static final String TYPE_RADIO = "radio";
    /**
     * Rewind step in milliseconds: 10000 means each step moves ten seconds.
     */
    public static final long ARCHIVE_REWIND_MS = 10000;
    public static final int ARCHIVE_CONTROLS_TIMEOUT = 5000;
    /**
     * Parses server timestamps that carry a numeric zone offset; outputFormat then renders them as
     * 24-hour hours and minutes, for example 20:30. The output uses the device's time zone.
     */
    public static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    public static final SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * dayFormat gives the full weekday name and dateFormat gives day, short month and year. Both
     * use the device's default locale, so the text follows the device language.
     */
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
	public static final String PROGRAMME_DESC = "all";

    public static final int EPG_NEXT = 5;
    public static final int EPG_FRONT = 7;
    public static final int EPG_BACK = 21;

    public static final int MESSAGE_ICON_INFO = 0;
    /**
     * Login preference keys. PREF_LOGIN has the same text as JSON_USERNAME, but the two are
     * separate constants used in separate places.
     */
    public static final String PREF_LOGIN = "username";
    public static final String PREF_HAS_LOGIN = "hasLogin";
    public static final String PREF_PASSWORD = "password";

    /**
     * Intent extra keys for passing an archive item's content, title and description between
     * screens.
     */
    public static final String INTENT_ARCHIVE_JSON = "ArchiveContent";
    public static final String INTENT_ARCHIVE_TITLE = "ArchiveItemTitle";
    public static final String INTENT_ARCHIVE_DESCRIPTION = "ArchiveItemDesc";
    public static final String PLAY_START_STRING = "rtp:";
    public static final String MODE_TV = "telco";
	public static final String MODE_HOSPITALITY = "hospitality";
}
