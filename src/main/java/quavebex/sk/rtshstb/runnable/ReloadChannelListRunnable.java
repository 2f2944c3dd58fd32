/*
 * Each run calls refreshChannelList with false on the stored TvActivity, so the reload can be
 * posted through a handler.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.TvActivity;

public class ReloadChannelListRunnable implements Runnable {

    private TvActivity tvActivity;

    public ReloadChannelListRunnable(TvActivity tvActivity){
        this.tvActivity = tvActivity;
    }

    @Override
    public void run() {
        tvActivity.refreshChannelList(false);
    }
}
