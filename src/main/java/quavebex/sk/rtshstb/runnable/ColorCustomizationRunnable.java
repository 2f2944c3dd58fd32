/*
 * Reads the color JSON from TvActivity's settings data and passes each section to the matching
 * Colors setter, refreshing some views along the way. The sections are mainMenu, liveTv, mosaic,
 * voucherActivator, archive, settings and epg, each given as an empty JSONObject when absent.
 * Nothing is changed when the color JSON is null.
 */
package quavebex.sk.rtshstb.runnable;

import android.content.Context;

import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.data.Colors;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorCustomizationRunnable implements Runnable {

    private Context context;

    public ColorCustomizationRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (((TvActivity) context).settingsData.getColorJson() != null) {
                if (((TvActivity) context).settingsData.getColorJson().has("mainMenu")) {
                    // getJSONObject throws JSONException if the key exists but does not hold an
                    // object, which jumps to the catch and skips every later section.
                    Colors.setMainMenuColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("mainMenu"));
                } else {
                    // An absent section is still passed to its setter, as an empty object, rather
                    // than skipped.
                    Colors.setMainMenuColors(new JSONObject());
                }

                ((TvActivity) context).setMenuColors();

                // The sub menu and channel change info are recolored right after the liveTv
                // section is set; the mosaic, voucher, archive, settings and epg sections are only
                // stored here, with no view refresh.
                if (((TvActivity) context).settingsData.getColorJson().has("liveTv")) {
                    Colors.setLiveTvColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("liveTv"));
                } else {
                    Colors.setLiveTvColors(new JSONObject());
                }

                ((TvActivity) context).subMenu.setColors();
                ((TvActivity) context).setChannelChangeInfoColors();

                if (((TvActivity) context).settingsData.getColorJson().has("mosaic")) {
                    Colors.setMosaicColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("mosaic"));
                } else {
                    Colors.setMosaicColors(new JSONObject());
                }

                if (((TvActivity) context).settingsData.getColorJson().has("voucherActivator")) {
                    Colors.setVoucherColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("voucherActivator"));
                } else {
                    Colors.setVoucherColors(new JSONObject());
                }

                if (((TvActivity) context).settingsData.getColorJson().has("archive")) {
                    Colors.setArchiveColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("archive"));
                } else {
                    Colors.setArchiveColors(new JSONObject());
                }

                if (((TvActivity) context).settingsData.getColorJson().has("settings")) {
                    Colors.setSettingsColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("settings"));
                } else {
                    Colors.setSettingsColors(new JSONObject());
                }

                if (((TvActivity) context).settingsData.getColorJson().has("epg")) {
                    Colors.setEpgColors(((TvActivity) context).settingsData.getColorJson().getJSONObject("epg"));
                } else {
                    Colors.setEpgColors(new JSONObject());
                }
            }
        } catch (JSONException e) {
            // The exception is only printed; sections stored before the failure stay in place.
            e.printStackTrace();
        }
    }
}
