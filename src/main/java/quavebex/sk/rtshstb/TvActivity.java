/*
 * Runs live TV or radio full screen and keeps the state that its listeners, windows and runnables
 * read and change through public fields. Startup is a chain of server answers: onCreate asks for
 * the server time or registers, which leads to settings, which either opens the hospitality
 * welcome screen or loads channels. Then the stored channel is played and the running programmes
 * for all channels are requested. Each answer handler treats a null JSONObject as a failed
 * request. Keys act on the picture only while isLive holds; otherwise BACK closes whatever is on
 * top, fragments in content_frame first. Playback always goes through releasePlayer followed by a
 * new player, and contentUri remembers the stream for onRestart.
 */
package quavebex.sk.rtshstb;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import quavebex.sk.rtshstb.data.ChannelList;
import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.io.RequestHandler;
import quavebex.sk.rtshstb.io.SHA_256;
import quavebex.sk.rtshstb.listeners.TvActivityAnimationListener;
import quavebex.sk.rtshstb.listeners.TvActivityOnClickListener;
import quavebex.sk.rtshstb.listeners.TvActivityOnFocusChangeListener;
import quavebex.sk.rtshstb.listeners.TvActivityOnKeyListener;
import quavebex.sk.rtshstb.logic.ArchiveItem;
import quavebex.sk.rtshstb.logic.Channel;
import quavebex.sk.rtshstb.logic.ChannelEpg;
import quavebex.sk.rtshstb.logic.ChannelListAdapter;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Epg;
import quavebex.sk.rtshstb.logic.EpgList;
import quavebex.sk.rtshstb.logic.SettingsData;
import quavebex.sk.rtshstb.networking.ArchiveNetworking;
import quavebex.sk.rtshstb.networking.ChannelNetworking;
import quavebex.sk.rtshstb.networking.Networking;
import quavebex.sk.rtshstb.runnable.ChangeChannelCardRunnable;
import quavebex.sk.rtshstb.runnable.ColorCustomizationRunnable;
import quavebex.sk.rtshstb.runnable.UpdateHospitalityDateTimeRunnable;
import quavebex.sk.rtshstb.windows.HospitalityWelcomeScreen;
import quavebex.sk.rtshstb.windows.Message;
import quavebex.sk.rtshstb.windows.ParentalControl;
import quavebex.sk.rtshstb.windows.SubMenu;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live TV and radio: plays the current channel full screen and hosts the menus, the channel card,
 * the start window and the screens that open in content_frame.
 */
public class TvActivity extends Activity {

    /**
     * The channel change card hides itself after this many milliseconds.
     */
    private static final int CHANNEL_INFO_TIMEOUT = 5000;

    // settings kept in the preferences
    public String apiIp;
    /**
     * When true, onCreate skips registration and starts with the server time; logout and
     * saveSettings clear it.
     */
    public boolean registered;
    public boolean isTv;
    public boolean isLockActive;
    /**
     * Passed to the PIN dialog when the lock is switched off.
     */
    public String PIN;
    /**
     * Handed to the channel to pick which stream address it returns.
     */
    public int defaultStreamQuality;
    /**
     * Decides whether the start window shows, and whether the no-channels tab may take the focus.
     */
    public boolean isFirstStart;
    /**
     * Credentials hashed in getRequestHandler; a failed login writes them back to the preferences.
     */
    private String username;
    private String password;

    // server settings
    public SettingsData settingsData;
    /**
     * Copied from settingsData; MODE_HOSPITALITY selects the welcome screen instead of loading
     * channels.
     */
    public String mode;
    public String location;

    // channels and playback
    public ChannelList channelList;
    /**
     * Replaced with a new adapter over the same list each time the list is cleared.
     */
    public ChannelListAdapter channelListAdapter;
    public ExoPlayer exoPlayer;
    /**
     * Last stream started; onRestart plays it again, and releasePlayer(true) clears it.
     */
    public Uri contentUri;
    public long startTime, endTime;
    /**
     * playAdult lets zapping enter adult channels without the PIN; any zap to a non-adult channel
     * resets it.
     */
    public boolean playAdult, fromChannelList, isUp;
    public int adultPosition;

    // animations shared by the windows and listeners
    public Animation fadeInAnim, fadeOutAnim, fadeInHospAnim, fadeOutHospAnim, moveUpAnim, moveDownAnim;
    public TvActivityAnimationListener animationListener;
    public TvActivityOnKeyListener onKeyListener;
    /**
     * Set just before a menu animation starts so the shared animation listener knows which one
     * ended; -1 means none.
     */
    public int animationCode = -1;
    /**
     * While true, onKeyDown swallows every key.
     */
    public boolean animRun;

