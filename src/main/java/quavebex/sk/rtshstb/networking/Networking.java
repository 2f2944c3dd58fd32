/*
 * Handles device registration, login, logout, settings, guest, ping, voucher, server time and
 * account requests for TvActivity and SettingsFragment. Each method builds a JSON request with a
 * function name and the device, sends it on an AsyncTask background thread, and passes the reply
 * to a callback on the UI thread. Most calls use the activity's shared request handler. register
 * and login each build their own handler, whose URL id and key are SHA-256 hashes of a value
 * wrapped in HASH_PREFIX and HASH_SUFFIX. The settings, guest and ping requests add the MAC
 * address of the active Ethernet or Wi-Fi interface when there is one.
 */
package quavebex.sk.rtshstb.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import quavebex.sk.rtshstb.SettingsFragment;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.data.Account;
import quavebex.sk.rtshstb.data.Package;
import quavebex.sk.rtshstb.io.RequestHandler;
import quavebex.sk.rtshstb.io.SHA_256;
import quavebex.sk.rtshstb.logic.Device;
import quavebex.sk.rtshstb.logic.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Networking {

    // Salt wrapped around values before they are hashed into request id and key
    public static final String HASH_PREFIX = "<HASH_PREFIX>";
    public static final String HASH_SUFFIX = "<HASH_SUFFIX>";

    /**
     * Most recent register task; each call to register replaces it.
     */
    public static AsyncTask<Void, Void, JSONObject> registerTask;
    /**
     * Despite its name, this is assigned by getSetting, not by register, and holds the most recent
     * settings task.
     */
    public static AsyncTask<Void, Void, JSONObject> maximRegisterTask;

    /**
     * Registers the device before any per-user credentials exist, so it cannot use the activity's
     * handler. It builds a one-off handler whose id is the hash of "#register" and whose key is
     * the hash of a fixed register key, both wrapped in the salt, and passes the reply to
     * activity.register().
     */
    public static void register(final TvActivity activity) {
        final String id = SHA_256.getHashString(HASH_PREFIX + "#register" + HASH_SUFFIX);
        final String token = SHA_256.getHashString(HASH_PREFIX +
                "<REGISTER_KEY>" + HASH_SUFFIX);
        // Uses plain HTTP to the activity's apiIp, with the hashed id as a query parameter and the
        // hashed token given to the handler separately.
        final RequestHandler requestHandler = new RequestHandler("http://" + activity.apiIp + "/api.php?id=" + id, token);
        registerTask = new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "Register");
                    // The Android secure ID serves as the registration username, so the same
                    // device always registers under the same name.
                    jo.put("username", Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return requestHandler.handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.register(jo);
            }
        }.execute();
    }

    /**
     * Asks the server for its current time and passes the reply to actualServerTime().
     */
    public static void getActualServerTime(final TvActivity activity)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetServerActualTime");
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.actualServerTime(jo);
            }
        }.execute();
    }

    /**
     * Fetches middleware settings and passes the reply, with the notifyServer flag that is not
     * sent to the server, to activity.settings().
     */
    public static void getSetting(final TvActivity activity, final boolean notifyServer)
    {
        maximRegisterTask = new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetSettings");
                    ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    // Ethernet is checked before Wi-Fi, and the interface name follows the
                    // connection type. With no active network, or with another type such as
                    // mobile, the mac_address key is left out entirely.
                    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                    {
                        jo.put("mac_address", Utils.getMACAddress("eth0"));
                    }
                    else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        jo.put("mac_address", Utils.getMACAddress("wlan0"));
                    }
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.settings(jo, notifyServer);
            }
        }.execute();
    }

    /**
     * Sends a guest request with the same MAC rules as getSetting. The reply is only logged when
     * non-null, and nothing is passed back to the activity.
     */
    public static void getGuest(final TvActivity activity)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {

            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetGuest");
                    ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                    {
                        jo.put("mac_address", Utils.getMACAddress("eth0"));
                    }
                    else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        jo.put("mac_address", Utils.getMACAddress("wlan0"));
                    }
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                if(jo != null)
                {
                    Log.i("GET_GUEST", jo.toString());
                }
            }
        }.execute();
    }

        /**
         * Sends a ping request identified by the active interface's MAC address, using the same
         * rules as getSetting, and passes the reply to pingDevice().
         */
        public static void getPingDevice(final TvActivity activity)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetPingDevice");
                    ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                    {
                        jo.put("mac_address", Utils.getMACAddress("eth0"));
                    }
                    else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        jo.put("mac_address", Utils.getMACAddress("wlan0"));
                    }
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.pingDevice(jo);
            }
        }.execute();
    }

    /**
     * Submits a voucher code and passes the reply to voucher().
     */
    public static void getVoucher(final TvActivity activity, final String voucher)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {

            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetVoucher");
                    jo.put("voucher", voucher);
                    // The mac_address field here carries the Android secure ID rather than an
                    // interface address, unlike the settings, guest and ping requests.
                    jo.put("mac_address", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.voucher(jo);
            }
        }.execute();
    }

    /**
     * Checks credentials by sending a server-time request through a handler built from them, not
     * the activity's handler, and passes the reply to activity.login().
     */
    public static void login(final TvActivity activity, final String username, final String password)
    {
        // The password's salted hash becomes the request key and the username's salted hash
        // becomes the URL id, so neither value appears in clear in the request.
        final String token = SHA_256.getHashString(HASH_PREFIX + password + HASH_SUFFIX);
        final String id = SHA_256.getHashString(HASH_PREFIX + username + HASH_SUFFIX);
        final RequestHandler requestHandler = new RequestHandler("http://" + activity.apiIp + "/api.php?id=" + id, token);
        new AsyncTask<Void, Void, JSONObject> ()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetServerActualTime");
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return requestHandler.handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.login(jo);
            }
        }.execute();

    }

    /**
     * Unregisters the device through the current request handler and passes the reply to logout().
     */
    public static void logout(final TvActivity activity)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwUnregisterDevice");
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.logout(jo);
            }
        }.execute();
    }

    /**
     * Fetches the account profile and its channel packages, parses them into an Account in the
     * background, and passes the result to setAccountAndShow() on the UI thread. The callback
     * always receives an Account and never null.
     */
    public static void getMyAccountInfo(final SettingsFragment fragment)
    {
        new AsyncTask<Void, Void, Account> ()
        {
            @Override
            protected Account doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "MwGetMyAccountInfo");
                    jo.put("device", Device.getDevice(fragment.getActivity()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                JSONObject jsonObject = ((TvActivity)fragment.getActivity()).getRequestHandler().handleRequest(jo);
                Account account = new Account();
                // A null reply skips parsing and falls through to the anonymous fallback at the
                // end.
                if (jsonObject != null)
                {
                    try
                    {
                        JSONArray result = jsonObject.getJSONArray("data");
                        // A missing "data" array, an empty one, or a missing "account_data" object
                        // throws JSONException, and control falls to the anonymous fallback.
                        JSONObject jsonAccount = result.getJSONObject(0);
                        JSONObject jsonAccountData = jsonAccount.getJSONObject("account_data");
                        // The opt getters never throw for a missing field: absent numbers become
                        // 0, strings become "", and booleans become false.
                        account.guestId = jsonAccountData.optInt("guest_id");
                        account.name = jsonAccountData.optString("name");
                        account.identifier = jsonAccountData.optString("identifier");
                        account.phone = jsonAccountData.optString("phone");
                        account.email = jsonAccountData.optString("email");
                        account.country = jsonAccountData.optString("country");
                        account.city = jsonAccountData.optString("city");
                        account.address = jsonAccountData.optString("address");
                        account.birthDate = jsonAccountData.optString("birth_date");
                        account.anonymous = jsonAccountData.optBoolean("anonymous");
                        account.language = jsonAccountData.optString("language");
                        account.localityId = jsonAccountData.optInt("locality_id");
                        // A missing or non-array "packages" value gives null here, which leaves
                        // the account with an empty package list rather than failing.
                        JSONArray ja = jsonObject.getJSONArray("data").getJSONObject(0).optJSONArray("packages");
                        ArrayList<Package> packages = new ArrayList<>();
                        if(ja != null)
                        {
                            for(int i = 0; i < ja.length(); i++)
                            {
                                JSONObject jop = ja.getJSONObject(i);
                                Package pack = new Package();
                                pack.id = jop.optInt("channels_package_id");
                                pack.name = jop.optString("channels_package");
                                pack.validFrom = jop.optString("valid_from");
                                pack.validFromTime = jop.optString("valid_time_from");
                                pack.validTo = jop.optString("valid_to");
                                pack.validToTime = jop.optString("valid_time_to");
                                packages.add(pack);
                            }
                        }
                        account.packages = packages;
                        return account;
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Used for both a null reply and a parse failure. A new Account is created here,
                // so fields already filled in before an exception are discarded and only anonymous
                // is set.
                Account acc = new Account();
                acc.anonymous = true;
                return acc;
            }

            @Override
            protected void onPostExecute(Account acc)
            {
                fragment.setAccountAndShow(acc);
            }
        }.execute();
    }
}
