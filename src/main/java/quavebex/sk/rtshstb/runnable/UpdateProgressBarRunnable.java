/*
 * Advances a progress bar each second with the seconds elapsed since TvActivity's startTime, using
 * the EPG bar when isEPG is set and the normal bar otherwise.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;

import java.util.Calendar;

public class UpdateProgressBarRunnable implements Runnable {

    private ChannelInterfaceFragment fragment;

    public UpdateProgressBarRunnable(ChannelInterfaceFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // Integer division drops the remainder, so 90500 ms after start gives 90.
        long timePlayed = (currentTime - fragment.tvActivity.startTime) / 1000; //For progressBar in seconds.

        if (fragment.isEPG) {
            fragment.epgProgressBar.setProgress((int) timePlayed); // EPG progress.
        } else {
            fragment.progressBar.setProgress((int) timePlayed); //Normal progress.
        }
        fragment.handler.postDelayed(this, 1000);
    }
}
