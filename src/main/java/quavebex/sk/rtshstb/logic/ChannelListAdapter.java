/*
 * Binds channels to rows of the item_channel layout for a live TV list. Each row is coloured by
 * whether it is the hovered channel and numbered by its 1-based position. It shows the logo
 * through the Universal Image Loader, then the first EPG title or the channel description as its
 * second line, plus badges for test streams and archive availability. hoverChannel is a public
 * field written directly, and selectedChannel is set through setSelectedChannel. Both start at 0,
 * so the first row is hovered and marked until they change, and rows pick up new values only when
 * they are next bound.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChannelListAdapter extends ArrayAdapter<Channel> {

    /**
     * getView compares this with the row position; it is written from outside without a setter.
     */
    public int hoverChannel; // highlighted channel

    private int selectedChannel;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ChannelListAdapter(Context context, ArrayList<Channel> channels) {
        // Layout id 0 is unused because getView inflates item_channel itself.
        super(context, 0, channels);

        this.context = context;

        // UIL load options
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // get item for selected view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        }
        final Channel item = getItem(position);

        // get items' views
        final ImageView channel_logo_imageView = (ImageView) convertView.findViewById(R.id.channel_logo_imageView);
        TextView channel_name_textView = (TextView) convertView.findViewById(R.id.channel_name_textView);
        TextView channel_epg_now_textView = (TextView) convertView.findViewById(R.id.channel_epg_now_textView);
        TextView channel_number_textView = (TextView) convertView.findViewById(R.id.channel_number_textView);
        ImageView test_badge_imageView = (ImageView) convertView.findViewById(R.id.test_badge_imageView);
        RelativeLayout left_layout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
        RelativeLayout number_layout = (RelativeLayout) convertView.findViewById(R.id.number_layout);

        if ( position == hoverChannel ) {
            left_layout.setBackgroundColor(Colors.liveTvBgHover);
            number_layout.setBackgroundColor(Colors.liveTvBgHover);
            channel_name_textView.setTextColor(Colors.liveTvTextHover);
            // The running programme is drawn at alpha_50 over the text colour.
            channel_epg_now_textView.setTextColor(ColorUtils.setAlphaComponent(Colors.liveTvTextHover, Colors.alpha_50));
            channel_number_textView.setTextColor(Colors.liveTvTextHover);
        }
        else {
            left_layout.setBackgroundColor(Colors.liveTvBgDark);
            number_layout.setBackgroundColor(Colors.liveTvBgDark);
            channel_name_textView.setTextColor(Colors.liveTvTextDark);
            channel_epg_now_textView.setTextColor(ColorUtils.setAlphaComponent(Colors.liveTvTextDark, Colors.alpha_50));
            channel_number_textView.setTextColor(Colors.liveTvTextDark);
        }
        // The alpha is applied after the colour on every bind, because setting a background colour
        // again replaces the drawable's colour and with it the earlier translucency.
        left_layout.getBackground().setAlpha(Colors.alpha_75);
        number_layout.getBackground().setAlpha(Colors.alpha_75);

        // fill data
        ImageLoader.getInstance().displayImage(item.getLogoUrl(), channel_logo_imageView, options, animateFirstListener);
        channel_name_textView.setText(item.getName());
        // The height is reset to wrap_content on every bind, because a recycled row may still
        // carry the fixed height set below for a channel with neither EPG nor description.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channel_name_textView.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        channel_name_textView.setLayoutParams(params);
        if( item.getEpgs().size() > 0 ) {
            // If the first EPG entry has an empty title, the channel description is shown instead;
            // a null title takes the else branch and is passed on as is.
            if( "".equals(item.getEpgs().get(0).getTitle())) // check for empty title
                channel_epg_now_textView.setText(item.getDescription());
            else
                channel_epg_now_textView.setText(item.getEpgs().get(0).getTitle());
        }
        else {
            if ( item.isDescription() ) {
                channel_epg_now_textView.setText(item.getDescription());
            } else {
                // With no second line to show, the name view gets the fixed height_text_view
                // dimension and the EPG text is cleared.
                params.height = context.getResources().getDimensionPixelOffset(R.dimen.height_text_view);
                channel_name_textView.setLayoutParams(params);
                channel_epg_now_textView.setText("");
            }
        }
        // Numbers are list positions, not channel ids, so the first row shows 1.
        channel_number_textView.setText(String.valueOf(position+1));

        if( item.isTestStream() )
            test_badge_imageView.setVisibility(View.VISIBLE);
        else
            test_badge_imageView.setVisibility(View.INVISIBLE);

        // show selected view for selected channel
        View selectedView = convertView.findViewById(R.id.selected_view);
        // Only the visibility depends on the selection; the highlight colour is the same for every
        // row.
        selectedView.setBackgroundColor(Colors.liveTvBgHL);
        if( selectedChannel == position )
            selectedView.setVisibility(View.VISIBLE);
        else
            selectedView.setVisibility(View.INVISIBLE);

        // show icon if archive is available
        ImageView has_archive_imageView = (ImageView) convertView.findViewById(R.id.has_archive_imageView);
        if( item.isArchiveAvailable() )
            has_archive_imageView.setVisibility(View.VISIBLE);
        else
            has_archive_imageView.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public void setSelectedChannel(int selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    /**
     * Uses the same first-load fade as ArchiveArrayAdapter, but with its own static list of URIs.
     * That list is shared by all ChannelListAdapter instances, grows by one per distinct logo URL
     * and is never cleared here. The 0 ms duration gives no visible transition.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
