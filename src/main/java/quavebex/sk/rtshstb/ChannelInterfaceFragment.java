/*
 * Drives the channel browser that overlays playback. Three panels share one inflated view: a live
 * channel list with snapshot and programme info, a per-channel programme guide with a date column
 * and a detail pane, and a snapshot mosaic. One key listener receives the D-pad keys, moves focus
 * between panels, runs the paired slide animations and flips the isEPG flag that other methods
 * check. Programme data is read from the activity's channel list, and a day that is missing is
 * requested through ChannelNetworking.getEpg. A single Handler runs the repeating UI runnables,
 * while two TimerTasks fire when the current programme ends. onCreateView binds the views and
 * calls createRunnables before anything is posted to the handler.
 */
package quavebex.sk.rtshstb;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.logic.Channel;
import quavebex.sk.rtshstb.logic.ChannelEpg;
import quavebex.sk.rtshstb.logic.ChannelEpgAdapter;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Epg;
import quavebex.sk.rtshstb.logic.EpgChannelArrayAdapter;
import quavebex.sk.rtshstb.logic.EpgDataArrayAdapter;
import quavebex.sk.rtshstb.logic.EpgDateArrayAdapter;
import quavebex.sk.rtshstb.logic.EpgMosaicBaseAdapter;
import quavebex.sk.rtshstb.logic.MosaicArrayAdapter;
import quavebex.sk.rtshstb.networking.ChannelNetworking;
import quavebex.sk.rtshstb.runnable.EpgRequestFocusRunnable;
import quavebex.sk.rtshstb.runnable.SnapshotRunnable;
import quavebex.sk.rtshstb.runnable.UpdateEpgRunnable;
import quavebex.sk.rtshstb.runnable.UpdateMosaicRunnable;
import quavebex.sk.rtshstb.runnable.UpdateProgressBarRunnable;
import quavebex.sk.rtshstb.runnable.UpdateTimeRunnable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ChannelInterfaceFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView. It owns the channel list, the shared channel adapter,
     * the lock and adult flags and the playback calls that every panel reads or triggers.
     */
    public TvActivity tvActivity;
    /**
     * Root of the inflated layout. Every findViewById call in this class, including the late
     * lookups in the colour methods, searches under it.
     */
    public View view;

    /**
     * Shared by every image load here, so a given image URL fades in only the first time it is
     * displayed.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * selectedChannel is the row chosen in the guide's channel column. datePosition indexes the
     * 29-entry date list from setDates, where 21 is today, so by default the guide opens on today.
     * channelEpgOffset is how many rows below the first visible row the guide channel sat when
     * focus left that column.
     */
    private int selectedChannel, datePosition = Constants.EPG_BACK, channelEpgOffset;
    /**
     * epgPosition is the index of the running programme in today's list, set by setNextEpgData.
     * snapshotChannel is the row highlighted in the live channel list, used by the wrap-around
     * keys, epgChange and the refresh timer.
     */
    public int epgPosition, snapshotChannel;
    private Animation fadeInAnim, fadeOutAnim;

    /**
     * True while the guide panel is shown. The key listener sets and clears it, and epgChange
     * reads it to decide which panel to refresh.
     */
    public boolean isEPG = false;
    /**
     * isScroll marks a day change made by scrolling past either end of the programme list rather
     * than by clicking a date, and scrollUp records the direction of that scroll. updating makes
     * setEpgData(Epg) skip one focus move while a network refresh is pending.
     */
    private boolean isMosaic = false, isScroll = false, scrollUp = true, updating = false;

    /**
     * Built in onCreate, so it exists before the first view or image load needs it.
     */
    public DisplayImageOptions optionsSnapshot;
    private DisplayImageOptions optionsLogo;

    /**
     * Created with the looper of the thread that constructs the fragment. Every runnable below is
     * posted here, and close and onDestroy clear all of them with
     * removeCallbacksAndMessages(null).
     */
    public Handler handler = new Handler();

    /**
     * Created together in createRunnables and handed this fragment. Each one is removed by
     * instance identity, which is why most posts below are preceded by removeCallbacks on the same
     * field.
     */
    public SnapshotRunnable snapshot;
    public EpgRequestFocusRunnable epgRequestFocus;
    public UpdateMosaicRunnable updateMosaic;
    public UpdateEpgRunnable updateEpg;
    public UpdateTimeRunnable updateTime;
    public UpdateProgressBarRunnable updateProgressBar;

    /**
     * Holds at most one pending task of each kind, because scheduling a new one cancels the
     * previous one first.
     */
    private UpdateEpgChannelTimerTask updateEpgChannelTimerTask = null;
    private UpdateEpgDataTimerTask updateEpgDataTimerTask = null;

    public ProgressBar progressBar, epgProgressBar;
    private ImageView testBadgeImageView;
    public ImageView snapshotImageView;
    private ImageView arrowUpEpgDataImageView, arrowDownEpgDataImageView;
    private ImageView arrowUpEpgDateImageView, arrowDownEpgDateImageView;
    private ImageView channelLogoMosaicImageView;

    private TextView noEpgDataTextView;
    private TextView relationTitleTextView, relationDescTextView, relationGenresTextView;
    private TextView leftPanelTextView, relationTimeTextView;
    public TextView currentDateChannelListEpgTextView, currentDayChannelListEpgTextView, currentTimeChannelListEpgTextView;
    private TextView rightPanelTextView, rightPanelMosaicTextView;
    private TextView channelNameTextView, channelNumberTextView;
    private TextView channelDescTextView, channelNameListTextView, channelNameMosaicTextView, relationTimeMosaicTextView, relationNameMosaicTextView, relationDescMosaicTextView;
    private TextView startTimeTextView, stopTimeTextView, epgDetailArchivePlayTextView, mosaicCountTextView;
    public TextView startTimeEpgTextView, stopTimeEpgTextView, channelEpgTextView;

    private RelativeLayout channelListParentRelativeLayout, epgListParentRelativeLayout, mosaicParentRelativeLayout,
            parentRelativeLayout, channelEpgRelativeLayout, channelImageRelativeLayout, channelNameRelativeLayout, epgRelationDetailRelativeLayout,
            epgDetailArchivePlayRelativeLayout, epgDetailChangeChannelRelativeLayout, epgDetailCancelRelativeLayout, rightPanelRelativeLayout;

    private RelativeLayout channelEpgDetailLayout, epgDateLayout;

    private ImageView epgRelationImageView, epgDetailArchivePlayImageView;

    private ListView channelListView, epgListView, channelEpgListView, epgDateListView,
            epgMosaicListView;

    public ListView epgDataListView;

    private GridView mosaicGridView;

    private ChannelEpgAdapter epgAdapter;
    public EpgDataArrayAdapter epgDataAdapter;

    private EpgDateArrayAdapter epgDateAdapter;
    private EpgChannelArrayAdapter epgChannelAdapter;
    public MosaicArrayAdapter mosaicAdapter;

    /**
     * Only the channels that have snapshots, rebuilt by setChannelsToMosaic. Mosaic adapter
     * positions index into this list, not into the full channel list.
     */
    private ArrayList<Channel> mosaicChannelList;

    private View channelListInclude;
    private View epgInclude;
    private View mosaicInclude;

    /**
     * Current mosaic choice. When isMosaic is set, the channel-refresh timer task passes it to
     * tvActivity.updateChannelEpg.
     */
    private int mosaicSelectedChannel;
    /**
     * Set and cleared by the key listener when focus enters or leaves the date column, so the date
     * hover follows only user navigation there.
     */
    private boolean isDateFocus = false;

    /**
     * Pattern of the labels in the date column. The labels carry no year, so the date handlers
     * build day keys from datePosition, the key under which a requested day is stored.
     */
    private SimpleDateFormat epgDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
    /**
     * Full date and time shown for a programme in the detail pane.
     */
    private SimpleDateFormat epgRelationFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

    /**
     * Running programme on the guide's channel, set by setNextEpgData together with epgPosition.
     */
    public ChannelEpg channelEpg;
    /**
     * Programme shown in the detail pane. The archive-play button reads it when clicked.
     */
    private ChannelEpg channelEpgDetail;


    /*
    * Channel list
    * */

    private AdapterView.OnItemSelectedListener channelListItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Refreshes the info beside the highlighted channel: programme title and description,
        // either the snapshot or the adult placeholder, the programme list, and the progress of
        // the first programme. The position is stored in snapshotChannel, which the wrap-around
        // keys, epgChange and the refresh timer read.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Channel ch = (Channel) parent.getAdapter().getItem(position);
            snapshotChannel = position;
            // With no programmes, the name, programme and right panels are hidden and only the
            // channel's own description is shown, or an empty string when it has none.
            if (ch.getEpgs().size() > 0) {
                channelNameListTextView.setText(ch.getEpgs().get(0).getTitle());
                // Description fallback: a real null shows the channel description, the literal
                // text "null" shows the programme title instead, and any other text is shown as it
                // is.
                if (ch.getEpgs().get(0).getDescription() == null) {
                    channelDescTextView.setText(ch.getDescription());
                } else if ("null".equals(ch.getEpgs().get(0).getDescription())) {
                    channelDescTextView.setText(ch.getEpgs().get(0).getTitle());
                } else {
                    channelDescTextView.setText(ch.getEpgs().get(0).getDescription());
                }
                channelEpgRelativeLayout.setVisibility(View.VISIBLE);
                channelNameRelativeLayout.setVisibility(View.VISIBLE);
                rightPanelRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                channelEpgRelativeLayout.setVisibility(View.INVISIBLE);
                channelNameRelativeLayout.setVisibility(View.INVISIBLE);
                rightPanelRelativeLayout.setVisibility(View.INVISIBLE);
                if (ch.isDescription()) {
                    channelDescTextView.setText(ch.getDescription());
                } else {
                    channelDescTextView.setText("");
                }
            }

            // The adult placeholder replaces the snapshot only when all of these hold: the lock is
            // on, the interface is in TV mode, the channel is adult and adult playback has not
            // been unlocked. Any queued snapshot run is dropped first.
            if (tvActivity.isLockActive && tvActivity.isTv && ch.isAdult() && !tvActivity.playAdult) {
                handler.removeCallbacks(snapshot);
                snapshotImageView.setImageResource(R.drawable.adult_snapshot);
                channelImageRelativeLayout.setVisibility(View.VISIBLE);
            } else if (ch.isSnapshot() && tvActivity.isTv) {
                // Removing before posting keeps a single snapshot runnable queued, however quickly
                // the selection moves.
                handler.removeCallbacks(snapshot);
                handler.post(snapshot);
                channelImageRelativeLayout.setVisibility(View.VISIBLE);
                // addRule replaces the earlier BELOW anchor. Here the programme block is placed
                // under the image and stretched to the bottom; the branch below places it under
                // the name bar with a fixed height.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelEpgRelativeLayout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.channel_image_layout);
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                channelEpgRelativeLayout.setLayoutParams(params);
            } else {
                channelImageRelativeLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelEpgRelativeLayout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.channel_name_layout);
                params.height = getResources().getDimensionPixelOffset(R.dimen.height_epg_layout);
                channelEpgRelativeLayout.setLayoutParams(params);
            }

            // The programme list for the row is swapped in on every selection, reusing the one
            // adapter created in onCreateView.
            epgAdapter.setEpgs(ch.getEpgs());
            epgListView.setAdapter(epgAdapter);

            // The bar shows the elapsed seconds of the first programme against its length. For
            // example, 20:00 to 21:30 with the clock at 20:45 gives a max of 5400 and a progress
            // of 2700, a half-full bar.
            if (ch.isEpg()) {
                if (ch.getEpgs().get(0).getEndTime() != null) {
                    Date startTime = null, endTime = null;
                    Calendar c = Calendar.getInstance();
                    long time = c.getTimeInMillis();
                    try {
                        startTime = Constants.inputFormat.parse(ch.getEpgs().get(0).getStartTime());
                        if (ch.getEpgs().get(0).getEndTime() != null) {
                            endTime = Constants.inputFormat.parse(ch.getEpgs().get(0).getEndTime());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    c.setTime(startTime);
                    // The programme's start and end in milliseconds are written to the activity's
                    // startTime and endTime fields before the bar is set.
                    tvActivity.startTime = c.getTimeInMillis();

                    c.setTime(endTime);
                    tvActivity.endTime = c.getTimeInMillis();

                    long duration = (tvActivity.endTime - tvActivity.startTime) / 1000;
                    long startInterval = (time - tvActivity.startTime) / 1000;

                    startTimeTextView.setText(Constants.outputFormat.format(startTime));
                    stopTimeTextView.setText(Constants.outputFormat.format(endTime));
                    progressBar.setVisibility(View.VISIBLE);
                    // The seconds are cast to int because ProgressBar takes int values.
                    progressBar.setMax((int) duration);
                    progressBar.setProgress((int) startInterval);
                    // Removing and then re-posting leaves exactly one progress update, due one
                    // second from now, whatever was queued before.
                    handler.removeCallbacks(updateProgressBar);
                    handler.postDelayed(updateProgressBar, 1000);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    startTimeTextView.setText("");
                    stopTimeTextView.setText("");
                }
                // The now-playing label is looked up on every selection rather than kept in a
                // field.
                TextView epgNowTextView = (TextView) view.findViewById(R.id.channel_epg_now_textView);
                epgNowTextView.setText(ch.getEpgs().get(0).getTitle());
            }

            // Marks the hovered row in the shared channel adapter and asks the adapter to redraw.
            tvActivity.channelListAdapter.hoverChannel = position;
            tvActivity.channelListAdapter.notifyDataSetChanged();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener channelListOnItemClickListener = new AdapterView.OnItemClickListener() {
        // While the lock is active, playing an adult channel goes through parental control unless
        // adult playback is already unlocked. Choosing any other channel resets playAdult, so the
        // next adult channel asks again.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (tvActivity.isLockActive && tvActivity.channelList.channelList.get(position).isAdult()) {
                if (tvActivity.playAdult) {
                    tvActivity.changeChannel(position);
                } else {
                    tvActivity.parentalControl.parentalControl(position);
                }
            } else {
                tvActivity.playAdult = false;
                tvActivity.changeChannel(position);
            }

        }
    };

    /*
    * EPG
    * */

    private AdapterView.OnItemClickListener epgDateItemClickListener = new AdapterView.OnItemClickListener() {
        // Shows the guide for the clicked date. The label is turned back into the day key that
        // getCompleteEpg().getEpg expects: the today label becomes today's midnight in
        // Constants.inputFormat, and any other date the midnight datePosition - 21 days from today.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A click is not a scroll, so setEpgData(Epg) chooses the selected row by date rather
            // than by scroll direction.
            isScroll = false;
            datePosition = position;
            epgDateAdapter.setSelectedDate(datePosition);
            String day = (String) parent.getAdapter().getItem(position);

            if (getString(R.string.text_channel_epg_date_today).equals(day)) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                day = Constants.inputFormat.format(c.getTime());
            } else {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, datePosition - Constants.EPG_BACK);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                day = Constants.inputFormat.format(c.getTime());
            }

            // Uses selectedChannel, the row chosen in the guide's channel column, as an index into
            // the full channel list.
            Epg epg = tvActivity.channelList.channelList.get(selectedChannel).getCompleteEpg().getEpg(day);

            // The day is not cached, so it is requested for the offset datePosition - 21 from
            // today. For example, position 18 asks from midnight three days ago to the midnight
            // that follows it.
            if (epg == null) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, datePosition - Constants.EPG_BACK);

                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                String fromDay = Constants.inputFormat.format(c.getTime());

                c.add(Calendar.DAY_OF_MONTH, +1);
                String toDay = Constants.inputFormat.format(c.getTime());

                ChannelNetworking.getEpg(tvActivity, tvActivity.channelList.channelList.get(selectedChannel).getContentId(), fromDay, toDay, selectedChannel, true);

            } else {
                setEpgData(epg);
            }


            // Redraws the date column so the new selected date is highlighted.
            epgDateAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener epgDataItemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the detail pane for the clicked programme. It fills the title, description,
        // genres, start time and image, greys out the archive button when the programme is not
        // archived, hides the list panels and moves focus to the cancel button.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            channelEpgDetail = epgDataAdapter.getItem(position);

            if (channelEpgDetail != null) {
                relationTitleTextView.setText(channelEpgDetail.getTitle());

                // Here both a real null and the literal "null" leave the description empty.
                if (channelEpgDetail.getDescription() == null || "null".equals(channelEpgDetail.getDescription())) {
                    relationDescTextView.setText("");
                } else {
                    relationDescTextView.setText(channelEpgDetail.getDescription());
                }

                relationGenresTextView.setText(channelEpgDetail.getGenresString());

                // If the start time cannot be parsed, the exception is printed and the time label
                // keeps its previous text.
                Date date = null;
                try {
                    date = Constants.inputFormat.parse(channelEpgDetail.getStartTime());
                    relationTimeTextView.setText(epgRelationFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ImageLoader.getInstance().displayImage(channelEpgDetail.getImageUrl(), epgRelationImageView, optionsLogo, animateFirstListener);

                // The grey styling mirrors the click handler, which plays the archive only when
                // isArchived is true.
                if (!channelEpgDetail.isArchived()) {
                    epgDetailArchivePlayImageView.setImageResource(R.drawable.ic_play_archive_by_channel_gray);
                    epgDetailArchivePlayTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_gray));
                } else {
                    epgDetailArchivePlayTextView.setTextColor(Colors.epgTextDark);
                    epgDetailArchivePlayImageView.setImageResource(R.drawable.ic_play_archive_by_channel_white);
                }

                // The cancel click reverses these three visibility changes and gives focus back to
                // the programme list.
                channelEpgDetailLayout.setVisibility(View.INVISIBLE);
                epgDateLayout.setVisibility(View.INVISIBLE);
                epgRelationDetailRelativeLayout.setVisibility(View.VISIBLE);

                epgDataListView.clearFocus();
                epgDetailCancelRelativeLayout.requestFocus();

            }

        }
    };

    private AdapterView.OnItemSelectedListener epgDataItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The hover follows the selection only while the list itself has focus, so selections
            // set from code while focus is elsewhere leave the hover alone.
            if (epgDataListView.hasFocus()) {
                epgDataAdapter.setHoverRelation(position);
                epgDataAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener epgDateItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Checks isDateFocus rather than hasFocus, so the hover tracks the date list only
            // after the key listener has moved focus into it.
            if (isDateFocus) {
                epgDateAdapter.setHoverDate(position);
                epgDateAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener epgItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Loads today's guide for the channel selected in the guide's channel column. The day key
        // is today's midnight in Constants.inputFormat. A cached day is shown at once together
        // with its running programme; otherwise the no-data text is shown and today to tomorrow is
        // requested.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Stored first because setEpgData and setNextEpgData index the channel list with
            // selectedChannel. The channel's guide opens on today, so an answer arriving for it
            // selects the running programme even after another day was shown.
            selectedChannel = position;
            datePosition = Constants.EPG_BACK;
            Channel channel = (Channel) parent.getAdapter().getItem(position);

            channelNameTextView.setText(channel.getName());
            // The number shown is 1-based: position 0 is shown as 1.
            channelNumberTextView.setText(String.valueOf(position + 1));

            if (channel.isTestStream()) {
                testBadgeImageView.setVisibility(View.VISIBLE);
            } else {
                testBadgeImageView.setVisibility(View.INVISIBLE);
            }

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            Date date = c.getTime();
            String day = Constants.inputFormat.format(date);

            // fromDay and toDay bound the request made below when the day is missing:
            // midnight today to midnight tomorrow.
            String fromDay = Constants.inputFormat.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, +1);

            String toDay = Constants.inputFormat.format(c.getTime());

            Epg epg = channel.getCompleteEpg().getEpg(day);

            if (epg != null) {

                noEpgDataTextView.setVisibility(View.INVISIBLE);
                epgVisibility(true);
                channelEpgTextView.setText(channel.getEpgs().get(0).getTitle());
                // setEpgData fills the list, then setNextEpgData stores the running programme's
                // index in epgPosition, which the selection below scrolls to.
                setEpgData(position, day);
                try {
                    setNextEpgData();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                epgDataListView.setSelection(epgPosition);

                // -1 clears the hover, so no programme row looks focused while the channel column
                // keeps focus.
                epgDataAdapter.setHoverRelation(-1);
                epgDataAdapter.notifyDataSetChanged();
            } else {
                noEpgDataTextView.setVisibility(View.VISIBLE);
                epgProgressBar.setVisibility(View.INVISIBLE);
                startTimeEpgTextView.setText("");
                stopTimeEpgTextView.setText("");
                channelEpgTextView.setText("");
                epgVisibility(false);

                // updating is raised so the next setEpgData(Epg) call leaves focus alone and
                // resets the flag. isScroll is cleared so that call selects a row by date.
                ChannelNetworking.getEpg(tvActivity, tvActivity.channelList.channelList.get(position).getContentId(), fromDay, toDay, position, true);
                updating = true;
                isScroll = false;
            }

            // The hover shows only while this column has focus; otherwise -1 removes it.
            if (channelEpgListView.hasFocus()) {
                epgChannelAdapter.setHoverChannel(position);
            } else {
                epgChannelAdapter.setHoverChannel(-1);
            }

            epgChannelAdapter.notifyDataSetChanged();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        // One listener serves the channel list, the guide's channel, programme and date lists, and
        // the mosaic grid, switching on the view id. Only ACTION_DOWN events are acted on.
        // Returning true consumes the key, and false lets the view handle it as usual.
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            int id = view.getId();

            switch (id) {

                case R.id.channel_listView:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right from the channel list opens the guide. It runs the slide
                        // animation, rebuilds the guide's channel column and dates, and pauses the
                        // live-list runnables except the clock. If the programme list cannot take
                        // focus yet, focus is retried after 100 ms.
                        moveToEpgFromChannelList();
                        isEPG = true;
                        setEpgChannelList();
                        setDates();
                        removeRunnables(false);
                        if (!epgDataListView.requestFocus()) {
                            handler.postDelayed(epgRequestFocus, 100);
                        }
                        epgChannelAdapter.setHoverChannel(-1);
                        return true;
                    }

                    // Left from the TV channel list opens the mosaic, the mirror of the mosaic's
                    // Right that leaves it: the live-list runnables, the clock too, are paused.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && tvActivity.isTv) {
                        moveToMosaicFromChannelList();
                        isMosaic = true;
                        setChannelsToMosaic();
                        removeRunnables(true);
                        channelListView.clearFocus();
                        mosaicGridView.requestFocus();
                        return true;
                    }

                    // Wrap the selection around at the ends of the list
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // snapshotChannel holds the highlighted row, so Down on the last row jumps
                        // to row 0. These wrap cases fall through to return false, so the list
                        // still receives the key.
                        if (snapshotChannel == tvActivity.channelList.count() - 1) {
                            channelListView.setSelection(0);
                        }
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (snapshotChannel == 0) {
                            channelListView.setSelection(tvActivity.channelList.count() - 1);
                        }
                    }

                    break;
                case R.id.channel_epg_listView:
                    // Left from the guide's channel column slides back to the live list and
                    // re-posts the progress and snapshot runnables paused when the guide opened;
                    // the clock was left running.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        moveToChannelListFromEpg();
                        isEPG = false;
                        postRunnables(false);
                        channelEpgListView.clearFocus();
                        channelListView.requestFocus();
                        return true;
                    }

                    // Right or Center enters the programme list. The channel is marked selected,
                    // its row offset in the visible window is saved, the running programme is
                    // hovered, selected and scrolled to, and the date column is reset to today,
                    // position 21.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {

                        epgChannelAdapter.setHoverChannel(-1);
                        epgChannelAdapter.setSelectedChannel(selectedChannel);
                        epgChannelAdapter.notifyDataSetChanged();

                        // For example, with selected row 12 and row 9 first visible, 3 is stored.
                        channelEpgOffset = channelEpgListView.getSelectedItemPosition() - channelEpgListView.getFirstVisiblePosition();

                        channelEpgListView.clearFocus();
                        epgDataListView.requestFocus();
                        epgDataAdapter.setHoverRelation(epgPosition);
                        epgDataAdapter.setSelectedRelation(epgPosition);
                        epgDataAdapter.notifyDataSetChanged();
                        epgDataListView.setSelection(epgPosition);

                        epgDateAdapter.setHoverDate(-1);
                        epgDateAdapter.setSelectedDate(Constants.EPG_BACK);
                        epgDateAdapter.notifyDataSetChanged();

                        return true;
                    }
                    break;
                case R.id.epg_date_listView:
                    // Left from the date column hands focus back to the programme list at the
                    // running programme and clears isDateFocus.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        epgDateAdapter.setHoverDate(-1);
                        epgDateAdapter.notifyDataSetChanged();

                        isDateFocus = false;

                        epgDateListView.clearFocus();
                        epgDataListView.requestFocus();
                        epgDataAdapter.setHoverRelation(epgPosition);
                        epgDataAdapter.notifyDataSetChanged();
                        epgDataListView.setSelection(epgPosition);

                        return true;
                    }
                    break;
                case R.id.epg_data_listView:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Puts the channel row back where it was: saved rows times the row height
                        // from the top. For example, 3 rows with a 60 px row places it 180 px
                        // down.
                        int selectedChannelOffset = getResources().getDimensionPixelOffset(R.dimen.epg_channel_row_high) * channelEpgOffset;
                        channelEpgListView.setSelectionFromTop(selectedChannel, selectedChannelOffset);

                        epgDataListView.clearFocus();
                        channelEpgListView.requestFocus();
                        epgChannelAdapter.setHoverChannel(selectedChannel);
                        epgChannelAdapter.notifyDataSetChanged();

                        epgDataAdapter.setHoverRelation(-1);
                        epgDataAdapter.notifyDataSetChanged();

                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right moves to the date column with the current date placed five rows
                        // from the top, and sets isDateFocus so the date hover starts following
                        // the selection.
                        int selectedDateOffset = getResources().getDimensionPixelOffset(R.dimen.epg_row_high) * 5;
                        epgDateListView.setSelectionFromTop(datePosition, selectedDateOffset);

                        epgDataListView.clearFocus();
                        epgDateListView.requestFocus();
                        epgDataAdapter.setHoverRelation(-1);
                        epgDataAdapter.notifyDataSetChanged();

                        epgDateAdapter.setHoverDate(datePosition);
                        epgDateAdapter.notifyDataSetChanged();

                        isDateFocus = true;

                        return true;
                    }

                    // Scrolling past the first or last relation moves to the previous or next day
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP && epgDataListView.getSelectedItemPosition() == 0 && epgDateListView.getSelectedItemPosition() > 0) {
                        // Up on the first row steps to the previous date, if one exists. scrollUp
                        // makes setEpgData(Epg) land on the last row of that earlier day. The key
                        // is not consumed.
                        scrollUp = true;
                        datePosition = epgDateAdapter.getSelectedDate() - 1;
                        setEpgData();
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && epgDataListView.getSelectedItemPosition() == epgDataListView.getCount() - 1 && epgDateListView.getSelectedItemPosition() < epgDateListView.getCount() - 1) {
                        // Down on the last row steps to the next date, if one exists. scrollUp is
                        // false, so the earlier day's row is not forced to the end.
                        scrollUp = false;
                        datePosition = epgDateAdapter.getSelectedDate() + 1;
                        setEpgData();
                    }

                    break;
                case R.id.mosaic_gridView:
                    // Right leaves the mosaic only when position % 3 is 2, or from the last item.
                    // For example, position 5 leaves, while position 4 returns false so the grid
                    // moves right itself. Leaving stops the mosaic refresh and re-posts every
                    // live-list runnable, including the clock.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        int position = mosaicGridView.getSelectedItemPosition();
                        if ((position % 3 == 2) || position == mosaicAdapter.getCount() - 1) {
                            moveToChannelListFromMosaic();
                            handler.removeCallbacks(updateMosaic);
                            isMosaic = false;
                            postRunnables(true);
                            mosaicGridView.clearFocus();
                            channelListView.requestFocus();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    break;

            }

            return false;
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Swaps the background between the hover and the dark colour as each of the three
            // detail buttons gains or loses focus.
            switch (v.getId()) {
                case R.id.epg_detail_archive_play_relativeLayout:
                    if (hasFocus) {
                        epgDetailArchivePlayRelativeLayout.setBackgroundColor(Colors.epgBgHover);
                    } else {
                        epgDetailArchivePlayRelativeLayout.setBackgroundColor(Colors.epgBgDark);
                    }
                    break;
                case R.id.epg_detail_change_channel_relativeLayout:
                    if (hasFocus) {
                        epgDetailChangeChannelRelativeLayout.setBackgroundColor(Colors.epgBgHover);
                    } else {
                        epgDetailChangeChannelRelativeLayout.setBackgroundColor(Colors.epgBgDark);
                    }
                    break;
                case R.id.epg_detail_cancel_relativeLayout:
                    if (hasFocus) {
                        epgDetailCancelRelativeLayout.setBackgroundColor(Colors.epgBgHover);
                    } else {
                        epgDetailCancelRelativeLayout.setBackgroundColor(Colors.epgBgDark);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handles the three detail-pane buttons: close the pane, play the archive, or switch
            // to the guide's channel.
            switch (view.getId()) {
                case R.id.epg_detail_cancel_relativeLayout:
                    epgRelationDetailRelativeLayout.setVisibility(View.INVISIBLE);
                    channelEpgDetailLayout.setVisibility(View.VISIBLE);
                    epgDateLayout.setVisibility(View.VISIBLE);

                    epgDetailCancelRelativeLayout.clearFocus();
                    epgDataListView.requestFocus();
                    break;
                case R.id.epg_detail_archive_play_relativeLayout:
                    if (channelEpgDetail.isArchived()) {
                        String contentId = tvActivity.channelList.channelList.get(selectedChannel).getContentId();
                        tvActivity.playArchiveContent(contentId, channelEpgDetail);
                    }
                    break;
                case R.id.epg_detail_change_channel_relativeLayout:
                    // selectedChannel indexes the full channel list, because the guide's channel
                    // column is built from that list.
                    tvActivity.changeChannel(selectedChannel);
                    break;
            }
        }
    };

    /*
    * Mosaic
    * */

    private AdapterView.OnItemSelectedListener mosaicItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Channel ch = mosaicAdapter.getItem(position);

            if (ch != null) {

                mosaicSelectedChannel = tvActivity.channelList.getChannelPosition(ch.getContentId());

                ImageLoader.getInstance().displayImage(ch.getLogoUrl(), channelLogoMosaicImageView, optionsLogo, animateFirstListener);
                channelNameMosaicTextView.setText(ch.getName());

                if (ch.isEpg()) {

                    updateMosaicEpg(ch);

                } else {
                    relationNameMosaicTextView.setText("");
                    relationTimeMosaicTextView.setText("");
                    relationDescMosaicTextView.setText("");
                }

                String count = String.valueOf(position + 1) + "/" + mosaicAdapter.getCount();
                mosaicCountTextView.setText(count);

                // A new adapter is built on every selection rather than reusing one.
                EpgMosaicBaseAdapter adapter = new EpgMosaicBaseAdapter(getActivity(), ch.getEpgs());

                epgMosaicListView.setAdapter(adapter);

                // Marks the hovered tile in the mosaic adapter and asks it to redraw.
                mosaicAdapter.hoverItem = position;
                mosaicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener mosaicItemClickListener = new AdapterView.OnItemClickListener() {
        // Switches by content id rather than by position, because grid positions index the
        // filtered mosaic list.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            tvActivity.changeChannel(mosaicAdapter.getItem(position).getContentId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        optionsSnapshot = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .showImageOnFail(R.color.color_black_background)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        optionsLogo = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);

        // These 300 ms durations override any duration the animation resources declare.
        fadeInAnim.setDuration(300);
        fadeOutAnim.setDuration(300);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_channel_interface, container, false);
        tvActivity = (TvActivity) getActivity();

        leftPanelTextView = (TextView) view.findViewById(R.id.left_panel_textView);

        // Outside TV mode the left panel shows the radio icon and text and hides the arrow.
        if (!tvActivity.isTv) {
            ImageView arrowImage = (ImageView) view.findViewById(R.id.left_arrow_imageView);
            ImageView logoImage = (ImageView) view.findViewById(R.id.tv_logo_imageView);
            logoImage.setImageResource(R.drawable.ic_radio_icon2);
            arrowImage.setVisibility(View.INVISIBLE);
            leftPanelTextView.setText(getString(R.string.text_left_panel_radio));
        }

        TextView textEpg = (TextView) view.findViewById(R.id.left_panel_epg_textView);
        textEpg.setTextColor(Colors.epgTextHL);
        // One scale animation with fillAfter is shared by four panel labels, so each keeps its
        // final state. The first two labels start it; the last two only attach it with
        // setAnimation.
        Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.live_tv_text_scale_anim);
        scale.setFillAfter(true);
        textEpg.startAnimation(scale);

        rightPanelMosaicTextView = (TextView) view.findViewById(R.id.right_panel_mosaic_textView);
        scale.setFillAfter(true);
        rightPanelMosaicTextView.startAnimation(scale);

        leftPanelTextView = (TextView) view.findViewById(R.id.left_panel_textView);
        scale.setFillAfter(true);
        leftPanelTextView.setAnimation(scale);

        rightPanelTextView = (TextView) view.findViewById(R.id.right_panel_textView);
        scale.setFillAfter(true);
        rightPanelTextView.setAnimation(scale);

        // Created with no programmes; each channel selection sets its list.
        epgAdapter = new ChannelEpgAdapter(getActivity(), null);

        channelListView = (ListView) view.findViewById(R.id.channel_listView);
        epgListView = (ListView) view.findViewById(R.id.epg_listView);
        channelEpgListView = (ListView) view.findViewById(R.id.channel_epg_listView);
        epgDataListView = (ListView) view.findViewById(R.id.epg_data_listView);
        epgDateListView = (ListView) view.findViewById(R.id.epg_date_listView);
        epgMosaicListView = (ListView) view.findViewById(R.id.epg_mosaic_listView);
        mosaicGridView = (GridView) view.findViewById(R.id.mosaic_gridView);

        channelDescTextView = (TextView) view.findViewById(R.id.channel_desc_textView);
        channelNameListTextView = (TextView) view.findViewById(R.id.channel_name_list_textView);
        startTimeTextView = (TextView) view.findViewById(R.id.start_time_textView);
        stopTimeTextView = (TextView) view.findViewById(R.id.stop_time_textView);

        channelNameTextView = (TextView) view.findViewById(R.id.channel_name_epg_textView);
        channelNumberTextView = (TextView) view.findViewById(R.id.channel_number_epg_textView);
        channelNameTextView.setTextColor(Colors.epgTextHL);
        channelNumberTextView.setTextColor(Colors.epgTextHL);

        channelEpgTextView = (TextView) view.findViewById(R.id.channel_name_list_epg_textView);
        startTimeEpgTextView = (TextView) view.findViewById(R.id.start_time_epg_textView);
        stopTimeEpgTextView = (TextView) view.findViewById(R.id.stop_time_epg_textView);
        noEpgDataTextView = (TextView) view.findViewById(R.id.no_epg_data_textView);
        channelEpgTextView.setTextColor(Colors.epgTextHL);
        startTimeEpgTextView.setTextColor(Colors.epgTextHL);
        stopTimeEpgTextView.setTextColor(Colors.epgTextHL);
        noEpgDataTextView.setTextColor(Colors.epgTextHL);

        currentTimeChannelListEpgTextView = (TextView) view.findViewById(R.id.current_time_channel_list_epg_textView);
        currentDayChannelListEpgTextView = (TextView) view.findViewById(R.id.current_day_channel_list_epg_textView);
        currentDateChannelListEpgTextView = (TextView) view.findViewById(R.id.current_date_channel_list_epg_textView);
        currentTimeChannelListEpgTextView.setTextColor(Colors.epgTextHL);
        currentDayChannelListEpgTextView.setTextColor(Colors.epgTextHL);
        currentDateChannelListEpgTextView.setTextColor(Colors.epgTextHL);

        channelNameMosaicTextView = (TextView) view.findViewById(R.id.channel_name_mosaic_textView);
        relationNameMosaicTextView = (TextView) view.findViewById(R.id.relation_name_mosaic_textView);
        relationTimeMosaicTextView = (TextView) view.findViewById(R.id.relation_time_mosaic_textView);
        relationDescMosaicTextView = (TextView) view.findViewById(R.id.desc_mosaic_relativeLayout);
        mosaicCountTextView = (TextView) view.findViewById(R.id.mosaic_count_textView);

        relationTitleTextView = (TextView) view.findViewById(R.id.relation_title_textView);
        relationDescTextView = (TextView) view.findViewById(R.id.relation_desc_textView);
        relationGenresTextView = (TextView) view.findViewById(R.id.relation_genre_textView);
        relationTimeTextView = (TextView) view.findViewById(R.id.relation_time_textView);
        epgDetailArchivePlayTextView = (TextView) view.findViewById(R.id.epg_detail_archive_play_textView);

        relationTitleTextView.setTextColor(Colors.epgTextLight);
        relationDescTextView.setTextColor(Colors.epgTextLight);
        relationTimeTextView.setTextColor(Colors.epgTextLight);
        epgDetailArchivePlayTextView.setTextColor(Colors.epgTextDark);

        TextView changeChannel = (TextView) view.findViewById(R.id.epg_detail_change_channel_textView);
        changeChannel.setTextColor(Colors.epgTextDark);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        epgProgressBar = (ProgressBar) view.findViewById(R.id.epg_progressBar);

        channelListParentRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_list_parent_layout);
        epgListParentRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_list_parent_layout);
        mosaicParentRelativeLayout = (RelativeLayout) view.findViewById(R.id.mosaic_parent_layout);

        channelEpgRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_epg_layout);
        channelNameRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_name_layout);
        channelImageRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_image_layout);

        epgRelationDetailRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_relation_detail_relativeLayout);
        epgDetailArchivePlayRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_detail_archive_play_relativeLayout);
        epgDetailChangeChannelRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_detail_change_channel_relativeLayout);
        epgDetailCancelRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_detail_cancel_relativeLayout);
        rightPanelRelativeLayout = (RelativeLayout) view.findViewById(R.id.right_panel_relativeLayout);

        channelEpgDetailLayout = (RelativeLayout) view.findViewById(R.id.channel_epg_detail_relativeLayout);
        channelEpgDetailLayout.setBackgroundColor(Colors.epgBgDark);
        channelEpgDetailLayout.getBackground().setAlpha(Colors.alpha_75);

        epgDateLayout = (RelativeLayout) view.findViewById(R.id.epg_date_relativeLayout);
        epgDateLayout.setBackgroundColor(Colors.epgBgDark);
        epgDateLayout.getBackground().setAlpha(Colors.alpha_75);

        snapshotImageView = (ImageView) view.findViewById(R.id.snapshot_imageView);
        arrowUpEpgDataImageView = (ImageView) view.findViewById(R.id.arrow_up_epg_data_imageView);
        arrowDownEpgDataImageView = (ImageView) view.findViewById(R.id.arrow_down_epg_data_imageView);
        arrowUpEpgDateImageView = (ImageView) view.findViewById(R.id.arrow_up_epg_date_imageView);
        arrowDownEpgDateImageView = (ImageView) view.findViewById(R.id.arrow_down_epg_date_imageView);
        testBadgeImageView = (ImageView) view.findViewById(R.id.test_badge_imageView);

        channelLogoMosaicImageView = (ImageView) view.findViewById(R.id.channel_logo_mosaic_imageView);
        epgRelationImageView = (ImageView) view.findViewById(R.id.epg_relation_imageView);
        epgDetailArchivePlayImageView = (ImageView) view.findViewById(R.id.epg_detail_archive_play_imageView);

        channelListInclude = view.findViewById(R.id.channel_list_include);
        epgInclude = view.findViewById(R.id.channel_epg_include);
        mosaicInclude = view.findViewById(R.id.channel_mosaic_include);


        // The mosaic grid's selection listener is not attached here; setChannelsToMosaic attaches
        // it once the mosaic adapter exists.
        channelListView.setOnItemSelectedListener(channelListItemSelectedListener);
        channelListView.setOnItemClickListener(channelListOnItemClickListener);
        channelListView.setOnKeyListener(keyListener);

        channelEpgListView.setOnItemSelectedListener(epgItemSelectedListener);
        channelEpgListView.setOnKeyListener(keyListener);

        epgDateListView.setOnItemClickListener(epgDateItemClickListener);

        mosaicGridView.setOnItemClickListener(mosaicItemClickListener);
        mosaicGridView.setOnKeyListener(keyListener);

        epgDataListView.setOnItemClickListener(epgDataItemClickListener);

        epgDataListView.setOnKeyListener(keyListener);
        epgDateListView.setOnKeyListener(keyListener);

        epgDataListView.setOnItemSelectedListener(epgDataItemSelectedListener);
        epgDateListView.setOnItemSelectedListener(epgDateItemSelectedListener);

        epgDetailArchivePlayRelativeLayout.setOnFocusChangeListener(focusChangeListener);
        epgDetailChangeChannelRelativeLayout.setOnFocusChangeListener(focusChangeListener);
        epgDetailCancelRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        epgDetailCancelRelativeLayout.setOnClickListener(clickListener);
        epgDetailArchivePlayRelativeLayout.setOnClickListener(clickListener);
        epgDetailChangeChannelRelativeLayout.setOnClickListener(clickListener);

        parentRelativeLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        // The same parent layout later runs fadeOutAnim in close.
        parentRelativeLayout.startAnimation(fadeInAnim);

        // Order matters: the runnables must exist before fillChannelList posts updateTime, and the
        // colour methods use the text view fields bound above.
        createRunnables();
        fillChannelList();
        setLiveTvColors();
        setEpgColors();
        setMosaicColors();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        destroyTimer();
    }

    /**
     * Runs only when the activity has at least one channel. It shows the shared adapter, selects
     * and focuses the current channel index channelList.channel, and shows its programmes or hides
     * the info blocks. It then starts the clock runnable and hides the activity's channel info if
     * it is shown.
     */
    public void fillChannelList() {

        if (tvActivity.channelList != null && tvActivity.channelList.count() > 0) {
            channelListView.setAdapter(tvActivity.channelListAdapter);
            tvActivity.channelListAdapter.setSelectedChannel(tvActivity.channelList.channel);
            channelListView.requestFocus();
            channelListView.setSelection(tvActivity.channelList.channel);

            if (tvActivity.channelList.channelList.get(tvActivity.channelList.channel).getEpgs().size() > 0) {
                epgAdapter.setEpgs(tvActivity.channelList.channelList.get(tvActivity.channelList.channel).getEpgs());
                epgListView.setAdapter(epgAdapter);
                channelDescTextView.setText(tvActivity.channelList.channelList.get(tvActivity.channelList.channel).getEpgs().get(0).getDescription());
                channelEpgRelativeLayout.setVisibility(View.VISIBLE);
                channelNameRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                channelEpgRelativeLayout.setVisibility(View.INVISIBLE);
                channelNameRelativeLayout.setVisibility(View.INVISIBLE);
            }

            tvActivity.channelListAdapter.notifyDataSetChanged();
            handler.post(updateTime);

            if (tvActivity.channelInfo) {
                tvActivity.hideChannelInfo();
            }
        }

    }

    /**
     * Gives every runnable this fragment. It must run before anything is posted to the handler, as
     * onCreateView ensures.
     */
    public void createRunnables() {

        snapshot = new SnapshotRunnable(ChannelInterfaceFragment.this);
        updateProgressBar = new UpdateProgressBarRunnable(ChannelInterfaceFragment.this);
        updateTime = new UpdateTimeRunnable(ChannelInterfaceFragment.this);
        updateMosaic = new UpdateMosaicRunnable(ChannelInterfaceFragment.this);
        updateEpg = new UpdateEpgRunnable(ChannelInterfaceFragment.this);
        epgRequestFocus = new EpgRequestFocusRunnable(this);

    }

    /**
     * Stops the progress and snapshot runnables, and the clock too when isUpdateTime is true.
     * Opening the guide passes false, so the clock keeps ticking.
     */
    public void removeRunnables(boolean isUpdateTime) {
        if (isUpdateTime) {
            handler.removeCallbacks(updateTime);
        }
        handler.removeCallbacks(updateProgressBar);
        handler.removeCallbacks(snapshot);
    }

    /**
     * Queues the progress and snapshot runnables to run at once, plus the clock when asked. The
     * key listener calls it when returning to the live list.
     */
    public void postRunnables(boolean isUpdateTime) {
        if (isUpdateTime) {
            handler.post(updateTime);
        }
        handler.post(updateProgressBar);
        handler.post(snapshot);
    }

    /**
     * Slides the channel list out and the guide in. The channel list animation waits 220 ms, runs
     * for 500 ms and hides the list include at its end. The guide set plays a 200 ms animation
     * that keeps the guide include invisible until it ends, then a second one from 220 ms for 500
     * ms. AnimationSet(false) lets each child keep its own interpolator.
     */
    public void moveToEpgFromChannelList() {

        Animation firstAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_right);
        Animation secondAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_left);

        firstAnim.setDuration(200);

        secondAnim.setStartOffset(220);
        secondAnim.setDuration(500);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(firstAnim);
        animSet.addAnimation(secondAnim);

        firstAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                epgInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                epgInclude.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation animLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_move_left_anim);
        animLeft.setDuration(500);
        animLeft.setStartOffset(220);
        animLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelListInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        channelListParentRelativeLayout.startAnimation(animLeft);

        epgListParentRelativeLayout.startAnimation(animSet);

    }

    /**
     * Reverse of moveToEpgFromChannelList. The guide runs channel_interface_move_right_anim after
     * 220 ms for 500 ms and is hidden at its end. The channel list plays the 200 ms animation,
     * invisible until it ends, followed by the 220 ms + 500 ms one.
     */
    public void moveToChannelListFromEpg() {

        Animation firstAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_right);
        Animation secondAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_left);

        secondAnim.setDuration(200);

        firstAnim.setStartOffset(220);
        firstAnim.setDuration(500);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(secondAnim);
        animSet.addAnimation(firstAnim);

        secondAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                channelListInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelListInclude.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation animRight = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_move_right_anim);
        animRight.setDuration(500);
        animRight.setStartOffset(220);
        animRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                epgInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        epgListParentRelativeLayout.startAnimation(animRight);

        channelListParentRelativeLayout.startAnimation(animSet);

    }

    /**
     * Same timing as moveToChannelListFromEpg, with the mosaic taking the guide's place. The
     * mosaic include stays invisible through the first 200 ms, and the channel list include is
     * hidden once its 220 ms + 500 ms slide ends.
     */
    public void moveToMosaicFromChannelList() {

        Animation firstAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_right);
        Animation secondAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_left);

        secondAnim.setDuration(200);

        firstAnim.setStartOffset(220);
        firstAnim.setDuration(500);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(secondAnim);
        animSet.addAnimation(firstAnim);

        secondAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mosaicInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mosaicInclude.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation animRight = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_move_right_anim);
        animRight.setDuration(500);
        animRight.setStartOffset(220);
        animRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelListInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        channelListParentRelativeLayout.startAnimation(animRight);

        mosaicParentRelativeLayout.startAnimation(animSet);

    }

    /**
     * Reverse of moveToMosaicFromChannelList. The mosaic slides out with
     * channel_interface_move_left_anim and is hidden at its end, while the channel list shows
     * again after the 200 ms animation and then continues with the 500 ms one.
     */
    public void moveToChannelListFromMosaic() {

        Animation firstAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_right);
        Animation secondAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_epg_move_left);

        firstAnim.setDuration(200);

        secondAnim.setStartOffset(220);
        secondAnim.setDuration(500);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(firstAnim);
        animSet.addAnimation(secondAnim);

        firstAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                channelListInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelListInclude.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation animLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.channel_interface_move_left_anim);
        animLeft.setDuration(500);
        animLeft.setStartOffset(220);
        animLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mosaicInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mosaicParentRelativeLayout.startAnimation(animLeft);

        channelListParentRelativeLayout.startAnimation(animSet);

    }

    /**
     * Rebuilds the guide's channel column over the full channel list each time the guide opens,
     * marking and scrolling to the playing channel index.
     */
    public void setEpgChannelList() {

        epgChannelAdapter = new EpgChannelArrayAdapter(getActivity(), tvActivity.channelList.channelList);
        epgChannelAdapter.setSelectedChannel(tvActivity.channelList.channel);
        channelEpgListView.setAdapter(epgChannelAdapter);
        channelEpgListView.setSelection(tvActivity.channelList.channel);
    }

    /**
     * Shows or hides the programme and date lists and their four scroll arrows together. This is
     * used when a channel has no cached day.
     */
    public void epgVisibility(boolean visibility) {

        int vis = View.INVISIBLE;
        if (visibility) {
            vis = View.VISIBLE;
        }

        arrowUpEpgDataImageView.setVisibility(vis);
        arrowDownEpgDataImageView.setVisibility(vis);
        arrowUpEpgDateImageView.setVisibility(vis);
        arrowDownEpgDateImageView.setVisibility(vis);

        epgDataListView.setVisibility(vis);
        epgDateListView.setVisibility(vis);
    }

    /**
     * Builds 29 labels. Positions 0 to 20 are the 21 days before today, position 21 carries the
     * today string, and 22 to 28 are the next seven days. The calendar starts 22 days back because
     * each loop adds a day before formatting.
     */
    public void setDates() {

        // 21 past days, today and 7 days ahead
        ArrayList<String> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -Constants.EPG_BACK - 1);

        for (int i = Constants.EPG_BACK; i > 0; i--) {
            c.add(Calendar.DAY_OF_MONTH, +1);
            String day = epgDateFormat.format(c.getTime());
            days.add(day);
        }

        for (int i = 0; i < 8; i++) {
            c.add(Calendar.DAY_OF_MONTH, +1);
            String day = epgDateFormat.format(c.getTime());
            if (i == 0) {
                day = getString(R.string.text_channel_epg_date_today);
            }
            days.add(day);
        }

        epgDateAdapter = new EpgDateArrayAdapter(getActivity(), days);
        // Position 21 is today, matching the default datePosition.
        epgDateAdapter.setSelectedDate(Constants.EPG_BACK);
        epgDateListView.setAdapter(epgDateAdapter);
        epgDateListView.setSelection(16);
    }

    /**
     * Shows the cached programme list for a channel position and day key; if that day is missing,
     * nothing changes. If isEpgActual reports an unarchived programme that has already started and
     * the channel offers an archive, today's data is requested again with updating raised, while
     * the cached list is still shown.
     */
    public void setEpgData(int position, String day) {
        try {
            if (tvActivity.channelList.channelList.get(position).getCompleteEpg().getEpg(day) != null) {
                ArrayList<ChannelEpg> list = tvActivity.channelList.channelList.get(position).getCompleteEpg().getEpg(day).getEpgList();

                if (!isEpgActual(list)) {
                    if (tvActivity.channelList.channelList.get(position).isArchiveAvailable()) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        String fromDay = Constants.inputFormat.format(c.getTime());

                        c.add(Calendar.DAY_OF_MONTH, +1);
                        String toDay = Constants.inputFormat.format(c.getTime());
                        updating = true;
                        ChannelNetworking.getEpg(tvActivity, tvActivity.channelList.channelList.get(position).getContentId(), fromDay, toDay, position, true);
                    }
                }
                // A new adapter replaces the field, so later hover and selection calls act on this
                // day's list.
                epgDataAdapter = new EpgDataArrayAdapter(getActivity(), list);
                epgDataListView.setAdapter(epgDataAdapter);
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a day's list and picks the row to select. After a click (isScroll false): today
     * selects the running programme through setNextEpgData, a past day selects its last row, and a
     * future day selects none. After a scroll, the date column keeps datePosition five rows from
     * the top, and scrolling up lands on the last row of the earlier day.
     */
    public void setEpgData(Epg epg) {

        noEpgDataTextView.setVisibility(View.INVISIBLE);
        epgVisibility(true);

        try {
            epgDataAdapter = new EpgDataArrayAdapter(getActivity(), epg.getEpgList());
            epgDataListView.setAdapter(epgDataAdapter);

            if (!isScroll) {
                if (datePosition == Constants.EPG_BACK) {

                    try {
                        setNextEpgData();
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                    epgDataListView.setSelection(epgPosition);

                } else if (datePosition < Constants.EPG_BACK) {
                    epgDataAdapter.setSelectedRelation(-1);
                    epgDataListView.setSelection(epgDataAdapter.getCount() - 1);
                } else {
                    epgDataAdapter.setSelectedRelation(-1);
                }

            } else {
                int dateOffset = getResources().getDimensionPixelOffset(R.dimen.epg_row_high) * 5;
                epgDateListView.setSelectionFromTop(datePosition, dateOffset);
                if (datePosition == Constants.EPG_BACK) {
                    epgDataListView.setSelection(epgPosition);
                } else {
                    // Days other than today get no particular row here; the scrollUp check below
                    // may still move to the last row.
                    epgDataListView.setSelection(-1);
                }

                if (scrollUp) {
                    epgDataListView.setSelection(epgDataAdapter.getCount() - 1);
                }
            }

            // Normally focus moves from the date column to the programme list. While a refresh is
            // pending, focus is left alone once and the flag is cleared.
            if (!updating) {
                epgDateListView.clearFocus();
                epgDataListView.requestFocus();
            } else {
                updating = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Day change driven by scrolling off either end of the programme list, so datePosition must
     * already hold the new date. It does the same lookup as a date click: a cached day is shown at
     * once, and a missing one is requested from its midnight to the next.
     */
    public void setEpgData() {

        isScroll = true;
        epgDateAdapter.setSelectedDate(datePosition);
        String day = epgDateAdapter.getItem(datePosition);

        if (getString(R.string.text_channel_epg_date_today).equals(day)) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            day = Constants.inputFormat.format(c.getTime());
        } else {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, datePosition - Constants.EPG_BACK);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            day = Constants.inputFormat.format(c.getTime());
        }

        Epg epg = tvActivity.channelList.channelList.get(selectedChannel).getCompleteEpg().getEpg(day);

        if (epg == null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, datePosition - Constants.EPG_BACK);

            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            String fromDay = Constants.inputFormat.format(c.getTime());

            c.add(Calendar.DAY_OF_MONTH, +1);
            String toDay = Constants.inputFormat.format(c.getTime());

            ChannelNetworking.getEpg(tvActivity, tvActivity.channelList.channelList.get(selectedChannel).getContentId(), fromDay, toDay, selectedChannel, true);

        } else {
            setEpgData(epg);
        }

        epgDateAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false at the first programme that is not archived but started before now. It returns
     * true when there is no such programme, including for an empty list. For example, one
     * unarchived entry that began an hour ago makes the result false. An unparseable start time
     * throws ParseException.
     */
    public boolean isEpgActual(ArrayList<ChannelEpg> epgList) throws ParseException {

        Calendar c = Calendar.getInstance();
        long actualTime = c.getTimeInMillis();
        for (int i = 0; i < epgList.size(); i++) {
            if (!epgList.get(i).isArchived()) {
                Date date = Constants.inputFormat.parse(epgList.get(i).getStartTime());
                long epgTime = date.getTime();
                if (epgTime < actualTime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fills the mosaic with every channel that has a snapshot, attaches its listeners and
     * schedules the first mosaic refresh. It selects the playing channel's tile if that channel is
     * in the mosaic, otherwise the first tile. An empty mosaic slides straight back to the channel
     * list.
     */
    public void setChannelsToMosaic() {

        mosaicChannelList = new ArrayList<>();

        for (int i = 0; i < tvActivity.channelList.count(); i++) {
            if (tvActivity.channelList.channelList.get(i).isSnapshot()) {
                mosaicChannelList.add(tvActivity.channelList.channelList.get(i));
            }
        }

        mosaicAdapter = new MosaicArrayAdapter(getActivity(), mosaicChannelList);
        mosaicGridView.setOnItemSelectedListener(mosaicItemSelectedListener);
        mosaicGridView.setAdapter(mosaicAdapter);
        handler.removeCallbacks(updateMosaic);
        // First mosaic refresh in 10 seconds; any earlier pending refresh is removed first.
        handler.postDelayed(updateMosaic, 10 * 1000);

        if (tvActivity.channelList.channelList.get(tvActivity.channelList.channel).isSnapshot()) {
            // Index within mosaicChannelList, found by content id.
            mosaicSelectedChannel = getChannelPosition(mosaicChannelList, tvActivity.channelList.channelList.get(tvActivity.channelList.channel).getContentId());
        } else {
            mosaicSelectedChannel = 0;
        }

        if (mosaicChannelList.size() > 0) {
            mosaicGridView.setSelection(mosaicSelectedChannel);

            ImageLoader.getInstance().displayImage(mosaicChannelList.get(mosaicSelectedChannel).getLogoUrl(), channelLogoMosaicImageView, optionsLogo, animateFirstListener);
            channelNameMosaicTextView.setText(mosaicChannelList.get(mosaicSelectedChannel).getName());

            // A null content id makes epgChange's mosaic branch refresh the tile at
            // mosaicSelectedChannel.
            epgChange(null);
        } else {
            moveToChannelListFromMosaic();
        }
    }

    /**
     * Linear search by content id. A missing id returns 0, which cannot be told apart from a match
     * on the first entry.
     */
    public int getChannelPosition(ArrayList<Channel> list, String contentId) {
        for (int i = 0; i < list.size(); i++) {
            if (contentId.equals(list.get(i).getContentId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Refreshes the panel showing the given channel after its programmes change. In the live list
     * this happens only if it is the highlighted row: title, description, programme list, times
     * and progress bar are rebuilt. In the mosaic, the tile with the same content id gets its
     * current programme and list. Parse errors from the live-list branch propagate to the caller.
     */
    public void updateEpgDataInChannelList(int position) throws ParseException {

        if (!isMosaic) {
            if (position == snapshotChannel) {

                ArrayList<ChannelEpg> channelEpgList = tvActivity.channelList.channelList.get(position).getEpgs();
                ChannelEpg currentEpg = channelEpgList.get(0);

                channelNameListTextView.setText(currentEpg.getTitle());
                channelDescTextView.setText(currentEpg.getDescription());
                epgAdapter.setEpgs(channelEpgList);
                epgListView.setAdapter(epgAdapter);

                Calendar c = Calendar.getInstance();
                long time = c.getTimeInMillis();

                Date startTime = Constants.inputFormat.parse(currentEpg.getStartTime());
                Date endTime = Constants.inputFormat.parse(currentEpg.getEndTime());

                c.setTime(startTime);
                tvActivity.startTime = c.getTimeInMillis();

                c.setTime(endTime);
                tvActivity.endTime = c.getTimeInMillis();

                long duration = (tvActivity.endTime - tvActivity.startTime) / 1000;
                long startInterval = (time - tvActivity.startTime) / 1000;

                startTimeTextView.setText(Constants.outputFormat.format(startTime));
                stopTimeTextView.setText(Constants.outputFormat.format(endTime));
                progressBar.setMax((int) duration);
                progressBar.setProgress((int) startInterval);

                handler.removeCallbacks(updateProgressBar);
                handler.postDelayed(updateProgressBar, 1000);
            }
        } else {
            // Translates the full-list position to a mosaic index by content id; a channel absent
            // from the mosaic maps to tile 0.
            Channel channel = mosaicAdapter.getItem(getChannelPosition(mosaicChannelList, tvActivity.channelList.channelList.get(position).getContentId()));

            if (channel.isEpg()) {

                relationNameMosaicTextView.setText(channel.getEpgs().get(0).getTitle());

                Date startTime, endTime;
                try {
                    startTime = Constants.inputFormat.parse(channel.getEpgs().get(0).getStartTime());
                    endTime = Constants.inputFormat.parse(channel.getEpgs().get(0).getEndTime());
                    String text = Constants.outputFormat.format(startTime) + " - " + Constants.outputFormat.format(endTime);
                    relationTimeMosaicTextView.setText(text);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                relationDescMosaicTextView.setText(channel.getEpgs().get(0).getDescription());
            }

            EpgMosaicBaseAdapter adapter = new EpgMosaicBaseAdapter(getActivity(), channel.getEpgs());
            epgMosaicListView.setAdapter(adapter);
        }

    }

    /**
     * Cancels the channel-refresh task and the guide's programme task.
     */
    public void destroyTimer() {
        if (updateEpgChannelTimerTask != null) {
            updateEpgChannelTimerTask.cancel();
        }
        if (updateEpgDataTimerTask != null) {
            updateEpgDataTimerTask.cancel();
        }
    }

    /**
     * Arranges one channel-refresh run at the given time, cancelling any pending run. Each call
     * uses a fresh Timer whose task runs on that Timer's own background thread; a time already in
     * the past runs the task at once. An IllegalStateException from schedule is printed and
     * ignored.
     */
    public void scheduleTimer(Date time) {

        if (updateEpgChannelTimerTask != null) {
            updateEpgChannelTimerTask.cancel();
        }

        updateEpgChannelTimerTask = new UpdateEpgChannelTimerTask();
        Timer t = new Timer();
        try {
            t.schedule(updateEpgChannelTimerTask, time);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Same scheme as scheduleTimer for the guide's running-programme task.
     */
    public void scheduleEpgTimer(Date time) {

        if (updateEpgDataTimerTask != null) {
            updateEpgDataTimerTask.cancel();
        }

        updateEpgDataTimerTask = new UpdateEpgDataTimerTask();
        Timer t = new Timer();
        try {
            t.schedule(updateEpgDataTimerTask, time);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks the activity to refresh the current programme of the highlighted live-list row, or of
     * mosaicSelectedChannel in mosaic mode. updateMosaicEpg schedules it for the end of the
     * running programme.
     */
    class UpdateEpgChannelTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!isMosaic) {
                    tvActivity.updateChannelEpg(snapshotChannel, true);
                } else {
                    tvActivity.updateChannelEpg(mosaicSelectedChannel, true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes the running programme in the guide. setNextEpgData schedules this task again for
     * the end of the new programme, so the refresh chains from one programme to the next.
     */
    class UpdateEpgDataTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                setNextEpgData();
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to new programme data for a content id. In the live list it refreshes the info when
     * the id belongs to the highlighted row, and always redraws the list. In the mosaic, null
     * refreshes the tile at mosaicSelectedChannel; otherwise the id is compared with the full-list
     * channel at mosaicSelectedChannel. While only the guide is open, nothing happens.
     */
    public void epgChange(String contentId) {

        if (!isEPG && !isMosaic) {
            if (contentId.equals(tvActivity.channelList.channelList.get(snapshotChannel).getContentId())) {
                updateActualEpg();
            }
            tvActivity.channelListAdapter.notifyDataSetChanged();
        } else if (isMosaic) {
            if (contentId == null) {
                Channel channel = mosaicAdapter.getItem(mosaicSelectedChannel);

                if (channel.isEpg()) {
                    updateMosaicEpg(channel);
                }

                EpgMosaicBaseAdapter adapter = new EpgMosaicBaseAdapter(getActivity(), channel.getEpgs());
                epgMosaicListView.setAdapter(adapter);
            } else {
                if (contentId.equals(tvActivity.channelList.channelList.get(mosaicSelectedChannel).getContentId())) {
                    Channel channel = tvActivity.channelList.getChannel(contentId);
                    if (channel != null) {
                        updateMosaicEpg(channel);
                        EpgMosaicBaseAdapter adapter = new EpgMosaicBaseAdapter(getActivity(), channel.getEpgs());
                        epgMosaicListView.setAdapter(adapter);
                    }
                }
            }
        }

    }

    /**
     * Treats the first programme as the current one. It shows the title, the start and end in
     * Constants.outputFormat joined by " - ", and the description, then schedules the channel
     * refresh for the end time. A parse failure skips the range and the timer but still sets the
     * description.
     */
    public void updateMosaicEpg(Channel channel) {

        relationNameMosaicTextView.setText(channel.getEpgs().get(0).getTitle());

        Date startTime = null, endTime = null;
        try {
            startTime = Constants.inputFormat.parse(channel.getEpgs().get(0).getStartTime());
            endTime = Constants.inputFormat.parse(channel.getEpgs().get(0).getEndTime());

            String time = Constants.outputFormat.format(startTime) + " - " + Constants.outputFormat.format(endTime);
            relationTimeMosaicTextView.setText(time);

            scheduleTimer(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        relationDescMosaicTextView.setText(channel.getEpgs().get(0).getDescription());
    }

    /**
     * Rebuilds the live-list info for snapshotChannel from its first programme: title,
     * description, list, time labels and the progress bar in elapsed seconds over programme
     * length. It then restarts the progress runnable one second out.
     */
    public void updateActualEpg() {

        ArrayList<ChannelEpg> channelEpgList = tvActivity.channelList.channelList.get(snapshotChannel).getEpgs();
        ChannelEpg currentEpg = channelEpgList.get(0);

        channelNameListTextView.setText(currentEpg.getTitle());
        channelDescTextView.setText(currentEpg.getDescription());
        epgAdapter.setEpgs(channelEpgList);
        epgListView.setAdapter(epgAdapter);

        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();

        Date startTime = null, endTime = null;
        try {
            startTime = Constants.inputFormat.parse(currentEpg.getStartTime());
            endTime = Constants.inputFormat.parse(currentEpg.getEndTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        c.setTime(startTime);
        tvActivity.startTime = c.getTimeInMillis();

        c.setTime(endTime);
        tvActivity.endTime = c.getTimeInMillis();

        long duration = (tvActivity.endTime - tvActivity.startTime) / 1000;
        long startInterval = (time - tvActivity.startTime) / 1000;

        startTimeTextView.setText(Constants.outputFormat.format(startTime));
        stopTimeTextView.setText(Constants.outputFormat.format(endTime));

        progressBar.setMax((int) duration);
        progressBar.setProgress((int) startInterval);

        handler.removeCallbacks(updateProgressBar);
        handler.postDelayed(updateProgressBar, 1000);
    }

    /**
     * Finds the programme running now in today's list for selectedChannel. It stores its index and
     * object, copies its bounds to the activity, posts updateEpg once, restarts the progress
     * runnable and schedules itself again for the programme's end. If today is not cached or
     * nothing matches, epgPosition keeps its previous value.
     */
    public void setNextEpgData() throws JSONException, ParseException {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Date date = c.getTime();
        String day = Constants.inputFormat.format(date);

        if (tvActivity.channelList.channelList.get(selectedChannel).getCompleteEpg().getEpg(day) != null) {

            ArrayList<ChannelEpg> list = tvActivity.channelList.channelList.get(selectedChannel).getCompleteEpg().getEpg(day).getEpgList();

            Calendar now = Calendar.getInstance();
            Date nowDate = now.getTime();

            // Find the relation running now and schedule the switch to the next one
            for (int i = 0; i < list.size(); i++) {
                ChannelEpg epg = list.get(i);
                Date startDate = Constants.inputFormat.parse(epg.getStartTime());
                Date endDate = Constants.inputFormat.parse(epg.getEndTime());
                // The comparison is strict, so a programme whose start or end equals the current
                // millisecond is not matched.
                if (nowDate.getTime() > startDate.getTime() && nowDate.getTime() < endDate.getTime()) {
                    epgPosition = i;
                    channelEpg = epg;
                    c.setTime(startDate);
                    tvActivity.startTime = c.getTimeInMillis();

                    c.setTime(endDate);
                    tvActivity.endTime = c.getTimeInMillis();
                    handler.removeCallbacks(updateEpg);
                    handler.post(updateEpg);
                    handler.removeCallbacks(updateProgressBar);
                    handler.postDelayed(updateProgressBar, 1000);
                    scheduleEpgTimer(endDate);
                    break;
                }
            }
        }


    }

    /**
     * Fades the whole interface out and lets the activity close it when the fade ends. Callbacks
     * are cleared and the timer cancelled immediately, so nothing refreshes during the 300 ms
     * fade.
     */
    public void close() {

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvActivity.closeChannelInterface();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        parentRelativeLayout.startAnimation(fadeOutAnim);

        handler.removeCallbacksAndMessages(null);

        destroyTimer();
    }

    /**
     * Applies the live-TV colour scheme. Each background colour is set first and then its
     * drawable's alpha is set to alpha_75; setAlpha acts on the drawable that setBackgroundColor
     * just installed.
     */
    public void setLiveTvColors() {

        RelativeLayout tvLogoRelativeLayout = (RelativeLayout) view.findViewById(R.id.tv_logo_relativeLayout);
        tvLogoRelativeLayout.setBackgroundColor(Colors.liveTvBgHL);
        tvLogoRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout leftPanelContentRelativeLayout = (RelativeLayout) view.findViewById(R.id.left_panel_content_relativeLayout);
        leftPanelContentRelativeLayout.setBackgroundColor(Colors.liveTvBgHL);
        leftPanelContentRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        leftPanelTextView.setTextColor(Colors.liveTvTextHL);

        RelativeLayout channelNameLayout = (RelativeLayout) view.findViewById(R.id.channel_name_layout);
        channelNameLayout.setBackgroundColor(Colors.liveTvBgHL);
        channelNameLayout.getBackground().setAlpha(Colors.alpha_75);

        channelNameListTextView.setTextColor(Colors.liveTvTextHL);
        startTimeTextView.setTextColor(Colors.liveTvTextHL);
        stopTimeTextView.setTextColor(Colors.liveTvTextHL);

        RelativeLayout channelImageLayout = (RelativeLayout) view.findViewById(R.id.channel_image_layout);
        channelImageLayout.setBackgroundColor(Colors.liveTvBgDark);
        channelImageLayout.getBackground().setAlpha(Colors.alpha_75);

        channelDescTextView.setTextColor(Colors.liveTvTextDark);
        channelDescTextView.setBackgroundColor(Colors.liveTvBgDark);
        channelDescTextView.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout channelEpgLayout = (RelativeLayout) view.findViewById(R.id.channel_epg_layout);
        channelEpgLayout.setBackgroundColor(Colors.liveTvBgDark);
        channelEpgLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout currentTimeLayout = (RelativeLayout) view.findViewById(R.id.current_time_layout);
        currentTimeLayout.setBackgroundColor(Colors.liveTvBgHL);
        currentTimeLayout.getBackground().setAlpha(Colors.alpha_75);

        TextView textView = (TextView) view.findViewById(R.id.current_time_channel_list_textView);
        textView.setTextColor(Colors.liveTvTextHL);
        textView = (TextView) view.findViewById(R.id.current_day_channel_list_textView);
        textView.setTextColor(Colors.liveTvTextHL);
        textView = (TextView) view.findViewById(R.id.current_date_channel_list_textView);
        textView.setTextColor(Colors.liveTvTextHL);

        RelativeLayout rightPanelContentRelativeLayout = (RelativeLayout) view.findViewById(R.id.right_panel_content_relativeLayout);
        rightPanelContentRelativeLayout.setBackgroundColor(Colors.liveTvBgHL);
        rightPanelContentRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        rightPanelTextView.setTextColor(Colors.liveTvTextHL);

    }

    /**
     * Applies the guide colours: the detail buttons start on the dark background that the focus
     * listener swaps for the hover colour, while the side panel, clock and channel header use the
     * highlight colour, all at alpha_75 except the detail content.
     */
    public void setEpgColors() {

        RelativeLayout epgRelationContentRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_relation_content_relativeLayout);
        epgRelationContentRelativeLayout.setBackgroundColor(Colors.epgBgLight);

        epgDetailArchivePlayRelativeLayout.setBackgroundColor(Colors.epgBgDark);
        epgDetailArchivePlayRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        epgDetailChangeChannelRelativeLayout.setBackgroundColor(Colors.epgBgDark);
        epgDetailChangeChannelRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout epgDetailAddToQueueRelativeLayout = (RelativeLayout) view.findViewById(R.id.epg_detail_add_to_queue_relativeLayout);
        epgDetailAddToQueueRelativeLayout.setBackgroundColor(Colors.epgBgDark);
        epgDetailAddToQueueRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        epgDetailCancelRelativeLayout.setBackgroundColor(Colors.epgBgDark);
        epgDetailCancelRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout leftPanelEpgRelativeLayout = (RelativeLayout) view.findViewById(R.id.left_panel_epg_relativeLayout);
        leftPanelEpgRelativeLayout.setBackgroundColor(Colors.epgBgHL);
        leftPanelEpgRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout currentTimeEpgRelativeLayout = (RelativeLayout) view.findViewById(R.id.current_time_epg_layout);
        currentTimeEpgRelativeLayout.setBackgroundColor(Colors.epgBgHL);
        currentTimeEpgRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

        channelNameTextView.setBackgroundColor(Colors.epgBgHL);
        channelNameTextView.getBackground().setAlpha(Colors.alpha_75);

        channelNumberTextView.setBackgroundColor(Colors.epgBgHL);
        channelNumberTextView.getBackground().setAlpha(Colors.alpha_75);

        RelativeLayout channelNameEpgRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_name_epg_layout);
        channelNameEpgRelativeLayout.setBackgroundColor(Colors.epgBgHL);
        channelNameEpgRelativeLayout.getBackground().setAlpha(Colors.alpha_75);

    }

    /**
     * Applies the mosaic colours to the info, programme, counter and right panels, with the
     * description on the dark background at alpha_75.
     */
    public void setMosaicColors() {

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.channel_info_mosaic_relativeLayout);
        relativeLayout.setBackgroundColor(Colors.mosaicBgHL);
        relativeLayout.getBackground().setAlpha(Colors.alpha_75);
        channelNameMosaicTextView.setTextColor(Colors.mosaicTextHL);
        relationNameMosaicTextView.setTextColor(Colors.mosaicTextHL);
        relationTimeMosaicTextView.setTextColor(Colors.mosaicTextHL);

        relationDescMosaicTextView.setBackgroundColor(Colors.mosaicBgDark);
        relationDescMosaicTextView.getBackground().setAlpha(Colors.alpha_75);
        relationDescMosaicTextView.setTextColor(Colors.mosaicTextDark);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.epg_channel_mosaic_relativeLayout);
        relativeLayout.setBackgroundColor(Colors.mosaicBgHL);
        relativeLayout.getBackground().setAlpha(Colors.alpha_75);

        TextView textView = (TextView) view.findViewById(R.id.next_relation_text_mosaic_textView);
        textView.setTextColor(Colors.mosaicTextHL);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.number_of_channels_layout);
        relativeLayout.setBackgroundColor(Colors.mosaicBgHL);
        relativeLayout.getBackground().setAlpha(Colors.alpha_75);

        mosaicCountTextView.setTextColor(Colors.mosaicTextHL);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.right_panel_mosaic_relativeLayout);
        relativeLayout.setBackgroundColor(Colors.mosaicBgHL);
        relativeLayout.getBackground().setAlpha(Colors.alpha_75);
        rightPanelMosaicTextView.setTextColor(Colors.mosaicTextHL);

    }

    /**
     * Fades an image in only the first time its URI finishes loading, calling
     * FadeInBitmapDisplayer.animate with a duration of 0 ms. Later loads of the same URI are shown
     * without the call.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of displayed URIs is shared by every fragment
         * instance and image thread, and it grows for the life of the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
