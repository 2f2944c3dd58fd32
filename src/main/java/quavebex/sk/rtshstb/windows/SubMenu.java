/*
 * Builds and animates the TV screen's side panels: the left menu, a channel-info card, and a
 * shared list that shows either stream qualities or audio tracks. Every action reaches the hosting
 * TvActivity through casts of the context, reading its channel list, player, animations and layout
 * views. Each show or close method sets an animation listener and an animationCode on the
 * activity's shared fadeInAnim or fadeOutAnim objects before it starts them. setColors must run
 * before showChannelInfoLayout, because it is the only place the six info TextViews are bound. A
 * show method must run before its close method, because only the show methods assign
 * leftMenuListView.
 */
package quavebex.sk.rtshstb.windows;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.logic.Channel;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.LanguageArrayAdapter;
import quavebex.sk.rtshstb.logic.Stream;
import quavebex.sk.rtshstb.logic.StreamQualityAdapter;

import java.util.ArrayList;

/**
 * Holds no state of its own beyond menu flags, view references and the last chosen audio index;
 * all channel and player data is read from the activity on each call.
 */
public class SubMenu {
    /**
     * Each flag is set true by its show method and false by its close method, so callers can test
     * which panel is open; closeLeftMenu has no matching flag.
     */
    public boolean isChannelInfo = false;
    public boolean isQualityMenu = false;
    public boolean isLanguageMenu = false;
    /**
     * Stays null until showChannelStreamsQuality or showLanguageMenu assigns it, so an earlier
     * close call on either list would dereference null.
     */
    public ListView leftMenuListView;

    /**
     * Both views are looked up once in the constructor, so the activity's content view must
     * already be set by the time this object is built.
     */
    public View leftMenuInclude;
    public View channelInfoInclude;
    private TextView nameTextView;
    private TextView serverTextView;
    private TextView locationTextView;
    private TextView qualityTextView;
    private TextView serviceTextView;
    private TextView distanceTextView;
    /**
     * Records the last row clicked in the language list; the list's initial check mark comes from
     * the player, not from this field.
     */
    private int audioTrackSelected = 0;

    private Context context;

    /**
     * The context must be a TvActivity; any other Context fails the cast with a ClassCastException
     * here and in every method.
     */
    public SubMenu(Context context) {
        this.context = context;

        leftMenuInclude = ((TvActivity)context).findViewById(R.id.left_menu_include);
        channelInfoInclude = ((TvActivity)context).findViewById(R.id.channel_info_include);
    }

    /**
     * fadeInAnim is one object shared by all panels, so its listener is reattached here in case
     * showChannelInfoLayout left its own listener on it.
     */
    public void showLeftMenu() {
        ((TvActivity) context).fadeInAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_LEFT_MENU_OPEN;
        leftMenuInclude.startAnimation(((TvActivity) context).fadeInAnim);
    }

    /**
     * Uses fadeOutAnim, so it does not disturb a fade-in that is set up right after it, as happens
     * in showChannelInfoLayout.
     */
    public void closeLeftMenu() {
        ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_LEFT_MENU_CLOSE;
        leftMenuInclude.startAnimation(((TvActivity) context).fadeOutAnim);
    }

    /**
     * Clears isChannelInfo before starting the fade, so the flag already reads false while the
     * animation is still running.
     */
    public void closeChannelInfoLayout() {
        isChannelInfo = false;
        ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_INFO_CLOSE;
        channelInfoInclude.startAnimation(((TvActivity) context).fadeOutAnim);
    }

