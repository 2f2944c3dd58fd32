/*
 * Runs the settings screen of a D-pad driven TV app: a left menu with three categories (set-top
 * box, parental control, account) swaps between three included panels using fade animations.
 * onCreate reads saved preferences and builds the menu data. onCreateView then inflates the layout
 * and attaches one shared click listener, one key listener and one focus listener, each of which
 * branches on the view id. The animRun flag is shared by every animation listener, and while it is
 * true the click and key handlers ignore input. Changes are written to SharedPreferences and
 * copied to TvActivity fields. Networking requests pass this fragment or the activity, and results
 * arrive through setPing, loginSuccessfully, wrongCredentials, logout and setAccountAndShow.
 */
package quavebex.sk.rtshstb;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import quavebex.sk.rtshstb.data.Account;
import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.logic.PackageInfoAdapter;
import quavebex.sk.rtshstb.logic.SettingsMenuArrayAdapter;
import quavebex.sk.rtshstb.logic.SettingsMenuItem;
import quavebex.sk.rtshstb.networking.Networking;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all of its UI state in fields, so the public callbacks below only work after onCreateView
 * has assigned rootView and the widget fields.
 */
public class SettingsFragment extends Fragment {

    //Variables
    private boolean animRun, isActiveLock, isWrongPin = false;
    /**
     * PIN is the stored parental PIN. newPIN holds the text of the new-PIN field only while it is
     * exactly four characters long, and is null otherwise. apiIp is the server address in
     * host:port form.
     */
    private String PIN, newPIN, apiIp;
    /**
     * Comes from getActivity().getPreferences, so these keys live in the host activity's own
     * preference file and the activity can read them too.
     */
    private SharedPreferences pref;
    /**
     * One instance of each animation is reused for every transition. Any code that attaches a
     * listener replaces the one set earlier, so the last caller decides what happens at the start
     * and end of the animation.
     */
    private Animation fadeOutAnim, fadeInAnim;
    /**
     * Of the three panels, only the one for the category selected in menuAdapter is meant to be
     * visible once a transition ends.
     */
    private View rootView, includeStbView, includeLockView, includeLoginView;
    private TvActivity tvActivity;
    private ListView menuListView, packageListView;
    /**
     * The adapter records which category is selected. The menu click handler reads that value as
     * the previous category before it overwrites it.
     */
    private SettingsMenuArrayAdapter menuAdapter;
    private RelativeLayout cancelIpRelativeLayout, cancelLockRelativeLayout, saveIpRelativeLayout, saveLockRelativeLayout, parentRelativeLayout, cancelLoginRelativeLayout;

    private Button reloadChannelsButton, setPaswdButton, requestCodeButton, loginButton, logoutButton, onOffLockButton, upButton, downButton;
    private TextView wrongPinTextView, changeSuccesFullTextView, pingCodeTextView;
    private EditText currentPaswdEditText, newPaswdEditText, repeatPaswdEditText, maximIpEditText, usernameEditText, passwordEditText;
    private Spinner qualitySpinner;
    /**
     * Index into the stream quality spinner, not a bitrate or size.
     */
    private int defaultQuality;
    /**
     * Holds -1 until the first menu selection, which means there is no earlier row whose highlight
     * needs clearing.
     */
    private int lastSelectedMenuItem = -1;
    /**
     * Reset to 0 whenever a new package list is shown.
     */
    private int packagePosition = 0;

    //Change empty icons to tick and x
    private ImageView currentPaswdImageView, repeatPaswdImageView;

    /**
     * Set only by setAccountAndShow and null until then. Focus decisions that depend on it treat
     * null as a logged-in account and send focus to the logout button.
     */
    private Account account;


    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one has to stay.
     */
    public SettingsFragment() {
    }

