/*
 * When run, casts the stored context to TvActivity and asks it to show channel info, printing the
 * stack trace if that throws ParseException.
 */
package quavebex.sk.rtshstb.runnable;

import android.content.Context;

import quavebex.sk.rtshstb.TvActivity;

import java.text.ParseException;

public class ChangeChannelCardRunnable implements Runnable {

    private Context context;

    public ChangeChannelCardRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ((TvActivity) context).showChannelInfo();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