    /**
     * Closes the left menu, fades in the info card, then fills its six lines from the current
     * channel's selected stream and the activity's location.
     */
    public void showChannelInfoLayout() {
        // This fade-out runs on fadeOutAnim, separate from the fadeInAnim configured just below,
        // so both panels can animate at once.
        closeLeftMenu();

        isChannelInfo = true;
        ((TvActivity) context).fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((TvActivity) context).animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                channelInfoInclude.setVisibility(View.VISIBLE);
                ((TvActivity) context).animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        channelInfoInclude.startAnimation(((TvActivity) context).fadeInAnim);

        // The current channel is the entry at index channelList.channel, and the stream shown is
        // the one at that channel's getStreamSelected index.
        Channel channel = ((TvActivity) context).channelList.channelList.get(((TvActivity) context).channelList.channel);
        Stream sel = channel.getStreams().get(channel.getStreamSelected());

        String name = context.getResources().getString(R.string.text_channel_info_name) + " " + channel.getName();

        String server;
        // A field counts as missing when it is a null reference or the literal text "null"; either
        // way the line reads the label, a space, then the unknown text instead of the value.
        if (sel.getServer() == null || sel.getServer().equals("null"))
            server = context.getResources().getString(R.string.text_channel_info_server) + " " + context.getResources().getString(R.string.text_unknown);
        else
            server = context.getResources().getString(R.string.text_channel_info_server) + " " + sel.getServer();

        String location;
        // The location comes from the activity, not the stream, so it stays the same when the user
        // switches between streams of a channel.
        if(((TvActivity) context).location == null || ((TvActivity) context).location.equals("null")) {
            location = context.getResources().getString(R.string.text_channel_info_location) + " " + context.getResources().getString(R.string.text_unknown);
        } else {
            location = context.getResources().getString(R.string.text_channel_info_location) + " " + ((TvActivity) context).location;
        }

        String quality;
        if(sel.getQuality() == null || sel.getQuality().equals("null"))
            quality = context.getResources().getString(R.string.text_channel_info_quality) + " " + context.getResources().getString(R.string.text_unknown);
        else
            quality = context.getResources().getString(R.string.text_channel_info_quality) + " " + sel.getQuality();

        String service;
        if(sel.getService() == null || sel.getService().equals("null"))
            service = context.getResources().getString(R.string.text_channel_info_service) + " " + context.getResources().getString(R.string.text_unknown);
        else
            service = context.getResources().getString(R.string.text_channel_info_service) + " " + sel.getService();

        String distance;
        if(sel.getDistance() == null || sel.getDistance().equals("null"))
            distance = context.getResources().getString(R.string.text_channel_info_distance) + " " + context.getResources().getString(R.string.text_unknown);
        else
            distance = context.getResources().getString(R.string.text_channel_info_distance) + " " + sel.getDistance();

        // These TextViews are null unless setColors has run, so the text can only be written after
        // that call.
        nameTextView.setText(name);
        serverTextView.setText(server);
        locationTextView.setText(location);
        qualityTextView.setText(quality);
        serviceTextView.setText(service);
        distanceTextView.setText(distance);
    }

