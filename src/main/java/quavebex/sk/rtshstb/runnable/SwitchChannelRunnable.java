package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.NotifyServerFragment;

/**
 * Runnable for NotifyServerFragment. Handles switching of the channels from NTS server.
 */
public class SwitchChannelRunnable implements Runnable {

    /**
     * Switches the TvActivity to the channel the fragment last received.
     */
    private NotifyServerFragment fragment;

    /**
     * @param fragment NotifyServerFragment, which gives access to the TvActivity and the channel to switch to
     */
    public SwitchChannelRunnable(NotifyServerFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // fragment.channel is read when this runs, not when it is posted.
        fragment.tvActivity.changeChannel(fragment.channel);
    }
}
