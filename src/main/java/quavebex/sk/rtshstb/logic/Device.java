/*
 * Builds a JSON object that describes the running device: manufacturer, model, OS release, app
 * version, Android ID and current IP address, plus fixed "stb", "Android" and service values.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    private String vendor;
    private String model;
    private String versionOs;
    private String version_app;
    private String id;
    private String type;

    /**
     * Returns null rather than a partly filled object if the app's own package info cannot be read
     * or a put fails, so callers must check for null.
     */
    public static JSONObject getDevice(Context context) {
        JSONObject deviceJSON = new JSONObject();
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            deviceJSON.put("vendor",Build.MANUFACTURER);
            deviceJSON.put("model",Build.MODEL);
            deviceJSON.put("os_version",Build.VERSION.RELEASE);
            deviceJSON.put("app_version", pInfo.versionName);
            // ANDROID_ID is the per-device identifier from Settings.Secure, and it is sent as
            // "id".
            deviceJSON.put("id", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            deviceJSON.put("ip", Utils.getIPAddress(true));
            deviceJSON.put("type", "stb");
            deviceJSON.put("os", "Android");
            deviceJSON.put("service", Constants.SERVICE);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return deviceJSON;
    }
}