    /**
     * Runs before onCreateView, so apiIp, PIN, isActiveLock, defaultQuality and menuAdapter are
     * ready by the time the views are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Preference data
        pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Used as the address when nothing has been saved yet. It already has the ":180" suffix
        // that onCreateView strips for display.
        apiIp = pref.getString("apiIp", "203.0.113.10:180");
        PIN = pref.getString("parentalControlPIN", "0000");
        // The parental lock counts as on when no value has been stored.
        isActiveLock = pref.getBoolean("isActiveLock", true);
        // The spinner index that is selected when the user has never picked a quality.
        defaultQuality = pref.getInt("defaultQuality", 5);
        //Create data for list view
        ArrayList<SettingsMenuItem> arrayList = new ArrayList<>();

        // The order in which items are added fixes their positions: 0 for the set-top box, 1 for
        // parental control and 2 for account. The click and key handlers compare against these
        // numbers.
        SettingsMenuItem arrayItem = createStbItem();
        arrayList.add(arrayItem);

        arrayItem = createParentalControlItem();
        arrayList.add(arrayItem);

        arrayItem = createAccountItem();
        arrayList.add(arrayItem);
        // Built here, before any view exists, so the list has its data ready when onCreateView
        // attaches it.
        menuAdapter = new SettingsMenuArrayAdapter(getActivity(), arrayList);

        // The host activity must be a TvActivity, or this cast throws a ClassCastException.
        tvActivity = (TvActivity) getActivity();
        // No animation is running yet, so input is accepted.
        animRun = false;

    }

    /**
     * Inflates the layout, wires every widget to the shared listeners, fills in the stored values,
     * then fades the whole screen in and focuses the menu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        //Create animations object for calling methods
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);
        // Both fades last 200 ms. animRun covers that window, so input is blocked for about that
        // long on every transition.
        fadeInAnim.setDuration(200);
        fadeOutAnim.setDuration(200);

        //Get information about app version
        String version = "";
        // If the package lookup fails, the stack trace is printed and the version label stays an
        // empty string.
        try {
            // Version information for this app's own package, read through the package manager.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The ANDROID_ID value for the device, shown as the device id in the top bar.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        //Left side menu
        menuListView = (ListView) rootView.findViewById(R.id.settings_category_listView);
        // A click on a menu row starts the panel transition, a key press on the menu can move
        // focus into the panel, and the selection listener moves the row highlight.
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(menuItemClickListener);
        menuListView.setOnKeyListener(keyListener);
        menuListView.setOnItemSelectedListener(menuItemSelectedListener);

        // Stays without an adapter until setAccountAndShow receives a logged-in account.
        packageListView = (ListView) rootView.findViewById(R.id.package_listView);

        //Include views
        includeStbView = rootView.findViewById(R.id.settings_stb_include);
        // The set-top box panel is made visible at start. The other two panels keep whatever
        // visibility the layout gives them.
        includeStbView.setVisibility(View.VISIBLE);

        includeLockView = rootView.findViewById(R.id.settings_parental_control_include);

        includeLoginView = rootView.findViewById(R.id.settings_login_include);

        //Top bar
        TextView deviceIdTextView = (TextView) rootView.findViewById(R.id.settings_device_id_textView);
        deviceIdTextView.setText(deviceId);
        deviceIdTextView.setTextColor(Colors.settingsTextDark);

        TextView versionTextView = (TextView) rootView.findViewById(R.id.settings_version_textView);
        versionTextView.setText(version);
        versionTextView.setTextColor(Colors.settingsTextDark);

        //Connect TextViews, EditTexts and set Values, add listeners, watchers
        maximIpEditText = (EditText) rootView.findViewById(R.id.maxim_ip_address_editText);
        maximIpEditText.setOnKeyListener(keyListener);
        String ipTxt = apiIp;

        if (apiIp.endsWith(":180")) {
            // Cuts at the first colon in the string. With the suffix check above, this drops
            // exactly the trailing ":180".
            ipTxt = apiIp.substring(0, apiIp.indexOf(":"));
        }
        maximIpEditText.setText(ipTxt);


        // Each button gets the click listener for its action, the key listener for D-pad
        // navigation, and the focus listener for its highlight colour.
        reloadChannelsButton = (Button) rootView.findViewById(R.id.reload_channels_button);
        reloadChannelsButton.setOnClickListener(clickListener);
        reloadChannelsButton.setOnKeyListener(keyListener);
        reloadChannelsButton.setOnFocusChangeListener(focusChangeListener);
        reloadChannelsButton.setTextColor(Colors.settingsTextLight);

        // The save and cancel boxes are RelativeLayouts, so they take clicks and focus like
        // buttons and get the same highlight.
        saveIpRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.save_ip_address_settings_relativeLayout);
        saveIpRelativeLayout.setOnClickListener(clickListener);
        saveIpRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        saveLockRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.save_lock_settings_relativeLayout);
        saveLockRelativeLayout.setOnClickListener(clickListener);
        saveLockRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        cancelIpRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.cancel_ip_address_settings_relativeLayout);
        cancelIpRelativeLayout.setOnClickListener(clickListener);
        cancelIpRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        cancelLockRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.cancel_lock_settings_relativeLayout);
        cancelLockRelativeLayout.setOnClickListener(clickListener);
        cancelLockRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        cancelLoginRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.cancel_login_settings_relativeLayout);
        cancelLoginRelativeLayout.setOnClickListener(clickListener);
        cancelLoginRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        // Each PIN field has its own watcher: the current field checks against PIN, the new field
        // fills newPIN, and the repeat field compares against newPIN.
        currentPaswdEditText = (EditText) rootView.findViewById(R.id.current_paswd_editText);
        currentPaswdEditText.addTextChangedListener(currentPaswdTextWatcher);
        currentPaswdEditText.setOnKeyListener(keyListener);

        newPaswdEditText = (EditText) rootView.findViewById(R.id.new_paswd_editText);
        newPaswdEditText.addTextChangedListener(newPaswdTextWatcher);
        newPaswdEditText.setOnKeyListener(keyListener);

        repeatPaswdEditText = (EditText) rootView.findViewById(R.id.repeat_paswd_editText);
        repeatPaswdEditText.addTextChangedListener(repeatPaswdTextWatcher);
        repeatPaswdEditText.setOnKeyListener(keyListener);

        // No listener is attached to the username and password fields. They are only read when the
        // login button is pressed.
        usernameEditText = (EditText) rootView.findViewById(R.id.username_editText);

        passwordEditText = (EditText) rootView.findViewById(R.id.password_editText);

        currentPaswdImageView = (ImageView) rootView.findViewById(R.id.current_paswd_imageView);
        repeatPaswdImageView = (ImageView) rootView.findViewById(R.id.repeat_paswd_imageView);

        setPaswdButton = (Button) rootView.findViewById(R.id.set_paswd_button);
        setPaswdButton.setOnClickListener(clickListener);
        setPaswdButton.setOnKeyListener(keyListener);
        setPaswdButton.setOnFocusChangeListener(focusChangeListener);

        // Shown when a PIN change is rejected. The new and repeat watchers hide it again once the
        // user edits those fields.
        wrongPinTextView = (TextView) rootView.findViewById(R.id.wrong_new_pin_text_textView);

        changeSuccesFullTextView = (TextView) rootView.findViewById(R.id.change_succesfull_text_textView);

        pingCodeTextView = (TextView) rootView.findViewById(R.id.ping_code_textView);

        // The button label reflects the lock state that was loaded.
        onOffLockButton = (Button) rootView.findViewById(R.id.on_off_lock_button);
        if (isActiveLock) {
            onOffLockButton.setText(getString(R.string.button_settings_lock_on));
        } else {
            onOffLockButton.setText(getString(R.string.button_settings_lock_off));
        }
        onOffLockButton.setOnClickListener(clickListener);
        onOffLockButton.setOnKeyListener(keyListener);
        onOffLockButton.setOnFocusChangeListener(focusChangeListener);

        setPaswdButton.setTextColor(Colors.settingsTextLight);
        onOffLockButton.setTextColor(Colors.settingsTextLight);

        requestCodeButton = (Button) rootView.findViewById(R.id.identify_button);
        requestCodeButton.setOnClickListener(clickListener);
        requestCodeButton.setOnFocusChangeListener(focusChangeListener);

        loginButton = (Button) rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);
        loginButton.setOnFocusChangeListener(focusChangeListener);

        logoutButton = (Button) rootView.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(clickListener);
        logoutButton.setOnFocusChangeListener(focusChangeListener);

        upButton = (Button) rootView.findViewById(R.id.package_up_button);
        upButton.setOnClickListener(clickListener);
        upButton.setOnFocusChangeListener(focusChangeListener);

        downButton = (Button) rootView.findViewById(R.id.package_down_button);
        downButton.setOnClickListener(clickListener);
        downButton.setOnFocusChangeListener(focusChangeListener);

        qualitySpinner = (Spinner) rootView.findViewById(R.id.stream_quality_spinner);
        // Takes the quality labels from a string array resource. The position in that array is the
        // value that gets stored.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(tvActivity,
                R.array.stream_quality_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        qualitySpinner.setAdapter(adapter);
        // The saved index is restored before the selection listener is attached, so this call does
        // not reach that listener directly.
        qualitySpinner.setSelection(defaultQuality);
        qualitySpinner.setOnItemSelectedListener(qualityItemSelectedListener);
        qualitySpinner.setOnKeyListener(keyListener);
        qualitySpinner.setOnFocusChangeListener(focusChangeListener);

        //Root layout
        parentRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.parent_layout);

        // This listener makes the opening fade block input until it ends. The menu click handler
        // later replaces this listener on the same animation object.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The fade is applied to the root layout, so the entire screen fades in together.
        parentRelativeLayout.startAnimation(fadeInAnim);

        // The menu takes focus first, so the D-pad starts on the category list.
        menuListView.requestFocus();
        // Runs last because it needs rootView and pingCodeTextView, which are assigned above.
        setColors();
        return rootView;
    }

    /**
     * Handles every clickable control in one place by branching on the view id. Nothing happens
     * while a fade is running.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!animRun) {
                switch (v.getId()) {
                    case R.id.reload_channels_button:
                        // Passes true to the activity's channel list refresh.
                        tvActivity.refreshChannelList(true);
                        break;

                    case R.id.save_ip_address_settings_relativeLayout:
                        // The address text from the field, which may or may not include a port.
                        String newIp = maximIpEditText.getText().toString();

                        if (apiIp.equals(newIp) || apiIp.equals(newIp + ":180")) {
                            tvActivity.cancelSettings();
                        } else {
                            if (newIp.contains(":")) {
                                apiIp = newIp;
                            } else {
                                apiIp = newIp + ":180";
                            }
                            // The new address and the two registration flags set to false are
                            // written in one apply call, so they are stored together.
                            pref.edit().putString("apiIp", apiIp).putBoolean("registered", false).putBoolean("maximReg", false).apply();
                            tvActivity.saveSettings();
                        }
                        break;

                    case R.id.save_lock_settings_relativeLayout:
                        // Passes the current toggle state to the activity. The toggle below only
                        // changes the field and does not write anything itself.
                        tvActivity.saveLockSettings(isActiveLock);
                        break;

                    // All three cancel boxes share this branch and ask the activity to cancel
                    // settings.
                    case R.id.cancel_ip_address_settings_relativeLayout:
                    case R.id.cancel_lock_settings_relativeLayout:
                    case R.id.cancel_login_settings_relativeLayout:
                        tvActivity.cancelSettings();
                        break;

                    case R.id.set_paswd_button:
                        // A change needs all three checks to pass: newPIN is non-null, which means
                        // the new field holds exactly four characters; the repeat field matches
                        // it; and the current field matches the stored PIN. For example, with PIN
                        // "0000", entering "0000", "1234", "1234" passes.
                        if (newPIN != null && newPIN.equals(repeatPaswdEditText.getText().toString()) && PIN.equals(currentPaswdEditText.getText().toString())) {
                            PIN = newPIN;
                            changeSuccesFullTextView.setVisibility(View.VISIBLE);
                            pref.edit().putString("parentalControlPIN", PIN).apply();
                            // Clearing the fields runs their watchers, which blanks the tick and
                            // cross icons and sets newPIN back to null.
                            clearEditTexts();
                            // Copies the new PIN to the activity so it takes effect without
                            // reading preferences again.
                            tvActivity.PIN = PIN;
                        } else {
                            // Records that the error message is on screen, so the new and repeat
                            // watchers know to hide it when those fields change.
                            isWrongPin = true;
                            wrongPinTextView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Only flips the field and the label. The value reaches the activity when the
                    // lock save box is clicked.
                    case R.id.on_off_lock_button:
                        if (isActiveLock) {
                            isActiveLock = false;
                            onOffLockButton.setText(getString(R.string.button_settings_lock_off));
                        } else {
                            isActiveLock = true;
                            onOffLockButton.setText(getString(R.string.button_settings_lock_on));
                        }
                        break;

                    case R.id.identify_button:
                        // Sends the ping request through Networking with the activity. setPing is
                        // the method in this fragment that displays a ping code.
                        Networking.getPingDevice(tvActivity);
                        break;

                    case R.id.login_button:
                        String username = usernameEditText.getText().toString();
                        String password = passwordEditText.getText().toString();
                        // The typed username and password are written to preferences before the
                        // login request is sent, whatever its result.
                        pref.edit().putString("username", username).putString("password", password).apply();
                        Networking.login(tvActivity, username, password);
                        break;

                    case R.id.logout_button:
                        // After the request, the logout method below focuses the login button and
                        // refreshes the account.
                        Networking.logout(tvActivity);
                        break;
                }
            }
        }
    };

    //Menu positions: 0 - STB, 1 - parental control, 2 - account
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        // Switches panels. The old category is read from the adapter before the adapter is
        // updated. The fade-out of the old panel starts the fade-in of the new one. The end of the
        // fade-out hides the old panel. The end of the fade-in shows the new panel, focuses it and
        // clears animRun. For example, moving from 0 to 1 fades out the set-top box panel and
        // fades in the lock panel, then focuses the current PIN field.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The category that was selected before this click, which is the panel that will fade
            // out.
            final int selectedPosition = menuAdapter.getSelectedCategory();

            if (!animRun) {
                // Attached again on every click because the animation object is shared with
                // closeSettings and with other transitions.
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // animRun is set when the fade-out starts and stays true until the fade-in
                        // ends, so the whole crossfade ignores input.
                        animRun = true;

                        if (position == 0) {
                            includeStbView.startAnimation(fadeInAnim);
                        } else if (position == 1) {
                            includeLockView.startAnimation(fadeInAnim);
                        } else if (position == 2) {
                            includeLoginView.startAnimation(fadeInAnim);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the panel the user is leaving. It is made INVISIBLE rather than
                        // GONE, so it keeps its layout space.
                        if (selectedPosition == 0) {
                            includeStbView.setVisibility(View.INVISIBLE);
                        } else if (selectedPosition == 1) {
                            includeLockView.setVisibility(View.INVISIBLE);
                        } else if (selectedPosition == 2) {
                            includeLoginView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Replaces the listener that onCreateView attached to the same fade-in. From this
                // point the fade-in also decides focus and when to clear animRun.
                fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each category sends focus to its first control. On the account panel,
                        // focus goes to the username field for an anonymous account and to the
                        // logout button otherwise.
                        if (position == 0) {
                            includeStbView.setVisibility(View.VISIBLE);
                            reloadChannelsButton.requestFocus();
                        } else if (position == 1) {
                            includeLockView.setVisibility(View.VISIBLE);
                            currentPaswdEditText.requestFocus();
                        } else if (position == 2) {
                            includeLoginView.setVisibility(View.VISIBLE);

                            if (account != null && account.anonymous) {
                                usernameEditText.requestFocus();
                            } else {
                                logoutButton.requestFocus();
                            }
                        }
                        // The only place this transition clears animRun, so input stays blocked
                        // until the new panel has finished fading in.
                        animRun = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Clicking the category that is already selected starts no animation and only
                // moves focus into its panel. The fade-in listener set above is then left unused
                // until the next transition.
                switch (position) {
                    case 0:
                        menuAdapter.setSelectedCategory(position);
                        // Refreshes the rows so the adapter can redraw the selected category.
                        menuAdapter.notifyDataSetChanged();
                        if (selectedPosition == position) {
                            reloadChannelsButton.requestFocus();
                        } else {
                            if (selectedPosition == 1) {
                                includeLockView.startAnimation(fadeOutAnim);
                            } else if (selectedPosition == 2) {
                                includeLoginView.startAnimation(fadeOutAnim);
                            }
                        }
                        break;

                    case 1:
                        menuAdapter.setSelectedCategory(position);
                        menuAdapter.notifyDataSetChanged();
                        if (selectedPosition == position) {
                            currentPaswdEditText.requestFocus();
                        } else {
                            if (selectedPosition == 0) {
                                includeStbView.startAnimation(fadeOutAnim);
                            } else if (selectedPosition == 2) {
                                includeLoginView.startAnimation(fadeOutAnim);
                            }
                        }
                        break;

                    case 2:
                        menuAdapter.setSelectedCategory(position);
                        menuAdapter.notifyDataSetChanged();
                        if (selectedPosition == position) {
                            if (account != null && account.anonymous) {
                                usernameEditText.requestFocus();
                            } else {
                                logoutButton.requestFocus();
                            }
                        } else {
                            if (selectedPosition == 0) {
                                includeStbView.startAnimation(fadeOutAnim);
                            } else if (selectedPosition == 1) {
                                includeLockView.startAnimation(fadeOutAnim);
                            }
                            // Requests account data on every switch into the account panel.
                            // setAccountAndShow is where account data is applied to the views.
                            Networking.getMyAccountInfo(SettingsFragment.this);
                        }
                        break;
                }

                //Disable selection background for selected item
                RelativeLayout layout = (RelativeLayout) menuListView.getChildAt(position).findViewById(R.id.item_menu_layout);
                // Clears the hover highlight that the selection listener put on this row. The row
                // is looked up as a visible child of the list at the clicked position.
                layout.getBackground().setAlpha(0);
            }

        }
    };

    /**
     * Moves the hover highlight as the D-pad moves through the menu. The new row gets the hover
     * colour at 75 alpha, and the row stored in lastSelectedMenuItem is cleared to alpha 0.
     */
    private AdapterView.OnItemSelectedListener menuItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            RelativeLayout layout = (RelativeLayout) menuListView.getChildAt(position).findViewById(R.id.item_menu_layout);
            layout.setBackgroundColor(Colors.settingsBgHover);
            layout.getBackground().setAlpha(Colors.alpha_75);
            if (lastSelectedMenuItem != -1) {
                RelativeLayout prevLayout = (RelativeLayout) menuListView.getChildAt(lastSelectedMenuItem).findViewById(R.id.item_menu_layout);
                // A NullPointerException while clearing the previous row is printed and ignored,
                // so the new row keeps its highlight and the position is still recorded.
                try {
                    prevLayout.getBackground().setAlpha(0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Remembered so that the next selection can clear this row.
            lastSelectedMenuItem = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Stores the chosen spinner index and copies it to the activity, so new streams use it without
     * reading preferences again.
     */
    private AdapterView.OnItemSelectedListener qualityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            pref.edit().putInt("defaultQuality", pos).apply();
            tvActivity.defaultStreamQuality = pos;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Checks the current PIN as it is typed. Under four characters the icon is blanked. At exactly
     * four characters it shows a tick and moves focus on if the text matches PIN, or a cross if it
     * does not. Past four characters the icon is left as it was.
     */
    private TextWatcher currentPaswdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            if (newText.length() < 4) {
                // A colour resource is used as the image to blank the icon.
                currentPaswdImageView.setImageResource(R.color.color_invisible);
            }
            if (newText.length() == 4) {
                // For example, with stored PIN "0000", typing "0000" shows the tick and jumps to
                // the new-PIN field, while "1234" shows the cross.
                if (PIN.equals(newText)) {
                    currentPaswdImageView.setImageResource(R.drawable.ic_check_green);
                    newPaswdEditText.requestFocus();
                } else {
                    currentPaswdImageView.setImageResource(R.drawable.ic_wrong_red);
                }
            }
        }
    };

    /**
     * Fills newPIN only when the field holds exactly four characters and then moves focus to the
     * repeat field. Any other length sets newPIN to null, so the repeat check and the set button
     * both fail.
     */
    private TextWatcher newPaswdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            if (newText.length() == 4) {
                repeatPaswdEditText.requestFocus();
                newPIN = newText;
            } else {
                newPIN = null;

                // Editing this field hides the error message left by a rejected change.
                if (isWrongPin) {
                    wrongPinTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Compares the repeat field with newPIN once it holds exactly four characters. On a match it
     * shows a tick and moves focus to the set button; otherwise it shows a cross. Any other length
     * blanks the icon and hides a shown error message.
     */
    private TextWatcher repeatPaswdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();

            if (newText.length() == 4) {
                // A null newPIN never matches, so "1234" in the repeat field gets the cross while
                // the new field holds only "123".
                if (newPIN != null && newPIN.equals(newText)) {
                    repeatPaswdImageView.setImageResource(R.drawable.ic_check_green);
                    setPaswdButton.requestFocus();
                } else {
                    repeatPaswdImageView.setImageResource(R.drawable.ic_wrong_red);
                }
            } else {
                repeatPaswdImageView.setImageResource(R.color.color_invisible);
                if (isWrongPin) {
                    wrongPinTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Handles D-pad navigation between the menu and the panels. While a fade runs it consumes
     * every key. Otherwise it returns true only when it has moved focus itself, and returns false
     * so that default key handling continues.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (!animRun) {
                switch (v.getId()) {
                    // Any arrow key pressed on the set button hides the success message from the
                    // last PIN change.
                    case R.id.set_paswd_button:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                                    keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                changeSuccesFullTextView.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;

                    // Pressing RIGHT in the menu clears the row highlight and jumps to the first
                    // control of the selected category. Returning true stops the list from
                    // handling the key as well.
                    case R.id.settings_category_listView:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                RelativeLayout layout = (RelativeLayout) menuListView.getChildAt(menuListView.getSelectedItemPosition()).findViewById(R.id.item_menu_layout);
                                layout.getBackground().setAlpha(0);
                                switch (menuAdapter.getSelectedCategory()) {
                                    case 0:
                                        reloadChannelsButton.requestFocus();
                                        return true;

                                    case 1:
                                        currentPaswdEditText.requestFocus();
                                        return true;

                                    case 2:
                                        if (account != null && account.anonymous) {
                                            usernameEditText.requestFocus();
                                        } else {
                                            logoutButton.requestFocus();
                                        }
                                        return true;

                                }
                            }
                        }
                        break;

                }
                // Pressing LEFT on any of these controls can return focus to the menu. The switch
                // above does not stop this check, because the set button branch only breaks out of
                // the switch.
                if (v.getId() == R.id.reload_channels_button || v.getId() == R.id.maxim_ip_address_editText || v.getId() == R.id.current_paswd_editText ||
                        v.getId() == R.id.new_paswd_editText || v.getId() == R.id.repeat_paswd_editText || v.getId() == R.id.set_paswd_button ||
                        v.getId() == R.id.on_off_lock_button || v.getId() == R.id.stream_quality_spinner || v.getId() == R.id.username_editText ||
                        v.getId() == R.id.password_editText || v.getId() == R.id.login_button || v.getId() == R.id.logout_button) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            //Text fields move the cursor left until it reaches the start
                            if (!(maximIpEditText.getSelectionStart() > 0 && v.getId() == R.id.maxim_ip_address_editText) &&
                                    !(usernameEditText.getSelectionStart() > 0 && v.getId() == R.id.username_editText) &&
                                    !(passwordEditText.getSelectionStart() > 0 && v.getId() == R.id.password_editText)) {
                                // Focus goes back to the menu, on the row of the category that is
                                // selected, not the row the user last moved over.
                                menuListView.requestFocus();
                                menuListView.setSelection(menuAdapter.getSelectedCategory());
                                RelativeLayout layout = (RelativeLayout) menuListView.getChildAt(menuListView.getSelectedItemPosition()).findViewById(R.id.item_menu_layout);
                                // Brings back the row highlight that was cleared when focus left
                                // the menu.
                                layout.getBackground().setAlpha(Colors.alpha_75);
                                return true;
                            }
                        }
                    }
                }
            } else {
                // Every key is swallowed while animRun is true, so the D-pad cannot move focus in
                // the middle of a fade.
                return true;
            }
            // Keys this listener does not handle fall through to the view's default behaviour,
            // such as moving the cursor in a text field.
            return false;
        }
    };

    /**
     * Shows which control has focus. A focused control gets the hover colour and an unfocused one
     * the light colour, both at 75 alpha. The only exception is the spinner.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean focus) {
            // Branches on the view id. Any view that uses this listener needs its own case here,
            // or its focus change does nothing.
            switch (v.getId()) {
                case R.id.identify_button:
                    if (focus) {
                        requestCodeButton.setBackgroundColor(Colors.settingsBgHover);
                        requestCodeButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        requestCodeButton.setBackgroundColor(Colors.settingsBgLight);
                        requestCodeButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.login_button:
                    if (focus) {
                        loginButton.setBackgroundColor(Colors.settingsBgHover);
                        loginButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        loginButton.setBackgroundColor(Colors.settingsBgLight);
                        loginButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.logout_button:
                    if (focus) {
                        logoutButton.setBackgroundColor(Colors.settingsBgHover);
                        logoutButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        logoutButton.setBackgroundColor(Colors.settingsBgLight);
                        logoutButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.reload_channels_button:
                    if (focus) {
                        reloadChannelsButton.setBackgroundColor(Colors.settingsBgHover);
                        reloadChannelsButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        reloadChannelsButton.setBackgroundColor(Colors.settingsBgLight);
                        reloadChannelsButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.on_off_lock_button:
                    if (focus) {
                        onOffLockButton.setBackgroundColor(Colors.settingsBgHover);
                        onOffLockButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        onOffLockButton.setBackgroundColor(Colors.settingsBgLight);
                        onOffLockButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.save_ip_address_settings_relativeLayout:
                    if (focus) {
                        saveIpRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        saveIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        saveIpRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        saveIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.cancel_ip_address_settings_relativeLayout:
                    if (focus) {
                        cancelIpRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        cancelIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        cancelIpRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        cancelIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.save_lock_settings_relativeLayout:
                    if (focus) {
                        saveLockRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        saveLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        saveLockRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        saveLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.cancel_login_settings_relativeLayout:
                    if (focus) {
                        cancelLoginRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        cancelLoginRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        cancelLoginRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        cancelLoginRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.cancel_lock_settings_relativeLayout:
                    if (focus) {
                        cancelLockRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        cancelLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        cancelLockRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        cancelLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.set_paswd_button:
                    if (focus) {
                        setPaswdButton.setBackgroundColor(Colors.settingsBgHover);
                        setPaswdButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        setPaswdButton.setBackgroundColor(Colors.settingsBgLight);
                        setPaswdButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.package_up_button:
                    if (focus) {
                        upButton.setBackgroundColor(Colors.settingsBgHover);
                        upButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        upButton.setBackgroundColor(Colors.settingsBgLight);
                        upButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.package_down_button:
                    if (focus) {
                        downButton.setBackgroundColor(Colors.settingsBgHover);
                        downButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        downButton.setBackgroundColor(Colors.settingsBgLight);
                        downButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;

                case R.id.stream_quality_spinner:
                    if (focus) {
                        qualitySpinner.setBackgroundColor(Colors.settingsBgHover);
                        qualitySpinner.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        qualitySpinner.setBackgroundColor(Colors.settingsBgLight);
                        // Unlike the other controls, the spinner's background becomes fully
                        // transparent when it loses focus.
                        qualitySpinner.getBackground().setAlpha(0);
                    }
                    break;
            }
        }
    };

    /**
     * Called from onCreate. getString requires the fragment to be attached to its activity.
     */
    public SettingsMenuItem createStbItem() {
        String title = getString(R.string.text_settings_category_stb);
        String description = getString(R.string.text_settings_category_stb_desc);
        return new SettingsMenuItem(R.drawable.ic_stb_white, title, description);
    }

    public SettingsMenuItem createParentalControlItem() {
        String title = getString(R.string.text_settings_category_lock);
        String description = getString(R.string.text_settings_category_lock_desc);
        return new SettingsMenuItem(R.drawable.ic_lock_white, title, description);
    }

    public SettingsMenuItem createAccountItem() {
        String title = getString(R.string.text_settings_account);
        String description = getString(R.string.text_settings_account_desc);
        return new SettingsMenuItem(R.drawable.ic_login, title, description);
    }

    /**
     * Setting empty text runs the three watchers. newPIN is also set to null here directly, so it
     * does not depend on the order in which the watchers run.
     */
    public void clearEditTexts() {
        currentPaswdEditText.setText("");
        newPaswdEditText.setText("");
        repeatPaswdEditText.setText("");
        newPIN = null;
    }

    /**
     * Fades out the whole screen and then asks the activity to close settings. animRun blocks
     * input for the whole fade, and this replaces whatever listener the fade-out had before.
     */
    public void closeSettings() {
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvActivity.closeSettings();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        parentRelativeLayout.startAnimation(fadeOutAnim);
    }

    /**
     * Shows the ping code only when stb_status is "OK". Any other status leaves the earlier text
     * in place. A missing key makes getString throw the JSONException up to the caller.
     */
    public void setPing(JSONObject response) throws JSONException {
        String status = response.getString("stb_status");
        if ("OK".equals(status)) {
            String ping = response.getString("ping_code");
            pingCodeTextView.setText(ping);
        }
    }

    /**
     * Hides the status line that wrongCredentials may have shown, clears both login fields and
     * requests the account again so the panel can switch to account details.
     */
    public void loginSuccessfully() {
        rootView.findViewById(R.id.logged_in_username_textView).setVisibility(View.INVISIBLE);
        passwordEditText = (EditText) rootView.findViewById(R.id.password_editText);
        usernameEditText.setText("");
        passwordEditText.setText("");
        Networking.getMyAccountInfo(SettingsFragment.this);

    }

    /**
     * Uses the logged-in username label to show the wrong-credentials text, and makes it visible.
     */
    public void wrongCredentials() {
        TextView logedInTxtView = (TextView) rootView.findViewById(R.id.logged_in_username_textView);
        logedInTxtView.setText(getString(R.string.text_settings_wrong_credentials));
        logedInTxtView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves focus to the login button first, then refreshes the account.
     */
    public void logout() {
        loginButton.requestFocus();
        Networking.getMyAccountInfo(SettingsFragment.this);
    }

    /**
     * Stores the account and fills the account panel. A null account leaves the panel as it was,
     * but the progress bar is still hidden. A logged-in account shows its details and packages. An
     * anonymous account shows the login form.
     */
    public void setAccountAndShow(Account account) {
        this.account = account;

        if (account != null) {
            TextView nameValue = (TextView) rootView.findViewById(R.id.name_value_textView);
            TextView emailValue = (TextView) rootView.findViewById(R.id.email_value_textView);

            // The literal string "null" is treated the same as a missing value, which leaves the
            // name empty and hides the email row.
            if (account.name != null && !"null".equals(account.name)) {
                nameValue.setText(account.name);
            } else {
                nameValue.setText("");
            }

            if (account.email != null && !"null".equals(account.email)) {
                emailValue.setText(account.email);
                rootView.findViewById(R.id.email_textView).setVisibility(View.VISIBLE);
                emailValue.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.email_textView).setVisibility(View.GONE);
                emailValue.setVisibility(View.GONE);
            }

            if (!account.anonymous) {
                // Builds a new adapter from the account's packages every time this is called, and
                // moves the package position back to the top.
                PackageInfoAdapter adapter = new PackageInfoAdapter(getActivity(), account.packages);
                packageListView.setAdapter(adapter);
                packagePosition = 0;
                logoutButton.requestFocus();

                rootView.findViewById(R.id.login_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.account_info_relativeLayout).setVisibility(View.VISIBLE);
                // Sets D-pad routes for logged-in mode: LEFT and UP from the cancel box and DOWN
                // from the login button all lead to the logout button.
                cancelLoginRelativeLayout.setNextFocusLeftId(R.id.logout_button);
                cancelLoginRelativeLayout.setNextFocusUpId(R.id.logout_button);
                loginButton.setNextFocusDownId(R.id.logout_button);
                logoutButton.setNextFocusUpId(R.id.logout_button);
            } else {

                rootView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.account_info_relativeLayout).setVisibility(View.GONE);
                // Sets D-pad routes for anonymous mode: the cancel box and the login button point
                // at each other.
                cancelLoginRelativeLayout.setNextFocusLeftId(R.id.login_button);
                cancelLoginRelativeLayout.setNextFocusUpId(R.id.login_button);
                loginButton.setNextFocusDownId(R.id.cancel_login_settings_relativeLayout);
                loginButton.setNextFocusRightId(R.id.cancel_login_settings_relativeLayout);

            }
        }

        // Hides the progress bar after every call, including a call with a null account.
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the colours from Colors to the text and backgrounds of the layout, mostly at 75
     * alpha. Every id looked up here must exist in fragment_settings, or the call throws a
     * NullPointerException.
     */
    public void setColors() {
        //region Text Views colors
        ((TextView) rootView.findViewById(R.id.settings_name_textView)).setTextColor(Colors.settingsText2Light);

        // The top bar uses the light background. The menu and content boxes below use the dark
        // one.
        RelativeLayout topBarLayout = (RelativeLayout) rootView.findViewById(R.id.settings_top_bar_relativeLayout);
        topBarLayout.setBackgroundColor(Colors.settingsBgLight);
        topBarLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout leftMenuLayout = (RelativeLayout) rootView.findViewById(R.id.settings_left_menu_relativeLayout);
        leftMenuLayout.setBackgroundColor(Colors.settingsBgDark);
        leftMenuLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout passwordLayout = (RelativeLayout) rootView.findViewById(R.id.password_relativeLayout);
        passwordLayout.setBackgroundColor(Colors.settingsBgDark);
        passwordLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout lockSettingsLayout = (RelativeLayout) rootView.findViewById(R.id.lock_settings_relativeLayout);
        lockSettingsLayout.setBackgroundColor(Colors.settingsBgDark);
        lockSettingsLayout.getBackground().setAlpha(Colors.alpha_75);

        View blackBackgroundView = rootView.findViewById(R.id.black_background_view);
        blackBackgroundView.setBackgroundColor(Colors.settingsBgDark);
        blackBackgroundView.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout infoLayout = (RelativeLayout) rootView.findViewById(R.id.info_relativeLayout);
        infoLayout.setBackgroundColor(Colors.settingsBgDark);
        infoLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout connectLayout = (RelativeLayout) rootView.findViewById(R.id.settings_connect_relativeLayout);
        connectLayout.setBackgroundColor(Colors.settingsBgDark);
        connectLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout defaultQualityLayout = (RelativeLayout) rootView.findViewById(R.id.settings_default_quality_relativeLayout);
        defaultQualityLayout.setBackgroundColor(Colors.settingsBgDark);
        defaultQualityLayout.getBackground().setAlpha(Colors.alpha_75);

        View blackBackground2View = rootView.findViewById(R.id.black_background2_view);
        blackBackground2View.setBackgroundColor(Colors.settingsBgDark);
        blackBackground2View.getBackground().setAlpha(Colors.alpha_75);

        ((TextView) rootView.findViewById(R.id.save_lock_settings_textView)).setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.cancel_lock_settings_textView)).setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.save_ip_address_settings_textView)).setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.cancel_ip_address_settings_textView)).setTextColor(Colors.settingsTextLight);


        ((TextView) rootView.findViewById(R.id.paswd_change_text_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.current_paswd_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.new_paswd_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.repeat_paswd_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.lock_settings_text_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.lock_settings_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.settings_device_id_text_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.settings_version_text_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.reload_channels_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.maxim_ip_address_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.stream_quality_text_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.device_identify_text_textView)).setTextColor(Colors.settingsTextDark);
        // The ping code uses the second light text colour, the same one as the settings title, so
        // it stands out from the dark labels around it.
        pingCodeTextView.setTextColor(Colors.settingsText2Light);

        // The device identify box gets the same dark, semi-transparent background as the other
        // content boxes.
        RelativeLayout deviceIdentifyLayout = (RelativeLayout) rootView.findViewById(R.id.device_identify_layout);
        deviceIdentifyLayout.setBackgroundColor(Colors.settingsBgDark);
        deviceIdentifyLayout.getBackground().setAlpha(Colors.alpha_75);

        ((TextView) rootView.findViewById(R.id.login_info_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.username_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.password_textView)).setTextColor(Colors.settingsTextDark);

        // The background behind the account panel, in the same dark style.
        RelativeLayout accountBgLayout = (RelativeLayout) rootView.findViewById(R.id.account_bg_relativeLayout);
        accountBgLayout.setBackgroundColor(Colors.settingsBgDark);
        accountBgLayout.getBackground().setAlpha(Colors.alpha_75);

        ((TextView) rootView.findViewById(R.id.cancel_login_settings_textView)).setTextColor(Colors.settingsTextLight);

        ((TextView) rootView.findViewById(R.id.logged_in_username_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.account_title_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.name_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.name_value_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.country_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.country_value_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.email_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.email_value_textView)).setTextColor(Colors.settingsTextDark);

        ((TextView) rootView.findViewById(R.id.packages_title_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.package_name_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.package_valid_from_textView)).setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.package_valid_to_textView)).setTextColor(Colors.settingsTextDark);
        //endregion
    }

}
