/*
 * Makes the fragment's mosaic adapter redraw its items, then reposts itself on the fragment
 * handler to repeat every 10 seconds.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;

public class UpdateMosaicRunnable implements Runnable {

    private ChannelInterfaceFragment fragment;

    public UpdateMosaicRunnable(ChannelInterfaceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mosaicAdapter.notifyDataSetChanged();
        fragment.handler.postDelayed(this, 10 * 1000);
    }
}
