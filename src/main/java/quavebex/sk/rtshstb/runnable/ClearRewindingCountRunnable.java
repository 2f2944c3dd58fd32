/*
 * Resets the ArchivePlayerActivity's rewindingCount to zero when run; the stored context must be
 * that activity, or the cast throws.
 */
package quavebex.sk.rtshstb.runnable;

import android.content.Context;

import quavebex.sk.rtshstb.ArchivePlayerActivity;

public class ClearRewindingCountRunnable implements Runnable {

    private Context context;

    public ClearRewindingCountRunnable(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        ((ArchivePlayerActivity) context).rewindingCount = 0;
    }
}
