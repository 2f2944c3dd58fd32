/*
 * Shows the current time, weekday and date in the fragment's channel list header and reposts
 * itself every second. Which three text views it writes depends on isEPG, checked on each tick, so
 * a mode switch takes effect at the next second.
 */
package quavebex.sk.rtshstb.runnable;

import android.widget.TextView;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;
import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.logic.Constants;

import java.util.Calendar;

public class UpdateTimeRunnable implements Runnable {

    private ChannelInterfaceFragment fragment;

    private TextView currentTimeChannelListTextView;
    private TextView currentDayChannelListTextView;
    private TextView currentDateChannelListTextView;


    public UpdateTimeRunnable(ChannelInterfaceFragment fragment){
        this.fragment = fragment;
        // The non-EPG views are looked up once from fragment.view, so that view must exist before
        // construction; the EPG views are read from the fragment on every run.
        this.currentTimeChannelListTextView = (TextView) fragment.view.findViewById(R.id.current_time_channel_list_textView);
        this.currentDayChannelListTextView = (TextView) fragment.view.findViewById(R.id.current_day_channel_list_textView);
        this.currentDateChannelListTextView = (TextView) fragment.view.findViewById(R.id.current_date_channel_list_textView);
    }

    @Override
    public void run() {
        // One Calendar reading feeds all three texts, so the time, day and date always agree
        // within a tick.
        Calendar c = Calendar.getInstance();
        if (!fragment.isEPG) {
            currentTimeChannelListTextView.setText(Constants.outputFormat.format(c.getTime()));
            currentDayChannelListTextView.setText(Constants.dayFormat.format(c.getTime()));
            currentDateChannelListTextView.setText(Constants.dateFormat.format(c.getTime()));
        } else {
            fragment.currentTimeChannelListEpgTextView.setText(Constants.outputFormat.format(c.getTime()));
            fragment.currentDayChannelListEpgTextView.setText(Constants.dayFormat.format(c.getTime()));
            fragment.currentDateChannelListEpgTextView.setText(Constants.dateFormat.format(c.getTime()));
        }
        fragment.handler.postDelayed(this, 1000);
    }

}
