/*
 * Loads the snapshot image of the fragment's snapshotChannel into its image view with ImageLoader,
 * then reposts itself to repeat at that channel's refresh interval.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SnapshotRunnable implements Runnable {

    private ChannelInterfaceFragment fragment;

    public SnapshotRunnable(ChannelInterfaceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {

        ImageLoader.getInstance().displayImage(fragment.tvActivity.channelList.channelList.get(fragment.snapshotChannel).getSnapshotUrl(), fragment.snapshotImageView, fragment.optionsSnapshot, fragment.animateFirstListener);
        int snapshotRefresh;
        // A refresh of 0 falls back to 20 s; any other value is in seconds, so 5 gives a repost
        // after 5000 ms.
        if (fragment.tvActivity.channelList.channelList.get(fragment.snapshotChannel).getSnapshotRefresh() != 0) {
            snapshotRefresh = fragment.tvActivity.channelList.channelList.get(fragment.snapshotChannel).getSnapshotRefresh() * 1000; //milliseconds
        } else {
            snapshotRefresh = 20000; //milliseconds
        }

        fragment.handler.postDelayed(this, snapshotRefresh);
    }
}
