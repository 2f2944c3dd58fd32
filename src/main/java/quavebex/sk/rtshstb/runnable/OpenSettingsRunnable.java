/*
 * Calls openSettings on the stored TvActivity when run, so opening can be posted or delayed
 * through a handler.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.TvActivity;

public class OpenSettingsRunnable implements Runnable {

    private TvActivity tvActivity;

    public OpenSettingsRunnable(TvActivity tvActivity){
        this.tvActivity = tvActivity;
    }

    @Override
    public void run() {
        tvActivity.openSettings();
    }
}
