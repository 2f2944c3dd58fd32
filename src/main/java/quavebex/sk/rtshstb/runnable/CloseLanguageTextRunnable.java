/*
 * Hides the ArchivePlayerActivity's selected audio track text view with INVISIBLE, which keeps its
 * layout space, so surrounding views do not shift.
 */
package quavebex.sk.rtshstb.runnable;

import android.content.Context;
import android.view.View;

import quavebex.sk.rtshstb.ArchivePlayerActivity;

public class CloseLanguageTextRunnable implements Runnable {
    private Context context;

    public CloseLanguageTextRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ((ArchivePlayerActivity)context).selectedAudioTrackTextView.setVisibility(View.INVISIBLE);
    }
}
