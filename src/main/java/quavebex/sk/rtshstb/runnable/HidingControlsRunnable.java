/*
 * When run, casts the stored context to ArchivePlayerActivity and calls hideControls; any other
 * context type makes the cast fail.
 */
package quavebex.sk.rtshstb.runnable;

import android.content.Context;

import quavebex.sk.rtshstb.ArchivePlayerActivity;

public class HidingControlsRunnable implements Runnable {

    private Context context;

    public HidingControlsRunnable(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        ((ArchivePlayerActivity) context).hideControls();
    }
}
