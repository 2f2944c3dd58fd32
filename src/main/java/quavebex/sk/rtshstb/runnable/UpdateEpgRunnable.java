/*
 * Refreshes the fragment's EPG display for the current entry once per call: title, start and stop
 * times, progress bar and the list adapter's selection. It does not repost itself.
 */
package quavebex.sk.rtshstb.runnable;

import android.view.View;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;
import quavebex.sk.rtshstb.logic.Constants;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class UpdateEpgRunnable implements Runnable {

    private ChannelInterfaceFragment fragment;

    public UpdateEpgRunnable(ChannelInterfaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.channelEpgTextView.setText(fragment.channelEpg.getTitle());

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // Progress uses whole seconds from TvActivity's startTime and endTime, so a 30-minute show
        // 10 minutes in gives max 1800 and progress 600.
        long totalTime = (fragment.tvActivity.endTime - fragment.tvActivity.startTime) / 1000; //seconds.
        long timePlayed = (currentTime - fragment.tvActivity.startTime) / 1000; //seconds.

        Date start = null, end = null;
        try {
            // If parsing fails, the time texts keep what they showed.
            start = Constants.inputFormat.parse(fragment.channelEpg.getStartTime());
            end = Constants.inputFormat.parse(fragment.channelEpg.getEndTime());
            // Neither time text changes unless both dates parse, because the end time is parsed
            // before either setText runs.
            fragment.startTimeEpgTextView.setText(Constants.outputFormat.format(start));
            fragment.stopTimeEpgTextView.setText(Constants.outputFormat.format(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        fragment.epgProgressBar.setVisibility(View.VISIBLE);
        fragment.epgProgressBar.setMax((int) totalTime);
        fragment.epgProgressBar.setProgress((int) timePlayed);

        if (fragment.epgDataAdapter != null) {
            // The adapter marks the entry at epgPosition as selected, and also as hovered only
            // while the list has focus, then the list redraws.
            fragment.epgDataAdapter.setSelectedRelation(fragment.epgPosition);
            if (fragment.epgDataListView.hasFocus()) {
                fragment.epgDataAdapter.setHoverRelation(fragment.epgPosition);

            }
            fragment.epgDataAdapter.notifyDataSetChanged();
        }
    }

}
