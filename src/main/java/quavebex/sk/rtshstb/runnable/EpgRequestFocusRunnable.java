/*
 * Asks the fragment's EPG list view for focus and, while the request is refused, reposts itself on
 * the fragment handler every 100 ms.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;

public class EpgRequestFocusRunnable implements Runnable {

    private ChannelInterfaceFragment fragment;

    public EpgRequestFocusRunnable(ChannelInterfaceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.epgDataListView.requestFocus()) {
            fragment.handler.postDelayed(this, 100);
        }
    }
}