    /**
     * Fills the shared list with the current channel's streams, checks the selected one, and wires
     * key, click and hover handlers that replace any left by the language menu.
     */
    public void showChannelStreamsQuality() {
        isQualityMenu = true;

        // The stream-quality and language menus share one ListView (left_menu_listView).
        // leftMenuListView always points at whichever of the two was opened last, and the close
        // methods animate that view.
        leftMenuListView = ((TvActivity) context).findViewById(R.id.left_menu_listView);
        int checkedItem = ((TvActivity) context).channelList.channelList.get(((TvActivity) context).channelList.channel).getStreamSelected();
        final StreamQualityAdapter adapter = new StreamQualityAdapter(context, ((TvActivity) context).channelList.channelList.get(((TvActivity) context).channelList.channel).getStreams(), checkedItem);

        // RelativeLayout keeps a single ALIGN_TOP rule per params object, so this overwrites the
        // anchor the language menu set and puts the list level with the quality row.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMenuListView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_TOP, ((TvActivity) context).streamQualityRelativeLayout.getId());
        leftMenuListView.setLayoutParams(params);

        leftMenuListView.setAdapter(adapter);

        ((TvActivity) context).fadeInAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_QUALITY_LANG_OPEN;
        leftMenuListView.startAnimation(((TvActivity) context).fadeInAnim);

        // Keys go to the activity's shared onKeyListener, so navigation inside the list and
        // closing it are handled there.
        leftMenuListView.setOnKeyListener(((TvActivity) context).onKeyListener);

        leftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The menu is closed and the old player released before contentUri and the stream
                // index change, so both are updated before either play method is called.
                closeChannelStreamsQuality();
                ((TvActivity) context).releasePlayer(false);
                String url = ((TvActivity) context).channelList.channelList.get(((TvActivity) context).channelList.channel).getStreams().get(position).getUrl();
                ((TvActivity) context).contentUri = Uri.parse(url);

                ((TvActivity) context).channelList.channelList.get(((TvActivity) context).channelList.channel).setStreamSelected(position);

                if (url.startsWith("rtp:")) {
                    ((TvActivity) context).playMulticast();
                } else {
                    ((TvActivity) context).playHLS();
                }
            }
        });

        // Tracks D-pad focus separately from the checked stream: hoverItem follows the focused
        // row, and the redraw moves the highlight without changing playback.
        leftMenuListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.hoverItem = position;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    } //END showChannelStreamsQuality

    /**
     * Uses CODE_QUALITY_CLOSE, while opening shares CODE_QUALITY_LANG_OPEN with the language menu,
     * so only closing tells the two lists apart.
     */
    public void closeChannelStreamsQuality() {
        isQualityMenu = false;
        ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_QUALITY_CLOSE;
        leftMenuListView.startAnimation(((TvActivity) context).fadeOutAnim);
    }

    /**
     * Reuses the same ListView as the quality menu, replacing its adapter, anchor and listeners
     * with audio-track versions.
     */
    public void showLanguageMenu() {
        isLanguageMenu = true;

        leftMenuListView = ((TvActivity) context).findViewById(R.id.left_menu_listView);
        // track type 1 holds the audio tracks
        int trackCount = ((TvActivity) context).exoPlayer.getTrackCount(1);
        // The player's currently selected audio track becomes the checked row, so the list opens
        // marked at the track already playing.
        final int checkedItem = ((TvActivity) context).exoPlayer.getSelectedTrack(1);
        ((TvActivity) context).exoPlayer.getTrackFormat(1, checkedItem);

        ArrayList<String> trackLabels = new ArrayList<String>();
        // Tracks are labelled only by position: three tracks give "1.", "2." and "3.", and zero
        // tracks give an empty list.
        for(int i=0; i<trackCount; i++) {
            trackLabels.add((i+1) + ".");
        }

        // The checked row is the track the player plays; a new player (another channel) starts at 0.
        final LanguageArrayAdapter adapter = new LanguageArrayAdapter(context, trackLabels, checkedItem);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMenuListView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_TOP, ((TvActivity) context).languageMenuRelativeLayout.getId());
        leftMenuListView.setLayoutParams(params);

        leftMenuListView.setAdapter(adapter);

        ((TvActivity) context).fadeInAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_QUALITY_LANG_OPEN;
        leftMenuListView.startAnimation(((TvActivity) context).fadeInAnim);

        leftMenuListView.setOnKeyListener(((TvActivity) context).onKeyListener);

        // A click switches the player's audio track at once and then closes the list, with no
        // player release or restart as in the quality menu.
        leftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                audioTrackSelected = position;
                ((TvActivity) context).exoPlayer.setSelectedTrack(1, audioTrackSelected);

                closeLanguageMenu();
            }
        });

        // Mirrors the quality list's hover handling, so the focused row is highlighted apart from
        // the checked track.
        leftMenuListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.hoverItem = position;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    } //END showLanguageMenu

    /**
     * Clears isLanguageMenu and fades out whichever view leftMenuListView holds, which is the
     * shared list after showLanguageMenu.
     */
    public void closeLanguageMenu() {
        isLanguageMenu = false;
        ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
        ((TvActivity) context).animationCode = Constants.CODE_LANGUAGE_CLOSE;
        leftMenuListView.startAnimation(((TvActivity) context).fadeOutAnim);
    }

    /**
     * Applies the theme colours to the quality, language and channel-info panels and binds the
     * info TextViews, so it must run before showChannelInfoLayout.
     */
    public void setColors() {
        ImageView im = ((TvActivity) context).findViewById(R.id.stream_quality_imageView);
        im.setBackgroundColor(Colors.liveTvBgLight);
        // setAlpha acts on the background drawable that setBackgroundColor just created, so the
        // backdrop becomes translucent while the view's content stays opaque.
        im.getBackground().setAlpha(Colors.alpha_75);
        View v = ((TvActivity) context).findViewById(R.id.stream_quality_view);
        v.setBackgroundColor(Colors.liveTvBgHL);

        im = ((TvActivity) context).findViewById(R.id.language_imageView);
        im.setBackgroundColor(Colors.liveTvBgLight);
        im.getBackground().setAlpha(Colors.alpha_75);
        v = ((TvActivity) context).findViewById(R.id.language_view);
        v.setBackgroundColor(Colors.liveTvBgHL);

        im = ((TvActivity) context).findViewById(R.id.channel_info_imageView);
        im.setBackgroundColor(Colors.liveTvBgLight);
        im.getBackground().setAlpha(Colors.alpha_75);
        v = ((TvActivity) context).findViewById(R.id.channel_info_view);
        v.setBackgroundColor(Colors.liveTvBgHL);

        TextView titleTV = ((TvActivity) context).findViewById(R.id.channel_info_title_textView);
        titleTV.setTextColor(Colors.liveTvTextLight);
        titleTV.setBackgroundColor(Colors.liveTvBgLight);
        RelativeLayout infoBodyRL = ((TvActivity) context).findViewById(R.id.channel_info_body_relativeLayout);
        infoBodyRL.setBackgroundColor(Colors.liveTvBgDark);
        infoBodyRL.getBackground().setAlpha(Colors.alpha_75);

        // These lookups are the only assignments of the six info fields; without them
        // showChannelInfoLayout would call setText on null.
        nameTextView = ((TvActivity) context).findViewById(R.id.channel_info_name_textView);
        serverTextView = ((TvActivity) context).findViewById(R.id.channel_info_server_textView);
        serviceTextView = ((TvActivity) context).findViewById(R.id.channel_info_service_textView);
        qualityTextView = ((TvActivity) context).findViewById(R.id.channel_info_quality_textView);
        locationTextView = ((TvActivity) context).findViewById(R.id.channel_info_location_textView);
        distanceTextView = ((TvActivity) context).findViewById(R.id.channel_info_distance_textView);

        nameTextView.setTextColor(Colors.liveTvTextDark);
        serverTextView.setTextColor(Colors.liveTvTextDark);
        serviceTextView.setTextColor(Colors.liveTvTextDark);
        qualityTextView.setTextColor(Colors.liveTvTextDark);
        locationTextView.setTextColor(Colors.liveTvTextDark);
        distanceTextView.setTextColor(Colors.liveTvTextDark);
    }
} // END SubMenu