    // views and windows
    public View menuInclude, hospitalityMenuInclude;
    public RelativeLayout liveTvRelativeLayout, radioRelativeLayout, archiveRelativeLayout,
            voucherRelativeLayout, changeIpRelativeLayout, streamQualityRelativeLayout,
            languageMenuRelativeLayout;
    public ProgressBar channelsProgressBar;
    public SubMenu subMenu;
    public HospitalityWelcomeScreen hospitalityWelcomeScreen;
    public ParentalControl parentalControl;
    public Message message;
    public Handler handler;
    public DisplayImageOptions options;
    public ImageLoadingListener animateFirstListener;
    private View channelChangeInfoInclude;
    private UpdateHospitalityDateTimeRunnable updateHospitalityDateTime;
    private ChangeChannelCardRunnable changeChannelCard;

    // what is open
    public boolean isIpMenu, isVoucherMenu, isArchive, isLeftMenu, isHospWelcomeScreen,
            isMessageShow, isNoChannels, isNewChannelList, channelInfo;

    /**
     * Posted by showChannelInfo to close the card after CHANNEL_INFO_TIMEOUT.
     */
    private Runnable hideChannelInfoRunnable = new Runnable() {
        @Override
        public void run() {
            hideChannelInfo();
        }
    };

    private ExoPlayer.Listener playerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The spinner shows while the stream loads.
            channelsProgressBar.setVisibility(playbackState == ExoPlayer.STATE_PREPARING
                    || playbackState == ExoPlayer.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
        }

