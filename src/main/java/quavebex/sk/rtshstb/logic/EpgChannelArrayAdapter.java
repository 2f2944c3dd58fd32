/*
 * Draws the channel column of the programme guide. Each row shows a channel logo loaded through
 * Universal Image Loader, a translucent tint on the hovered row, a marker on the selected row and
 * an archive icon. The caller moves the hover and selection through the two setters. The setters
 * redraw nothing; rows show the new values the next time getView runs. A logo fades in only the
 * first time its URL is shown, tracked by a static list that all instances share.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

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

public class EpgChannelArrayAdapter extends ArrayAdapter<Channel> {

    private Context context;

    /**
     * Built once and reused for every row. Memory and disk caching mean a logo scrolled back into
     * view is not fetched again. resetViewBeforeLoading clears a recycled row's old logo before
     * the new one loads.
     */
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Both start at 0, so the first row shows as selected and hovered until the setters are
     * called.
     */
    private int selectedChannel;
    private int hoverChannel;



    public EpgChannelArrayAdapter(Context context, ArrayList<Channel> channels) {
        super(context, 0, channels);
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Recycled rows still carry their previous state, so each branch below sets visibility or
        // alpha in both directions.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_epg_list, parent, false);
        }
        // Get the data item for this position
        Channel channel = getItem(position);

        // Populate the data into the template view using the data object
        ImageView logoImgView = (ImageView) convertView.findViewById(R.id.channel_logo_imageView);
        ImageLoader.getInstance().displayImage(channel.getLogoUrl(), logoImgView, options, animateFirstListener);

        View viewActualSelection = convertView.findViewById(R.id.actual_selection_view);
        // The colour is set again on every call before the alpha, so the alpha chosen just below
        // decides the final look; 0 makes the tint fully transparent.
        viewActualSelection.setBackgroundColor(Colors.epgBgHover);
        if (position == hoverChannel) {
            viewActualSelection.getBackground().setAlpha(Colors.alpha_30);
        } else {
            viewActualSelection.getBackground().setAlpha(0);
        }

        View viewSelected = convertView.findViewById(R.id.selected_view);
        viewSelected.setBackgroundColor(Colors.epgBgHover);
        if (selectedChannel == position) {
            viewSelected.setVisibility(View.VISIBLE);
        } else {
            viewSelected.setVisibility(View.INVISIBLE);
        }

        ImageView archiveImgView = (ImageView) convertView.findViewById(R.id.has_archive_imageView);
        // The archive icon follows the channel's own flag, so it is set for each row regardless of
        // hover or selection.
        if (channel.isArchiveAvailable()) {
            archiveImgView.setVisibility(View.VISIBLE);
        } else {
            archiveImgView.setVisibility(View.INVISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Fades an image in only after a successful load of a URL not seen before, then records that
     * URL. A null bitmap is not recorded, so a later successful load of the same URL still fades
     * in. Entries are only ever added here.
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

    /**
     * Takes a row position, not a channel id, because getView compares it with the list position.
     */
    public void setSelectedChannel(int selectedChannel){
        this.selectedChannel = selectedChannel;
    }

    /**
     * Also a row position; the matching row gets a background tint at alpha_30.
     */
    public void setHoverChannel(int hoverChannel) {
        this.hoverChannel = hoverChannel;
    }
}