        // A failed stream hides the spinner and shows the can't-play message.
        @Override
        public void onPlayerError(Exception error) {
            channelsProgressBar.setVisibility(View.INVISIBLE);
            message.showMessage(Constants.MESSAGE_ICON_INFO, getString(R.string.text_message_cant_play));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        // The image loader is a process-wide singleton, so it is set up only on first use.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The fade-in runs only when a bitmap actually arrived, over 500 ms.
        animateFirstListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    FadeInBitmapDisplayer.animate(view, 500);
                }
            }
        };

        // Every read and write in this class uses this same activity-private preferences file.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        apiIp = pref.getString(Constants.PREF_API_IP, Constants.DEFAULT_IP_ADDRESS);
        registered = pref.getBoolean(Constants.PREF_REGISTERED, false);
        isTv = pref.getBoolean(Constants.PREF_PLAY_TV, true);
        isLockActive = pref.getBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, true);
        PIN = pref.getString(Constants.PREF_PARENTAL_CONTROL_PIN, "0000");
        defaultStreamQuality = pref.getInt(Constants.PREF_DEFAULT_STREAM_QUALITY, 5);
        isFirstStart = pref.getBoolean(Constants.PREF_FIRST_START, true);
        username = pref.getString(Constants.PREF_LOGIN, null);
        password = pref.getString(Constants.PREF_PASSWORD, null);

        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        // Separate Animation objects load the same resources so each one can carry its own
        // listener.
        fadeInHospAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        fadeOutHospAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        moveUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_up_anim);
        moveDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_down_anim);

        menuInclude = findViewById(R.id.menu_include);
        hospitalityMenuInclude = findViewById(R.id.hospitality_menu_include);
        channelChangeInfoInclude = findViewById(R.id.channel_change_info_include);
        channelsProgressBar = (ProgressBar) findViewById(R.id.channels_progressBar);
        liveTvRelativeLayout = (RelativeLayout) findViewById(R.id.live_tv_relativeLayout);
        radioRelativeLayout = (RelativeLayout) findViewById(R.id.live_radio_relativeLayout);
        archiveRelativeLayout = (RelativeLayout) findViewById(R.id.archive_relativeLayout);
        voucherRelativeLayout = (RelativeLayout) findViewById(R.id.voucher_relativeLayout);
        changeIpRelativeLayout = (RelativeLayout) findViewById(R.id.settings_relativeLayout);
        streamQualityRelativeLayout = (RelativeLayout) findViewById(R.id.stream_quality_relativeLayout);
        languageMenuRelativeLayout = (RelativeLayout) findViewById(R.id.language_menu_relativeLayout);

        subMenu = new SubMenu(this);
        hospitalityWelcomeScreen = new HospitalityWelcomeScreen(this);
        parentalControl = new ParentalControl(this);
        message = new Message(this);
        handler = new Handler();
        channelList = new ChannelList();
        channelListAdapter = new ChannelListAdapter(this, channelList.channelList);
        updateHospitalityDateTime = new UpdateHospitalityDateTimeRunnable(this);
        changeChannelCard = new ChangeChannelCardRunnable(this);

        animationListener = new TvActivityAnimationListener(this);
        onKeyListener = new TvActivityOnKeyListener(this);
        TvActivityOnClickListener onClickListener = new TvActivityOnClickListener(this);
        TvActivityOnFocusChangeListener onFocusChangeListener = new TvActivityOnFocusChangeListener(this);
        // Main menu rows react to click and focus.
        for (View row : new View[]{liveTvRelativeLayout, radioRelativeLayout, archiveRelativeLayout,
                voucherRelativeLayout, changeIpRelativeLayout}) {
            row.setOnClickListener(onClickListener);
            row.setOnFocusChangeListener(onFocusChangeListener);
        }
        View channelInfoMenuRelativeLayout = findViewById(R.id.channel_info_menu_relativeLayout);
        // Sub-menu rows take keys directly instead of clicks.
        for (View row : new View[]{streamQualityRelativeLayout, languageMenuRelativeLayout, channelInfoMenuRelativeLayout}) {
            row.setOnKeyListener(onKeyListener);
            row.setOnFocusChangeListener(onFocusChangeListener);
        }
        for (int id : new int[]{R.id.refresh_channels_button, R.id.voucher_no_channels_button, R.id.button, R.id.app_textView}) {
            findViewById(id).setOnClickListener(onClickListener);
        }

        // On first start the start window shows and its button takes the focus.
        View startInclude = findViewById(R.id.start_include);
        if (isFirstStart) {
            startInclude.setVisibility(View.VISIBLE);
            findViewById(R.id.button).requestFocus();
        } else {
            startInclude.setVisibility(View.INVISIBLE);
        }

        // Registered devices check the server time first; a failed check falls back to
        // registering.
        if (registered) {
            Networking.getActualServerTime(this);
        } else {
            Networking.register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stream address is kept, so onRestart can start the same channel again.
        releasePlayer(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Null before any channel has played and after saveSettings, so nothing starts then.
        if (contentUri != null) {
            playContent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (animRun) {
            return true;
        }
        // Any key closes the message and is still handled below.
        if (isMessageShow) {
            message.hideMessage();
        }
        // Computed once, before any branch changes what is open.
        boolean live = isLive();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK returns back()'s result directly and is never passed to super.
                return back();

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (live && channelList.hasChannels()) {
                    zap(keyCode == KeyEvent.KEYCODE_DPAD_UP);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (live && channelList.hasChannels()) {
                    openChannelInterface();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (live && channelList.hasChannels()) {
                    subMenu.showLeftMenu();
                    return true;
                }
                break;

            // The listener and animationCode must be set before the animation starts so its end
            // opens the menu.
            case KeyEvent.KEYCODE_MENU:
                if (live) {
                    fadeInAnim.setAnimationListener(animationListener);
                    animationCode = Constants.CODE_MENU_OPEN;
                    menuInclude.startAnimation(fadeInAnim);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_INFO:
                if (live && channelList.hasChannels()) {
                    // A programme time that fails to parse leaves the card unshown, yet the key is
                    // still consumed.
                    try {
                        showChannelInfo();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while only the live picture (and maybe the channel card) is on screen.
     */
    private boolean isLive() {
        // Any open flag, visible menu or start window, or any fragment in content_frame means the
        // picture is covered.
        return !isIpMenu && !isVoucherMenu && !isArchive && !isLeftMenu
                && !subMenu.isChannelInfo && !isNoChannels && !isHospWelcomeScreen
                && menuInclude.getVisibility() != View.VISIBLE
                && findViewById(R.id.start_include).getVisibility() != View.VISIBLE
                && getFragmentManager().findFragmentById(R.id.content_frame) == null;
    }

    /**
     * Closes the top-most open thing; false when nothing was open.
     */
    private boolean back() {
        // Checked in order: a fragment in content_frame, then channel info, the left menu and the
        // main menu.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ChannelInterfaceFragment) {
            ((ChannelInterfaceFragment) fragment).close();
        } else if (fragment instanceof SettingsFragment) {
            cancelSettings();
        } else if (fragment instanceof VoucherFragment) {
            ((VoucherFragment) fragment).closeVoucher();
        } else if (fragment instanceof ArchiveFragment) {
            ((ArchiveFragment) fragment).closeArchive();
        } else if (subMenu.isChannelInfo) {
            subMenu.closeChannelInfoLayout();
        } else if (isLeftMenu) {
            subMenu.closeLeftMenu();
        } else if (menuInclude.getVisibility() == View.VISIBLE) {
            fadeOutAnim.setAnimationListener(animationListener);
            animationCode = Constants.CODE_MENU_CLOSE;
            menuInclude.startAnimation(fadeOutAnim);
        } else {
            return false;
        }
        return true;
    }

    /**
     * One step up or down, through the PIN dialog for an adult channel while the lock is on.
     */
    private void zap(boolean up) {
        // The target channel is looked at before switching so the PIN can be asked first.
        Channel next = channelList.channelList.get(nextPosition(up));
        if (isLockActive && next.isAdult()) {
            if (playAdult) {
                changeChannel(up);
            } else {
                parentalControl.parentalControl(up);
            }
        } else {
            playAdult = false;
            changeChannel(up);
        }
    }

    /**
     * Wraps both ways and expects a non-empty list: with 10 channels, up from 9 gives 0, and down
     * from 0 gives (0 + 9) % 10 = 9.
     */
    private int nextPosition(boolean up) {
        int count = channelList.count();
        return (channelList.channel + (up ? 1 : count - 1)) % count;
    }

    private void openChannelInterface() {
        // The fragment is added on top, which isLive guards by refusing keys while content_frame
        // holds any fragment.
        getFragmentManager().beginTransaction().add(R.id.content_frame, new ChannelInterfaceFragment()).commit();
    }

    public void closeChannelInterface() {
        removeFragment(contentFragment(ChannelInterfaceFragment.class));
    }

    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Returns the fragment only when the one in content_frame has the given type; an empty frame
     * gives null because isInstance(null) is false.
     */
    private Fragment contentFragment(Class<? extends Fragment> type) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        return type.isInstance(fragment) ? fragment : null;
    }

    // ---- server answers ----

    public RequestHandler getRequestHandler() {
        // Both values are SHA_256.getHashString results of the credential between the fixed prefix
        // and suffix, built anew on each call so a changed address or login applies at once.
        String id = SHA_256.getHashString(Networking.HASH_PREFIX + username + Networking.HASH_SUFFIX);
        String token = SHA_256.getHashString(Networking.HASH_PREFIX + password + Networking.HASH_SUFFIX);
        return new RequestHandler("http://" + apiIp + "/api.php?id=" + id, token);
    }

    /**
     * A startup answer that did not come: the no-internet message and the no-channels tab.
     */
    private void startupFailed() {
        // Used by every startup step that got no answer, so the user always ends on the
        // no-channels tab.
        channelsProgressBar.setVisibility(View.INVISIBLE);
        message.showMessage(Constants.MESSAGE_ICON_INFO, getString(R.string.text_message_no_internet));
        showNoChannelsTab();
    }

    /**
     * A new device account: its credentials are stored, then settings are requested with the
     * server notified.
     */
    public void register(JSONObject jo) {
        if (jo == null) {
            startupFailed();
            return;
        }
        username = jo.optString(Constants.JSON_USERNAME);
        password = jo.optString("password");
        registered = true;
        getPreferences(MODE_PRIVATE).edit()
                .putString(Constants.PREF_LOGIN, username)
                .putString(Constants.PREF_PASSWORD, password)
                .putBoolean(Constants.PREF_REGISTERED, true)
                .apply();
        Networking.getSetting(this, true);
    }

    /**
     * A failed time check is taken as an unknown device and starts registration again.
     */
    public void actualServerTime(JSONObject jo) {
        if (jo != null) {
            Networking.getSetting(this, true);
        } else {
            Networking.register(this);
        }
    }

    /**
     * Settings that fail to parse fall back to TV mode instead of stopping startup.
     */
    public void settings(JSONObject jo, boolean notifyServer) {
        if (jo == null) {
            startupFailed();
            return;
        }
        try {
            settingsData = new SettingsData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
            settingsData = new SettingsData(Constants.MODE_TV);
        }
        mode = settingsData.getMode();
        location = jo.optString("location", null);
        // The colours are applied later on the UI thread, after this answer has been handled.
        handler.post(new ColorCustomizationRunnable(this));

        // The tag keeps a single notify fragment; it has no container and shows nothing.
        if (notifyServer && getFragmentManager().findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT) == null) {
            getFragmentManager().beginTransaction()
                    .add(new NotifyServerFragment(), Constants.TAG_NOTIFY_SERVER_FRAGMENT)
                    .commit();
        }

        if (Constants.MODE_HOSPITALITY.equals(mode)) {
            isHospWelcomeScreen = true;
            closeSettings();    // a hotel login through the settings: the welcome screen is on top
            hospitalityWelcomeScreen.setHospitalityMode();
            // Removing before posting keeps only one date-time update chain running.
            handler.removeCallbacks(updateHospitalityDateTime);
            handler.post(updateHospitalityDateTime);
        } else {
            getChannels();
        }
    }

    /**
     * On success the credentials just saved by the settings screen become the active ones, and
     * settings are asked again without notifying the server.
     */
    public void login(JSONObject jo) {
        SettingsFragment settingsFragment = (SettingsFragment) contentFragment(SettingsFragment.class);
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (jo != null) {
            username = pref.getString(Constants.PREF_LOGIN, null);
            password = pref.getString(Constants.PREF_PASSWORD, null);
            pref.edit().putBoolean(Constants.PREF_HAS_LOGIN, true).apply();
            if (settingsFragment != null) {
                settingsFragment.loginSuccessfully();
            }
            Networking.getSetting(this, false);
        } else {
            // The settings screen stored the typed pair before asking; the device keeps its own.
            pref.edit().putString(Constants.PREF_LOGIN, username).putString(Constants.PREF_PASSWORD, password).apply();
            if (settingsFragment != null) {
                settingsFragment.wrongCredentials();
            }
        }
    }

    public void logout(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // The device forgets its account and registers from scratch.
        username = null;
        password = null;
        registered = false;
        getPreferences(MODE_PRIVATE).edit()
                .remove(Constants.PREF_LOGIN)
                .remove(Constants.PREF_PASSWORD)
                .putBoolean(Constants.PREF_HAS_LOGIN, false)
                .putBoolean(Constants.PREF_REGISTERED, false)
                .apply();
        SettingsFragment settingsFragment = (SettingsFragment) contentFragment(SettingsFragment.class);
        if (settingsFragment != null) {
            settingsFragment.logout();
        }
        Networking.register(this);
    }

    public void pingDevice(JSONObject jo) {
        SettingsFragment settingsFragment = (SettingsFragment) contentFragment(SettingsFragment.class);
        // A ping answer is used only while the settings screen is open.
        if (jo != null && settingsFragment != null) {
            try {
                settingsFragment.setPing(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void voucher(JSONObject jo) {
        VoucherFragment voucherFragment = (VoucherFragment) contentFragment(VoucherFragment.class);
        // Without an open voucher screen the answer is dropped.
        if (voucherFragment != null) {
            if (jo != null) {
                voucherFragment.voucherActivated();
            } else {
                voucherFragment.voucherWrong();
            }
        }
    }

    // ---- channels ----

    public void getChannels() {
        channelsProgressBar.setVisibility(View.VISIBLE);
        // isTv picks TV or radio for the whole list.
        ChannelNetworking.getChannelsMaxim(this, isTv ? Constants.TYPE_TV : Constants.TYPE_RADIO);
    }

    public void channelsMaxim(JSONObject jo, String type) {
        channelsProgressBar.setVisibility(View.INVISIBLE);
        // The old list is dropped before parsing, so a failed answer leaves it empty.
        clearChannelList();
        JSONArray channels = jo == null ? null : jo.optJSONArray(Constants.JSON_CHANNELS);
        for (int i = 0; channels != null && i < channels.length(); i++) {
            try {
                // A malformed entry is skipped and the rest still load.
                channelList.channelList.add(new Channel(channels.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jo == null) {
            startupFailed();
            return;
        }
        if (!channelList.hasChannels()) {
            showNoChannelsTab();
            return;
        }
        closeNoChannelsTab();
        Log.i("TvActivity", channelList.count() + " " + type + " channels");
        // Restores the last played channel; an unknown or missing id starts at the first one.
        String channelId = getPreferences(MODE_PRIVATE).getString(Constants.PREF_CHANNEL_ID, null);
        int position = channelList.getChannelPosition(channelId);
        changeChannel(position < 0 ? 0 : position);
        // One request asks the running programmes of every loaded channel.
        ChannelNetworking.getActualEpg(this, getChannelsContentId(), false, false);
    }

    /**
     * A new adapter is built over the emptied list.
     */
    public void clearChannelList() {
        channelList.clearChannelList();
        channelListAdapter = new ChannelListAdapter(this, channelList.channelList);
    }

    public String[] getChannelsContentId() {
        // Ids come in list order, matching the channel positions.
        String[] ids = new String[channelList.count()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = channelList.channelList.get(i).getContentId();
        }
        return ids;
    }

    public void refreshChannelList(boolean fromSettings) {
        if (fromSettings) {
            cancelSettings();
        }
        clearChannelList();
        getChannels();
    }

    public void actualEpg(JSONObject jo, String[] channelIds, boolean refreshButton, boolean isFromFragment) {
        JSONArray channels = jo == null ? null : jo.optJSONArray(Constants.JSON_CHANNELS);
        // Entries whose content id is not in the list are skipped, and a parse error drops only
        // that entry.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            try {
                JSONObject info = channels.getJSONObject(i).getJSONObject("channel_info");
                String contentId = info.getString(Constants.JSON_CHANNEL_ID);
                JSONArray epgArray = info.getJSONArray("epg");
                ArrayList<ChannelEpg> epgs = new ArrayList<>();
                for (int j = 0; j < epgArray.length(); j++) {
                    epgs.add(new ChannelEpg(epgArray.getJSONObject(j)));
                }
                int position = channelList.getChannelPosition(contentId);
                if (position < 0) {
                    continue;
                }
                channelList.channelList.get(position).setEpgs(epgs);
                ChannelInterfaceFragment channelInterface = (ChannelInterfaceFragment) contentFragment(ChannelInterfaceFragment.class);
                if (channelInterface != null && channelInterface.view != null) {
                    // The open channel screen refreshes either a list row or its current-programme
                    // view, depending on who asked.
                    if (isFromFragment) {
                        channelInterface.updateEpgDataInChannelList(position);
                    } else {
                        channelInterface.epgChange(contentId);
                    }
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the running programmes of one channel again; timers call it off the UI thread.
     */
    public void updateChannelEpg(final int position, final boolean isFromFragment) throws ParseException {
        // Timer threads may not touch the list or views, so the work runs on the UI thread; the
        // position is checked there because the list may have shrunk meanwhile.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position < channelList.count()) {
                    String[] ids = {channelList.channelList.get(position).getContentId()};
                    ChannelNetworking.getActualEpg(TvActivity.this, ids, false, isFromFragment);
                }
            }
        });
    }

    public void epg(JSONObject jo, String startTime, int position) {
        // Answers for a position no longer in the list are ignored.
        if (jo == null || position >= channelList.count()) {
            return;
        }
        try {
            // Only the first channel in the answer is read.
            JSONArray epgArray = jo.getJSONArray(Constants.JSON_CHANNELS).getJSONObject(0)
                    .getJSONObject("channel_info").getJSONArray("epg");
            EpgList completeEpg = channelList.channelList.get(position).getCompleteEpg();
            // Programme pages are cached by start time; a repeat request replaces the page's data
            // instead of adding a second page.
            Epg epg = completeEpg.getEpg(startTime);
            if (epg == null) {
                epg = new Epg(startTime, epgArray);
                completeEpg.add(epg);
            } else {
                epg.setEpgJsonArray(epgArray);
            }
            ChannelInterfaceFragment channelInterface = (ChannelInterfaceFragment) contentFragment(ChannelInterfaceFragment.class);
            // The page is shown only while the channel screen is in EPG view.
            if (channelInterface != null && channelInterface.isEPG) {
                channelInterface.setEpgData(epg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- playback ----

    public void changeChannel(boolean up) {
        changeChannel(nextPosition(up));
    }

    public void changeChannel(String contentId) {
        int position = channelList.getChannelPosition(contentId);
        if (position >= 0) {
            changeChannel(position);
        }
    }

    public void changeChannel(int position) {
        // The position and id are stored before playback so a restart returns to this channel.
        channelList.channel = position;
        Channel channel = channelList.channelList.get(position);
        getPreferences(MODE_PRIVATE).edit().putString(Constants.PREF_CHANNEL_ID, channel.getContentId()).apply();
        channelListAdapter.setSelectedChannel(position);
        channelListAdapter.notifyDataSetChanged();

        // The old player is released first because preparePlayer always creates a new one.
        releasePlayer(false);
        String url = channel.getDefaultStreamQuality(defaultStreamQuality);
        // Without an address for the quality, nothing new plays, but the card still shows.
        if (url != null) {
            contentUri = Uri.parse(url);
            playContent();
        }
        handler.post(changeChannelCard);
    }

    private void playContent() {
        // Addresses starting with PLAY_START_STRING take the multicast path; both paths end in
        // preparePlayer.
        if (contentUri.toString().startsWith(Constants.PLAY_START_STRING)) {
            playMulticast();
        } else {
            playHLS();
        }
    }

    public void playHLS() {
        preparePlayer();
    }

    /**
     * Multicast streams (rtp:) carry no playlist; the player joins the group directly.
     */
    public void playMulticast() {
        Log.i("TvActivity", "multicast " + contentUri);
        preparePlayer();
    }

    private void preparePlayer() {
        // The listener is added before prepare so the spinner sees the first states.
        exoPlayer = ExoPlayer.Factory.newInstance(2);
        exoPlayer.addListener(playerListener);
        exoPlayer.prepare(contentUri);
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stops playback; forget also drops the stream, so coming back plays nothing until the next
     * channel change.
     */
    public void releasePlayer(boolean forget) {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (forget) {
            contentUri = null;
        }
    }

    public void playArchiveContent(ArchiveItem item) {
        // Both overloads send the same five values, from a list item or from a programme.
        ArchiveNetworking.getContentArchiveFromApi(this, item.getChannelIdContent(), item.getStart(),
                item.getStop(), item.getTitle(), item.getDescription());
    }

    public void playArchiveContent(String contentId, ChannelEpg channelEpg) {
        ArchiveNetworking.getContentArchiveFromApi(this, contentId, channelEpg.getStartTime(),
                channelEpg.getEndTime(), channelEpg.getTitle(), channelEpg.getDescription());
    }

    // ---- menus and overlays ----

    public void hideMenu() {
        menuInclude.setVisibility(View.INVISIBLE);
        hospitalityMenuInclude.setVisibility(View.INVISIBLE);
    }

    public void setMenuColors() {
        // Each background colour is set before its alpha because the alpha goes on the drawable
        // that setBackgroundColor installs.
        View menuBg = findViewById(R.id.menu_bg_relativeLayout);
        menuBg.setBackgroundColor(Colors.mainMenuBgDark);
        menuBg.getBackground().setAlpha(Colors.alpha_75);
        for (int id : new int[]{R.id.live_tv_view, R.id.live_radio_view, R.id.archive_view, R.id.voucher_view, R.id.settings_view}) {
            findViewById(id).setBackgroundColor(Colors.mainMenuBgHL);
        }
        for (int id : new int[]{R.id.live_tv_background_imageView, R.id.live_radio_background_imageView,
                R.id.archive_background_imageView, R.id.voucher_background_imageView, R.id.settings_background_imageView}) {
            findViewById(id).setBackgroundColor(Colors.mainMenuBgHover);
            findViewById(id).getBackground().setAlpha(Colors.alpha_30);
        }
        for (int id : new int[]{R.id.live_tv_textView, R.id.live_radio_textView, R.id.archive_textView,
                R.id.voucher_textView, R.id.change_ip_textView}) {
            ((TextView) findViewById(id)).setTextColor(Colors.mainMenuTextDark);
        }
    }

    public void setChannelChangeInfoColors() {
        for (int id : new int[]{R.id.number_layout, R.id.name_layout}) {
            findViewById(id).setBackgroundColor(Colors.liveTvBgHL);
            findViewById(id).getBackground().setAlpha(Colors.alpha_75);
        }
        View program = findViewById(R.id.channel_info_program_layout);
        program.setBackgroundColor(Colors.liveTvBgDark);
        program.getBackground().setAlpha(Colors.alpha_75);
        for (int id : new int[]{R.id.channel_number_textView, R.id.channel_name_textView}) {
            ((TextView) findViewById(id)).setTextColor(Colors.liveTvTextHL);
        }
        for (int id : new int[]{R.id.channel_title_now_info_textView, R.id.channel_time_now_info_textView,
                R.id.epg_title_next1_textView, R.id.epg_time_next1_textView}) {
            ((TextView) findViewById(id)).setTextColor(Colors.liveTvTextDark);
        }
    }

    /**
     * The channel change card: number, name, logo, running and next programme. It hides itself
     * after a few seconds.
     */
    public void showChannelInfo() throws ParseException {
        // Returns quietly with no channels, because channelList.channel would not point anywhere.
        if (!channelList.hasChannels()) {
            return;
        }
        Channel channel = channelList.channelList.get(channelList.channel);
        ((TextView) findViewById(R.id.channel_number_textView)).setText(String.valueOf(channelList.channel + 1));
        ((TextView) findViewById(R.id.channel_name_textView)).setText(channel.getName());
        ImageLoader.getInstance().displayImage(channel.getLogoUrl(),
                (ImageView) findViewById(R.id.channel_logo_imageView), options, animateFirstListener);
        // Row 0 shows the programme at EPG index 0 and row 1 the one at index 1; a missing
        // programme leaves its row blank.
        int[][] rows = {{R.id.channel_title_now_info_textView, R.id.channel_time_now_info_textView},
                {R.id.epg_title_next1_textView, R.id.epg_time_next1_textView}};
        for (int i = 0; i < rows.length; i++) {
            String title = "";
            String time = "";
            if (channel.getEpgs().size() > i) {
                ChannelEpg epg = channel.getEpgs().get(i);
                title = epg.getTitle();
                // Times are reparsed from inputFormat into outputFormat as "start - end".
                time = Constants.outputFormat.format(Constants.inputFormat.parse(epg.getStartTime()))
                        + " - " + Constants.outputFormat.format(Constants.inputFormat.parse(epg.getEndTime()));
            }
            ((TextView) findViewById(rows[i][0])).setText(title);
            ((TextView) findViewById(rows[i][1])).setText(time);
        }
        channelChangeInfoInclude.setVisibility(View.VISIBLE);
        channelInfo = true;
        // Reposting restarts the timer, so each INFO press or zap keeps the card up for
        // CHANNEL_INFO_TIMEOUT.
        handler.removeCallbacks(hideChannelInfoRunnable);
        handler.postDelayed(hideChannelInfoRunnable, CHANNEL_INFO_TIMEOUT);
    }

    public void hideChannelInfo() {
        // Also cancels the pending timer so a manual hide is not followed by a stray one.
        handler.removeCallbacks(hideChannelInfoRunnable);
        channelChangeInfoInclude.setVisibility(View.INVISIBLE);
        channelInfo = false;
    }

    private void showNoChannelsTab() {
        // The flag makes isLive false, so the picture keys stop while the tab shows.
        isNoChannels = true;
        findViewById(R.id.no_channels_include).setVisibility(View.VISIBLE);
        if (!isFirstStart) {    // the start window keeps the focus until its OK
            findViewById(R.id.refresh_channels_button).requestFocus();
        }
    }

    public void closeNoChannelsTab() {
        isNoChannels = false;
        findViewById(R.id.no_channels_include).setVisibility(View.INVISIBLE);
    }

    // ---- screens in content_frame ----

    public void openSettings() {
        // The flag is set here and cleared only by closeSettings.
        isIpMenu = true;
        getFragmentManager().beginTransaction().add(R.id.content_frame, new SettingsFragment()).commit();
    }

    public void closeSettings() {
        removeFragment(contentFragment(SettingsFragment.class));
        isIpMenu = false;
    }

    public void cancelSettings() {
        // The fragment is asked to close itself rather than being removed here.
        SettingsFragment settingsFragment = (SettingsFragment) contentFragment(SettingsFragment.class);
        if (settingsFragment != null) {
            settingsFragment.closeSettings();
        }
    }

    /**
     * The settings screen stored a new server address: everything is asked again from there.
     */
    public void saveSettings() {
        // After a new address is saved, every stored session is dropped: the stream is forgotten,
        // the list emptied, the screen closed and registration begins against the new server.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        apiIp = pref.getString(Constants.PREF_API_IP, Constants.DEFAULT_IP_ADDRESS);
        registered = false;
        releasePlayer(true);
        clearChannelList();
        cancelSettings();
        Networking.register(this);
    }

    public void saveLockSettings(boolean on) {
        // Switching the lock off while it is on needs the PIN first; other changes are stored at
        // once.
        if (!on && isLockActive) {
            new ParentalControlDialog(this, PIN, true).show();
        } else {
            isLockActive = on;
            getPreferences(MODE_PRIVATE).edit().putBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, on).apply();
            cancelSettings();
        }
    }

    public void turnOffLock() {
        // Stores the lock as off and closes the settings screen.
        isLockActive = false;
        getPreferences(MODE_PRIVATE).edit().putBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, false).apply();
        cancelSettings();
    }

    public void voucherActivated() {
        // A new voucher may add channels, so the list is loaded again.
        refreshChannelList(false);
    }

    public void closeVoucher() {
        removeFragment(contentFragment(VoucherFragment.class));
        isVoucherMenu = false;
    }

    public void showArchive() {
        // Opens the archive screen over the picture; closeArchive removes it and clears isArchive.
        getFragmentManager().beginTransaction().add(R.id.content_frame, new ArchiveFragment()).commit();
    }

    public void closeArchive() {
        removeFragment(contentFragment(ArchiveFragment.class));
        isArchive = false;
    }
}
